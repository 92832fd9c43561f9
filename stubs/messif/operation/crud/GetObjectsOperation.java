// Stand-in for the messif framework's class GetObjectsOperation.
package messif.operation.crud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import messif.data.DataObject;
import messif.operation.crud.answer.GetObjectsAnswer;

public class GetObjectsOperation extends CRUDOperation {

    private final String[] fieldsToReturn;

    public GetObjectsOperation(List<DataObject> objects, String... fieldsToReturn) {
        super(objects);
        this.fieldsToReturn = fieldsToReturn;
    }

    public String[] fieldsToReturn() {
        return fieldsToReturn;
    }

    public static class Helper extends CRUDOperation.Helper<GetObjectsOperation, GetObjectsAnswer> {

        private final String[] fields;

        public Helper(GetObjectsOperation operation) {
            super(new GetObjectsAnswer());
            fields = operation.fieldsToReturn();
        }

        @Override
        public void objectProcessed(DataObject object, String status) {
            Map<String, Object> cut = new LinkedHashMap<>();
            for (String field : fields)
                if (object.containsField(field))
                    cut.put(field, object.getFields().get(field));
            super.objectProcessed(new DataObject(cut), status);
        }
    }
}
