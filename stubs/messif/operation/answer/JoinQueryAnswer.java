// Stand-in for the messif framework's class JoinQueryAnswer: pairs of objects with their distance.
package messif.operation.answer;

import java.util.ArrayList;

import messif.data.DataObject;

public class JoinQueryAnswer extends ArrayList<JoinQueryAnswer.Pair> {

    public record Pair(DataObject left, DataObject right, float distance) {
    }
}
