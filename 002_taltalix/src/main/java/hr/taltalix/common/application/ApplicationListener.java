/*
 * Callback through which Application.push hands each pushed command to a listener.
 */
package hr.taltalix.common.application;

import java.util.EventListener;

/**
 * Extending EventListener lets EventListenerList store these listeners.
 */
public interface ApplicationListener extends EventListener {

    void onApplicationEvent(ApplicationEvent event);
}
