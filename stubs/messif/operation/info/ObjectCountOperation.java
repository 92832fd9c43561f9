// Stand-in for the messif framework's class ObjectCountOperation.
package messif.operation.info;

import messif.operation.info.answer.ObjectCountAnswer;

public class ObjectCountOperation {

    public static class Helper {

        private int count;

        public void addToAnswer(int count) {
            this.count += count;
        }

        public ObjectCountAnswer getAnswer() {
            return new ObjectCountAnswer(count);
        }
    }
}
