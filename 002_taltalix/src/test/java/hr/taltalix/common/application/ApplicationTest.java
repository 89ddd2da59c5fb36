/*
 * Checks that Application.push reaches listeners in the order they were added and stops at the
 * first one that consumes the event.
 */
package hr.taltalix.common.application;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ApplicationTest {

    private final List<String> heard = new ArrayList<String>();

    /**
     * Builds a listener that records its name for every event it sees and consumes only events
     * whose command equals handles.
     */
    private ApplicationListener listener(final String name, final String handles) {
        return new ApplicationListener() {
            public void onApplicationEvent(ApplicationEvent event) {
                heard.add(name);
                if (event.getCommand().equals(handles)) {
                    event.consume();
                }
            }
        };
    }

    @Test
    public void pushStopsAtTheListenerThatConsumes() {
        Application application = new Application();
        application.addApplicationListener(listener("first", "A"));
        application.addApplicationListener(listener("second", "B"));
        application.addApplicationListener(listener("third", "B"));

        application.push(new ApplicationEvent("B"));

        // third also handles B but is never called, because second consumed the event; first heard
        // it without consuming it.
        assertEquals(List.of("first", "second"), heard);
    }
}
