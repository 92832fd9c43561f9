// Stand-in for the messif framework's class StreamDataObjectIterator: reads the JSON objects of a file.
package messif.data.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;

import messif.data.DataObject;

public class StreamDataObjectIterator implements Iterator<DataObject>, Closeable {

    private final MappingIterator<Map<String, Object>> objects;

    public StreamDataObjectIterator(String path) throws IOException {
        objects = new ObjectMapper().readerFor(Map.class).readValues(new File(path));
    }

    @Override
    public boolean hasNext() {
        return objects.hasNext();
    }

    @Override
    public DataObject next() {
        return new DataObject(objects.next());
    }

    @Override
    public void close() throws IOException {
        objects.close();
    }
}
