package hr.taltalix.common.model.data;

/**
 * Interface to cloneable objects resolvable.
 */
public interface CloneableObjectResolvable extends Cloneable {

  /**
   * Returns resolved object.
   *
   * @return Resolved object.
   */
  CloneableObject getCloneableObject();

}
