// Stand-in for the messif framework's class ProcessorConfiguration.
package messif.operation.processing;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

public class ProcessorConfiguration<O, A> {

    private final Class<O> operationClass;
    private Function<O, Callable<A>> processorFactory;
    private ExecutorService pool;

    private ProcessorConfiguration(Class<O> operationClass) {
        this.operationClass = operationClass;
    }

    public static <O, A> ProcessorConfiguration<O, A> create(Class<O> operationClass, Class<A> answerClass) {
        return new ProcessorConfiguration<>(operationClass);
    }

    public ProcessorConfiguration<O, A> withProcessor(Function<O, Callable<A>> processorFactory) {
        this.processorFactory = processorFactory;
        return this;
    }

    public ProcessorConfiguration<O, A> executeSequential() {
        return executeParallel(null);
    }

    public ProcessorConfiguration<O, A> executeParallel(ExecutorService pool) {
        this.pool = pool;
        return this;
    }

    public ProcessorConfiguration<O, A> build() {
        return this;
    }

    public boolean accepts(Object operation) {
        return operationClass.isInstance(operation);
    }

    public A run(Object operation) throws Exception {
        Callable<A> processor = processorFactory.apply(operationClass.cast(operation));
        if (processor == null)
            throw new UnsupportedOperationException("Operation not supported: " + operation.getClass().getName());
        return pool == null ? processor.call() : pool.submit(processor).get();
    }
}
