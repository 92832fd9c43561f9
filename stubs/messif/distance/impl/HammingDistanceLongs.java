// Stand-in for the messif framework's class HammingDistanceLongs: the number of differing bits.
package messif.distance.impl;

import messif.distance.DistanceFunc;

public class HammingDistanceLongs implements DistanceFunc<long[]> {

    @Override
    public float getDistance(long[] o1, long[] o2) {
        int bits = 0;
        for (int i = 0; i < o1.length; i++)
            bits += Long.bitCount(o1[i] ^ o2[i]);
        return bits;
    }
}
