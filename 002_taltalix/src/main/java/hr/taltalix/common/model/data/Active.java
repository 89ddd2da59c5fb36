package hr.taltalix.common.model.data;

/**
 * Interface for data objects that can be active or non-active.
 */
public interface Active {

  /**
   * Returns <code>true</code> if object is active, <code>false</code> otherwise
   *
   * @return
   */
  boolean isActive();

  /**
   * Sets active status.
   * @param active
   */
  void setActive(boolean active);
}
