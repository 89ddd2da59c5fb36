/*
 * Loads beans-context.xml and checks how it wires the application. The application bean must be
 * the tray Main, and its createServer must hand back one Mje3FServer on every call. That server's
 * createMje3FProcessor must build a new Mje3FProcessorImpl each time, holding the context's shared
 * service beans. Private methods and fields are reached by reflection.
 */
package hr.taltalix.mjenjacnicaFiskal;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hr.taltalix.mjenjacnicaFiskal.model.Mje3FProcessorImpl;
import hr.taltalix.mjenjacnicaFiskal.model.Mje3FServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BeansContextTest {

    /**
     * Calls a private method that takes no arguments on the class that declares it; the method is
     * looked up there and made accessible first.
     */
    private static Object call(Object target, Class<?> declaring, String method) throws Exception {
        Method m = declaring.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    @Test
    public void applicationRunsTheTrayMainOverAServerWithAFreshProcessorPerBill() throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("beans-context.xml");
        try {
            Object application = context.getBean("application");
            assertTrue(application instanceof hr.taltalix.traysupport.Main);

            Object server = call(application, hr.taltalix.traysupport.Main.class, "createServer");
            assertTrue(server instanceof Mje3FServer);
            // Calling createServer a second time must return the same object.
            assertSame(server, call(application, hr.taltalix.traysupport.Main.class, "createServer"));

            Object first = call(server, Mje3FServer.class, "createMje3FProcessor");
            Object second = call(server, Mje3FServer.class, "createMje3FProcessor");
            assertTrue(first instanceof Mje3FProcessorImpl);
            // Each call gives a new processor.
            assertNotSame(first, second);
            // Each processor must hold the very bean instances the context returns under these
            // names, not copies.
            for (String service : new String[] {"configurationService", "racunReportPrinter", "racunDataService",
                    "poslovniProstorDataService"}) {
                Field field = Mje3FProcessorImpl.class.getDeclaredField(service);
                field.setAccessible(true);
                assertSame(context.getBean(service), field.get(first));
            }
        } finally {
            // The context is closed in finally, so its beans are shut down even when an assertion
            // fails.
            context.close();
        }
    }
}
