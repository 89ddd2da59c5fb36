package hr.taltalix.common.application;

import javax.swing.event.EventListenerList;

/**
 * Application that dispatches pushed events to its listeners in the order they were added, until
 * one consumes the event.
 */
public class Application {

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * An ApplicationAware listener gets this application before it is added, so it can already
     * push or exit when it is first called. Adding the same listener twice makes it run twice.
     */
    public void addApplicationListener(ApplicationListener listener) {
        if (listener instanceof ApplicationAware) {
            ((ApplicationAware) listener).setApplication(this);
        }
        listenerList.add(ApplicationListener.class, listener);
    }

    /**
     * Hook for subclasses to add their listeners; called by run().
     */
    protected void initListeners() {
    }

    public void run() {
        initListeners();
    }

    /**
     * Runs on the caller's thread. Listeners run oldest first, and the first one that consumes the
     * event stops the rest.
     */
    public void push(ApplicationEvent event) {
        // getListeners gives the last added first
        ApplicationListener[] listeners = listenerList.getListeners(ApplicationListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onApplicationEvent(event);
            if (event.isConsumed()) {
                break;
            }
        }
    }

    /**
     * Ends the application through its QuitApplicationListener.
     */
    public void exit() {
        // Does nothing unless a listener that handles QUIT, such as QuitApplicationListener, has
        // been added.
        push(new ApplicationEvent(QuitApplicationListener.QUIT));
    }
}
