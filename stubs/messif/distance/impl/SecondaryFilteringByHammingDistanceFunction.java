// Stand-in for the messif framework's class SecondaryFilteringByHammingDistanceFunction: only its name is used.
package messif.distance.impl;

public class SecondaryFilteringByHammingDistanceFunction {
}
