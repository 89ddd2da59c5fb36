/*
 * Configures Log4j from an XML file during Spring bean initialization. The injected configLocation
 * is tried first as a file-system path and, when no such file exists, as a class-path resource
 * name. setConfigLocation must run before afterPropertiesSet.
 */
package hr.taltalix.common.logging;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class Log4jConfigurator implements InitializingBean {
  protected String configLocation;

  private Log logger;

  public void afterPropertiesSet() throws Exception {
    // Fails bean start-up with an IllegalArgumentException when no location was injected.
    Assert.notNull(getConfigLocation());
    configure();
  }

  public void configure() {
    if (new File(getConfigLocation()).exists()) {
      DOMConfigurator.configure(getConfigLocation());
      getLogger().info("Logger configured using file: " + getConfigLocation());
    } else {
      // Resolved through this class's class loader, so the name is taken relative to the
      // class-path root.
      DOMConfigurator.configure(Log4jConfigurator.class.getClassLoader().getResource(getConfigLocation()));
      getLogger().info("Logger configured using resource: " + getConfigLocation());
    }
  }

  private Log getLogger() {
    if (null != logger) {
      return logger;
    } else {
      logger = LogFactory.getLog(Log4jConfigurator.class);
      return logger;
    }
  }

  protected String getConfigLocation() {
    return configLocation;
  }

  public void setConfigLocation(String configLocation) {
    this.configLocation = configLocation;
  }
}
