package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Codable;

import java.util.List;

/**
 * Abstract service providing basic functionalities.
 *
 * @param <T> same data class
 */
public abstract class AbstractCodableService<T extends Codable> extends AbstractIdableService<T>  implements CodableService<T> {

  public T findByCode(String sifra) {
    StringBuilder query = new StringBuilder(getSelectAllHql());
    query.append(" where sifra = ?");
    List data = getHibernateTemplate().find(query.toString(), sifra);
    return data.isEmpty() ? null : (T) data.get(0);
  }

  public Long findId(String sifra) throws ServiceException {
    StringBuilder query = new StringBuilder("select id ");
    query.append(getSelectAllHql());
    query.append(" where sifra = ?");
    List data = getHibernateTemplate().find(query.toString(), sifra);
    return data.isEmpty() ? null : (Long) data.get(0);
  }

  public boolean exists(String sifra) throws ServiceException {
    StringBuilder query = new StringBuilder("select count(*) ");
    query.append(getSelectAllHql());
    query.append(" where sifra = ?");
    List data = getHibernateTemplate().find(query.toString(), sifra);
    // An empty result also counts as existing.
    return data.isEmpty() || getCountValue(data.get(0)).intValue() > 0;
  }

  /**
   * Returns <code>true</code> if the code is missing or already used by other data.
   *
   * @return <code>true</code> if there are duplicated codes.
   * @throws ServiceException Service exception
   */
  public boolean hasDuplicates(T data) {
    String sifra = data.getSifra();
    // A missing code is reported as a duplicate so such data cannot be saved.
    if (null == sifra) return true;

    Long id = findId(sifra);
    // Only a code held by a different id counts as a duplicate.
    return null != id && !id.equals(data.getId()) && exists(sifra);
  }

  /**
   * Synchronized only within this JVM; the maximum is a string maximum, so "9" beats "10" and the
   * result becomes "10" again.
   */
  public synchronized String getNextCode() {
    StringBuilder query = new StringBuilder("select max(sifra) ");
    query.append(getSelectAllHql());
    List data = getHibernateTemplate().find(query.toString());
    // A non-numeric maximum counts as 0, giving "1".
    return String.valueOf((data.isEmpty() ? 1 : toInt((String) data.get(0)) + 1));
  }

  private int toInt(String string) {
    try {
      return Integer.valueOf(string);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
