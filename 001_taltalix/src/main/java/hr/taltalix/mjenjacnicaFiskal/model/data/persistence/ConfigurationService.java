/*
 * Declares a single lookup that returns a Configuration, signalling failure by throwing
 * ServiceException.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;

public interface ConfigurationService {

	public Configuration findConfiguration() throws ServiceException;

}
