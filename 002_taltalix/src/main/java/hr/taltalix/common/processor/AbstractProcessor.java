package hr.taltalix.common.processor;

/**
 * Processor that does its work once: after finish() it refuses to be set up or finished again.
 */
public abstract class AbstractProcessor implements Processor {

    /**
     * Set before the work runs, so a finish() that throws cannot be retried.
     */
    private boolean finished = false;

    /**
     * @throws ProcessorException if this processor has already finished
     */
    protected void checkProcessorState() throws ProcessorException {
        // Subclass setters should call this so a finished processor is not changed.
        if (finished) {
            throw new ProcessorException("Processor has already finished!");
        }
    }

    public void finish() throws ProcessorException {
        checkProcessorState();
        finished = true;
        doProcessorStuff();
    }

    protected abstract void doProcessorStuff() throws ProcessorException;
}
