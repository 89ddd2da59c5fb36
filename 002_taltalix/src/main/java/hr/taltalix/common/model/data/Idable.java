package hr.taltalix.common.model.data;

/**
 * Interface for data objects that can have a primary id.
 */
public interface Idable {

  /**
   * Returns object's id, usually a primary key.
   *
   * @return Object's id.
   */
  Long getId();

  /**
   * Sets objects primary id.
   *
   * @param id Object's primary id.
   */
  void setId(Long id);

}
