// Stand-in for the messif framework's class InsertOperation.
package messif.operation.crud;

import java.util.List;

import messif.data.DataObject;
import messif.operation.crud.answer.InsertAnswer;

public class InsertOperation extends CRUDOperation {

    public InsertOperation(List<DataObject> objects) {
        super(objects);
    }

    public static class Helper extends CRUDOperation.Helper<InsertOperation, InsertAnswer> {

        public Helper(InsertOperation operation) {
            super(new InsertAnswer());
        }
    }
}
