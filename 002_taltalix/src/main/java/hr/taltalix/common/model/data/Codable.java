package hr.taltalix.common.model.data;

/**
 * Interface for data objects that can have a unique code associated to them.
 */
public interface Codable extends Idable {

  /**
   * Returns this object's unique code.
   *
   * @return Object's code, usually numeric.
   */
  String getSifra();

  /**
   * Sets objects unique code.
   *
   * @param sifra Unique code.
   */
  void setSifra(String sifra);

}
