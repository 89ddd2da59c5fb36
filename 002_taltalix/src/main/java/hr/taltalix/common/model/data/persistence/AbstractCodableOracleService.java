package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Codable;

import java.util.List;

/**
 * Abstraktni servis koji vraća podatke iz Oracle baze.
 *
 * @param <T> same data class
 */
public abstract class AbstractCodableOracleService<T extends Codable> extends AbstractIdableOracleService<T> implements
    CodableService<T> {

  /**
   * Loads every row and compares codes in memory; a row with a null code throws
   * NullPointerException.
   */
  public T findByCode(String sifra) throws ServiceException {
    for (Codable data : findAll()) {
      if (data.getSifra().equals(sifra)) return (T) data;
    }
    return null;
  }

  /**
   * Not supported, this service is read only.
   *
   * @throws ServiceException always
   */
  public boolean hasDuplicates(T data) throws ServiceException {
    throw new ServiceException("This is a read only service!");
  }


  @Override
  protected List<String> getFixedPropertyNames() {
    // Appends "sifra" after "id", so the procedure's cursor must return the code as its second
    // column.
    List<String> strings = super.getFixedPropertyNames();
    strings.add("sifra");
    return strings;
  }

  /**
   * Not supported, this service is read only.
   *
   * @throws ServiceException always
   */
  public String getNextCode() throws ServiceException {
    throw new ServiceException("This is a read only service!");
  }
}
