package hr.taltalix.common.model.data;

/**
 * Interface for data objects that can have a name associated to them.
 */
public interface Named {

  /**
   * Returns this object's name.
   *
   * @return Object's name.
   */
  String getNaziv();

  /**
   * Sets objects name
   *
   * @param naziv Name for object.
   */
  void setNaziv(String naziv);

}
