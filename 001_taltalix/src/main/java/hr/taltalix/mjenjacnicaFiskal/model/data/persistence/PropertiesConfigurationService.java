/*
 * Holds a single Configuration object that is filled by BeanConfigurator during Spring's
 * afterPropertiesSet and later handed out by findConfiguration.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.config.BeanConfigurator;
import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;

import org.springframework.beans.factory.InitializingBean;

/**
 * Data access service properties config.
 * 
 */
public class PropertiesConfigurationService implements ConfigurationService, InitializingBean {
    
    /** Spring config. */
    private BeanConfigurator beanConfigurator;
    
    /** Configuration. */
    private Configuration configuration;
    
    /** {@inheritDoc}. */
    public Configuration findConfiguration() throws ServiceException {
        // Returns null until afterPropertiesSet has run.
        return configuration;
    }

    /** Setter. */
    public void setBeanConfigurator(BeanConfigurator beanConfigurator) {
        this.beanConfigurator = beanConfigurator;
    }

    /** {@inheritDoc}. */
    public void afterPropertiesSet() throws Exception {
        //configuration instance
        if(configuration == null) {
            configuration = new Configuration();
            beanConfigurator.configure(configuration);
        }
    }
}
