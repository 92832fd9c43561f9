package teltavo.filter;

import java.util.Map;
import java.util.Objects;

import messif.data.DataObject;
import messif.record.Record;

/**
 * Selects the objects whose fields equal every field of a filter record.
 */
public class DataObjectCondition implements SelectionCondition<DataObject> {

    private final Record filter;

    private DataObjectCondition(Record filter) {
        this.filter = filter;
    }

    /**
     * @param filter record whose fields an object must hold with equal values
     * @return the condition of the filter
     */
    public static DataObjectCondition valueOf(Record filter) {
        return new DataObjectCondition(filter);
    }

    @Override
    public boolean matches(DataObject object) {
        // An empty filter matches every object. Values compare by equals, so an Integer 1 does not
        // match a Long 1.
        for (Map.Entry<String, Object> field : filter.getFields().entrySet())
            if (!Objects.equals(field.getValue(), object.getField(field.getKey(), Object.class)))
                return false;
        return true;
    }
}
