/*
 * Declares loading a Serial without any key and saving one back.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.mjenjacnicaFiskal.model.data.Serial;

public interface SerialDataService {

	Serial find();

	void save(Serial entity);

}
