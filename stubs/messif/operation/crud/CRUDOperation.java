// Stand-in for the messif framework's class CRUDOperation.
package messif.operation.crud;

import java.util.List;

import messif.data.DataObject;
import messif.operation.crud.answer.CRUDAnswer;

public abstract class CRUDOperation {

    private final List<DataObject> objects;

    protected CRUDOperation(List<DataObject> objects) {
        this.objects = objects;
    }

    public List<DataObject> getObjects() {
        return objects;
    }

    public static class Helper<O extends CRUDOperation, A extends CRUDAnswer> {

        private final A answer;
        public final CRUDAnswer errorCodeHelper;

        protected Helper(A answer) {
            this.answer = answer;
            this.errorCodeHelper = answer;
        }

        public void objectProcessed(DataObject object, String status) {
            answer.add(object, status);
        }

        public A getAnswer() {
            return answer;
        }
    }
}
