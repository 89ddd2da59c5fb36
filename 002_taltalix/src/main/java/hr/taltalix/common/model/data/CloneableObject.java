package hr.taltalix.common.model.data;

/**
 * Interface for cloneable objects.
 */
public interface CloneableObject extends Cloneable {

  /**
   * Clones current object.
   *
   * @return Cloned object.
   */
  Object clone();

}
