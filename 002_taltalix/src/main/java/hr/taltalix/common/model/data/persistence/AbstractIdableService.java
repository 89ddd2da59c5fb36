package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Idable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract service providing basic functionalities.
 *
 * @param <T> same data class
 */
public abstract class AbstractIdableService<T extends Idable> extends AbstractService<T> implements IdableService<T> {

  private ConnectionChooser connectionChooser;

  /**
   * Returns data identified by id.
   *
   * @param id data id
   * @return data
   */
  public T findById(Long id) throws ServiceException {
    // A null id returns null without querying.
    if (null == id) return null;

    StringBuilder query = new StringBuilder(getSelectAllHql());
    query.append(" where id = ?");
    List data = getHibernateTemplate().find(query.toString(), id);
    return data.isEmpty() ? null : (T) data.get(0);
  }

  /**
   * Returns <code>true</code> if data exists in database.
   *
   * @param data data to check
   * @return exists
   */
  public boolean exists(T data) throws ServiceException {
    return null != data && exists(data.getId());
  }

  public void setConnectionChooser(ConnectionChooser connectionChooser) {
    this.connectionChooser = connectionChooser;
  }

  /**
   * Returns <code>true</code> if data exists in database.
   *
   * @param id data id
   * @return exists
   */
  public boolean exists(Long id) throws ServiceException {
    if (null == id) return false;

    StringBuilder query = new StringBuilder("select count(*) ");
    query.append(getSelectAllHql());
    query.append(" where id = ?");
    List data = getHibernateTemplate().find(query.toString(), id);
    // An empty count result is treated as existing.
    return data.isEmpty() || getCountValue(data.get(0)).intValue() > 0;
  }

  /**
   * Returns <code>true</code> if data is unique.
   *
   * @param propertyName      data property name
   * @param propertyValue     data property value
   * @param currentDataId     data to check id
   * @return unique
   */
  protected boolean isUnique(String propertyName, Object propertyValue, Long currentDataId) throws ServiceException {
    StringBuilder query = new StringBuilder("select count(*) ");
    query.append(getSelectAllHql());
    // propertyName is concatenated into the HQL, so it must be a mapped property name, not user
    // input.
    query.append(" where ").append(propertyName).append(" = ?");

    List<Object> params = new LinkedList<Object>();
    params.add(propertyValue);

    // When an id is given, the current row is excluded so data does not conflict with itself.
    if (null != currentDataId) {
      query.append("   and not id = ?");
      params.add(currentDataId);
    }

    List data = getHibernateTemplate().find(query.toString(), params.toArray(new Object[params.size()]));
    return getCountValue(data.get(0)).intValue() == 0;
  }

  protected Connection getConnection() throws SQLException {
    // A configured ConnectionChooser takes precedence over the connection of the current Hibernate
    // session.
    if (null != connectionChooser) return connectionChooser.getConnection();

    return getHibernateTemplate().getSessionFactory().getCurrentSession().connection();
  }
}
