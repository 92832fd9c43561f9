// Stand-in for the messif framework's class DeleteOperation.
package messif.operation.crud;

import java.util.List;

import messif.data.DataObject;
import messif.operation.crud.answer.DeleteAnswer;

public class DeleteOperation extends CRUDOperation {

    public DeleteOperation(List<DataObject> objects) {
        super(objects);
    }

    public static class Helper extends CRUDOperation.Helper<DeleteOperation, DeleteAnswer> {

        public Helper(DeleteOperation operation) {
            super(new DeleteAnswer());
        }
    }
}
