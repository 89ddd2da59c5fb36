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
   * Synchronized only within this JVM; the maximum is a numeric maximum, so "10" beats "9".
   */
  public synchronized String getNextCode() {
    StringBuilder query = new StringBuilder("select sifra ");
    query.append(getSelectAllHql());
    List data = getHibernateTemplate().find(query.toString());
    // A non-numeric code counts as 0; with no numeric code the result is "1".
    int max = 0;
    for (Object sifra : data) max = Math.max(max, toInt((String) sifra));
    return String.valueOf(max + 1);
  }

  private int toInt(String string) {
    try {
      return Integer.valueOf(string);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
