// Stand-in for the messif framework's class RankedAnswer: the k nearest objects seen so far, nearest first.
package messif.operation.answer;

import java.util.ArrayList;
import java.util.List;

import messif.data.DataObject;

public class RankedAnswer {

    public record Ranked(DataObject object, float distance) {
    }

    private final int k;
    private final List<Ranked> answer = new ArrayList<>();

    public RankedAnswer(int k) {
        this.k = k;
    }

    public void add(DataObject object, float distance) {
        int i = 0;
        while (i < answer.size() && answer.get(i).distance() <= distance)
            i++;
        answer.add(i, new Ranked(object, distance));
        if (answer.size() > k)
            answer.remove(k);
    }

    public float getAnswerThreshold() {
        return answer.size() < k ? Float.POSITIVE_INFINITY : answer.get(k - 1).distance();
    }

    public List<Ranked> getAnswer() {
        return answer;
    }
}
