// Stand-in for the messif framework's class JoinOperation: the pairs within a distance threshold.
package messif.operation.search;

public class JoinOperation {

    private final float distanceThreshold;

    public JoinOperation(float distanceThreshold) {
        this.distanceThreshold = distanceThreshold;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }
}
