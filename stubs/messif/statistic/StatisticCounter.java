// Stand-in for the messif framework's class StatisticCounter.
package messif.statistic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StatisticCounter {

    private static final Map<String, StatisticCounter> COUNTERS = new ConcurrentHashMap<>();
    private final AtomicLong value = new AtomicLong();

    public static StatisticCounter getStatistics(String name) {
        return COUNTERS.computeIfAbsent(name, n -> new StatisticCounter());
    }

    public void add() {
        value.incrementAndGet();
    }

    public long get() {
        return value.get();
    }
}
