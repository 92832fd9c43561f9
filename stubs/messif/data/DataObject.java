// Stand-in for the messif framework's class DataObject.
package messif.data;

import java.util.Map;

import messif.record.Record;

public class DataObject extends Record {

    public DataObject(Map<String, Object> fields) {
        super(fields);
    }

    public String getID() {
        return getField("_id", String.class);
    }
}
