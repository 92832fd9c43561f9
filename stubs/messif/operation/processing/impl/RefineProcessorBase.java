// Stand-in for the messif framework's class RefineProcessorBase: keeps the k nearest of the candidates.
package messif.operation.processing.impl;

import java.util.concurrent.Callable;

import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.operation.answer.RankedAnswer;
import messif.operation.params.CandidateIDQueue;
import messif.operation.search.QueryObjectOperation;

public abstract class RefineProcessorBase implements Callable<RankedAnswer> {

    private final QueryObjectOperation operation;
    private final CandidateIDQueue candidates;
    private final DistanceFunc<DataObject> distanceFunc;
    protected final RankedAnswer helper;

    protected RefineProcessorBase(QueryObjectOperation operation, CandidateIDQueue candidates, DistanceFunc<DataObject> distanceFunc) {
        this.operation = operation;
        this.candidates = candidates;
        this.distanceFunc = distanceFunc;
        this.helper = new RankedAnswer(operation.getK());
    }

    public QueryObjectOperation getOperation() {
        return operation;
    }

    protected abstract DataObject getObject(String id);

    @Override
    public RankedAnswer call() {
        for (String id = candidates.poll(); id != null; id = candidates.poll()) {
            DataObject object = getObject(id);
            if (object != null)
                helper.add(object, distanceFunc.getDistance(operation.getQueryObject(), object));
        }
        return helper;
    }
}
