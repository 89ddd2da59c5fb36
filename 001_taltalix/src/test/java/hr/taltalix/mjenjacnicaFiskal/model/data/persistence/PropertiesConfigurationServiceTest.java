/*
 * Writes a temporary properties file and points a BeanConfigurator at its path.
 * PropertiesConfigurationService then builds its Configuration in afterPropertiesSet, which has to
 * run before findConfiguration. Each key must arrive typed: period and port as Integer, server and
 * database path as strings, and printOptions as the enum whose value was written.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;

import hr.taltalix.common.config.BeanConfigurator;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;
import hr.taltalix.mjenjacnicaFiskal.model.data.PrintOptions;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PropertiesConfigurationServiceTest {

    @Test
    public void configurationIsFilledFromThePropertiesFile() throws Exception {
        File file = File.createTempFile("configuration", ".properties");
        file.deleteOnExit();
        // In the file each path separator is written as two backslashes, because a properties
        // loader reads a doubled backslash as one; the assert on mje3Database expects single ones.
        Files.writeString(file.toPath(), "period=7\nportFiskalServera=8089\nfiskalServer=127.0.0.1\n"
                + "mje3Database=C:\\\\MJE3\\\\MJE3.MDB\nprintOptions=" + PrintOptions.SCREEN.getValue() + "\n");
        BeanConfigurator beanConfigurator = new BeanConfigurator();
        beanConfigurator.setPropertiesUrl(file.getPath());
        PropertiesConfigurationService service = new PropertiesConfigurationService();
        service.setBeanConfigurator(beanConfigurator);

        service.afterPropertiesSet();

        Configuration configuration = service.findConfiguration();
        assertEquals(Integer.valueOf(7), configuration.getPeriod());
        assertEquals(Integer.valueOf(8089), configuration.getPortFiskalServera());
        assertEquals("127.0.0.1", configuration.getFiskalServer());
        assertEquals("C:\\MJE3\\MJE3.MDB", configuration.getMje3Database());
        assertEquals(PrintOptions.SCREEN, configuration.getPrintOptions());
    }
}
