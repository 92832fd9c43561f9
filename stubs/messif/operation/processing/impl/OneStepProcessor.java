// Stand-in for the messif framework's class OneStepProcessor.
package messif.operation.processing.impl;

import java.util.concurrent.Callable;

public abstract class OneStepProcessor<O, A> implements Callable<A> {

    protected final O operation;

    public OneStepProcessor(O operation) {
        this.operation = operation;
    }

    protected abstract void process() throws Exception;

    public abstract A finish();

    @Override
    public A call() throws Exception {
        process();
        return finish();
    }
}
