// Stand-in for the messif framework's class Record.
package messif.record;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Record {

    private final Map<String, Object> fields;

    public Record(Map<String, Object> fields) {
        this.fields = new LinkedHashMap<>(fields);
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public boolean containsField(String name) {
        return fields.containsKey(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getField(String name, Class<T> type) {
        Object value = fields.get(name);
        if (type == long[].class && value instanceof List)
            value = ((List<Number>) value).stream().mapToLong(Number::longValue).toArray();
        else if (type == Record.class && value instanceof Map)
            value = new Record((Map<String, Object>) value);
        return type.cast(value);
    }
}
