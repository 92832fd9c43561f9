// Stand-in for the messif framework's class Algorithm: runs an operation by the processor registered for its class.
package messif.algorithm;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import messif.operation.processing.ProcessorConfiguration;
import messif.utility.ExtendedProperties;

public abstract class Algorithm {

    protected final ExecutorService threadPool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });
    protected final Handler handler = new Handler();

    public Algorithm(String name, ExtendedProperties configuration) {
        registerProcessors();
    }

    protected void registerProcessors() {
    }

    @SuppressWarnings("unchecked")
    public <A> A evaluate(Object operation) throws Exception {
        for (ProcessorConfiguration<?, ?> configuration : handler)
            if (configuration.accepts(operation))
                return (A) configuration.run(operation);
        throw new UnsupportedOperationException("Operation not supported: " + operation.getClass().getName());
    }

    protected static class Handler extends ArrayList<ProcessorConfiguration<?, ?>> {

        public void register(ProcessorConfiguration<?, ?> configuration) {
            add(configuration);
        }
    }
}
