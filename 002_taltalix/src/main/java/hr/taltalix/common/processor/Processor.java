package hr.taltalix.common.processor;

/**
 * Unit of work that is prepared by its setters and done by finish().
 */
public interface Processor {

    void finish() throws ProcessorException;
}
