// Stand-in for the messif framework's class DataObjectList.
package messif.data.util;

import java.util.ArrayList;
import java.util.Iterator;

import messif.data.DataObject;

public class DataObjectList<T extends DataObject> extends ArrayList<T> {

    public DataObjectList(Iterator<? extends T> objects) {
        objects.forEachRemaining(this::add);
    }
}
