// Stand-in for the messif framework's class UpdateOperation.
package messif.operation.crud;

import java.util.List;

import messif.data.DataObject;
import messif.operation.crud.answer.UpdateAnswer;

public class UpdateOperation extends CRUDOperation {

    public UpdateOperation(List<DataObject> objects) {
        super(objects);
    }

    public static class Helper extends CRUDOperation.Helper<UpdateOperation, UpdateAnswer> {

        public Helper(UpdateOperation operation) {
            super(new UpdateAnswer());
        }

        public DataObject updateOneObject(DataObject original, DataObject update) {
            original.getFields().putAll(update.getFields());
            return original;
        }
    }
}
