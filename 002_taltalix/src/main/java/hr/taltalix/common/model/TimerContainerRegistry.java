package hr.taltalix.common.model;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Singleton registry of timer containers that reloads all registered containers at once.
 */
public class TimerContainerRegistry {

  private static TimerContainerRegistry instance;

  /**
   * Hash set, so registering the same container twice keeps one entry and reload order is not
   * defined.
   */
  private Set<TimerContainer> timerContainers = new HashSet<TimerContainer>();

  private TimerContainerRegistry() {
  }

  /**
   * Lazy creation, synchronized so that two threads calling this at the same time get one instance.
   */
  public static synchronized TimerContainerRegistry getInstance() {
    if (instance == null) {
      instance = new TimerContainerRegistry();
    }
    return instance;
  }

  public void register(TimerContainer container) {
    timerContainers.add(container);
  }

  public void unregister(TimerContainer container) {
    timerContainers.remove(container);
  }

  public void reload() {
    // iterate over a copy so containers may (un)register themselves while reloading
    for (TimerContainer container : new LinkedList<TimerContainer>(timerContainers)) {
      container.reloadTimers();
    }
  }
}
