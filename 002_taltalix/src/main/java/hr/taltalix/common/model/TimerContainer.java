package hr.taltalix.common.model;

/**
 * Object holding timers that can be reloaded.
 */
public interface TimerContainer {
  /**
   * Called by TimerContainerRegistry.reload for every registered container.
   */
  void reloadTimers();
}
