// Stand-in for the messif framework's interface DistanceFunc.
package messif.distance;

public interface DistanceFunc<T> {

    float getDistance(T o1, T o2);
}
