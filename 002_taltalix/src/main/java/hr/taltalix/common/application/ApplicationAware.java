package hr.taltalix.common.application;

/**
 * Application calls setApplication on every add, before the listener can receive any event.
 */
public interface ApplicationAware {

    /**
     * Called by Application when the listener is added.
     */
    void setApplication(Application application);
}
