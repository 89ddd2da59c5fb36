/*
 * Adds to Processor a single setter that passes in a Racun; the setter may fail with
 * ProcessorException.
 */
package hr.taltalix.mjenjacnicaFiskal.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

public interface Mje3FProcessor extends Processor {

	public void setRacun(Racun racun) throws ProcessorException;
}
