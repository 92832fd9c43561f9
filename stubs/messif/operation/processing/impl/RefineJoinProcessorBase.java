// Stand-in for the messif framework's class RefineJoinProcessorBase: keeps the pairs of each candidate set within the threshold.
package messif.operation.processing.impl;

import java.util.List;
import java.util.concurrent.Callable;

import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.operation.answer.JoinQueryAnswer;
import messif.operation.params.CandidateIDSetQueue;
import messif.operation.search.JoinOperation;

public abstract class RefineJoinProcessorBase implements Callable<JoinQueryAnswer> {

    private final JoinOperation operation;
    private final CandidateIDSetQueue candidates;
    private final DistanceFunc<DataObject> distanceFunc;

    protected RefineJoinProcessorBase(JoinOperation operation, CandidateIDSetQueue candidates, DistanceFunc<DataObject> distanceFunc) {
        this.operation = operation;
        this.candidates = candidates;
        this.distanceFunc = distanceFunc;
    }

    protected abstract List<DataObject> getObjects(List<String> ids);

    @Override
    public JoinQueryAnswer call() {
        JoinQueryAnswer answer = new JoinQueryAnswer();
        for (List<String> ids = candidates.pollSet(); ids != null; ids = candidates.pollSet()) {
            List<DataObject> objects = getObjects(ids);
            for (int i = 0; i < objects.size(); i++)
                for (int j = i + 1; j < objects.size(); j++) {
                    float distance = distanceFunc.getDistance(objects.get(i), objects.get(j));
                    if (distance <= operation.getDistanceThreshold())
                        answer.add(new JoinQueryAnswer.Pair(objects.get(i), objects.get(j), distance));
                }
        }
        return answer;
    }
}
