/*
 * Starts the program: main reads log4j settings from log4j.xml on the classpath. The constructor
 * then sets the Croatian default locale, builds the Spring context from beans-context.xml and runs
 * its "application" bean as a Runnable on the calling thread.
 */
package hr.taltalix.mjenjacnicaFiskal;

import java.util.Locale;

import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {

    public Main() {
        // Set before the context is built, so beans that read the default locale while they are
        // created get hr_HR.
        Locale.setDefault(new Locale("hr", "HR"));
        ApplicationContext applicationContext = createApplicationContext();
        Runnable runnable = (Runnable) applicationContext.getBean("application");
        runnable.run();
    }

    private ApplicationContext createApplicationContext() {
        return new ClassPathXmlApplicationContext("beans-context.xml");
    }

    public static void main(String args[]) {
        configureLogging();
        new Main();
    }

    /**
     * Configures log4j. From xml configuration file.
     */
    private static void configureLogging(){
        DOMConfigurator.configure(Main.class.getClassLoader().getResource("log4j.xml"));
    }
}
