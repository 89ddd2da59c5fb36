package hr.taltalix.common.model.data;

/**
 * Interface for data objects that can be preffered or non-preffered.
 */
public interface Preffered {

  /**
   * Returns <code>true</code> if object is preffered, <code>false</code> otherwise
   *
   * @return
   */
  boolean isPreffered();

  /**
   * Sets preffered status.
   * @param preffered
   */
  void setPreffered(boolean preffered);
}
