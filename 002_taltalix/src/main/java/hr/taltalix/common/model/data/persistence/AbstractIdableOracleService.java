package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.Idable;

import java.beans.PropertyDescriptor;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import oracle.jdbc.OracleTypes;

import org.springframework.beans.BeanUtils;

/**
 * Abstract service providing basic functionalities.
 *
 * @param <T> same data class
 */
public abstract class AbstractIdableOracleService<T extends Idable> extends AbstractOracleService implements
    IdableService<T> {

  /**
   * The data class needs a public no-argument constructor and a setter for each property name.
   */
  protected abstract Class getDataClass();

  protected abstract String[] getAdditionalPropertyNames();
  
  protected abstract String findAllSql();

  /**
   * Returns list of fixed property names in result set column order.
   *
   * @return List of property names.
   */
  protected List<String> getFixedPropertyNames() {
    List<String> strings = new LinkedList<String>();
    strings.add("id");
    return strings;
  }

  /**
   * Order matters: fixed names come first and then the additional ones, matching the cursor's
   * columns one to one.
   */
  private String[] getPropertyNames() {
    List<String> names = getFixedPropertyNames();
    names.addAll(Arrays.asList(getAdditionalPropertyNames()));
    return names.toArray(new String[names.size()]);
  }

  /**
   * Returns all data.
   *
   * @return all data
   */
  public List<T> findAll() throws ServiceException {
    CallableStatement findCallableStatement = null;
    ResultSet findResultSet = null;
    try {
      // Initialize callable statement
      findCallableStatement = getConnection().prepareCall(findAllSql());

      // Register parameters
      findCallableStatement.registerOutParameter(1, OracleTypes.CURSOR);
      fillCallParameters(findCallableStatement);

      // Execute
      findCallableStatement.execute();

      // Get ResultSet
      findResultSet = (ResultSet) findCallableStatement.getObject(1);

      // Convert to list
      List<T> typeList = new LinkedList<T>();
      // Column index follows property order starting at 1; a missing setter or a type mismatch
      // surfaces as the wrapped ServiceException.
      while (findResultSet.next()) {
        T data = (T) getDataClass().newInstance();
        int index = 1;
        for (String name : getPropertyNames()) {
          PropertyDescriptor propertyDescriptor = BeanUtils.getPropertyDescriptor(getDataClass(), name);
          propertyDescriptor.getWriteMethod().invoke(data, findResultSet.getObject(index));
          index++;
        }
        typeList.add(data);
      }

      return typeList;

    } catch (Exception e) {
      throw new ServiceException("Greška u AbstractIdableOracleService#findAll()", e);
    } finally {
      // Statement and result set are closed on every path; the connection is not closed here.
      DbUtil.closeSafely(findCallableStatement, findResultSet);
    }
  }

  /**
   * Hook for subclasses; index 1 is already taken by the cursor.
   */
  protected void fillCallParameters(CallableStatement callableStatement) throws SQLException {
  }

  /**
   * Returns data identified by id.
   *
   * @param id data id
   * @return data
   */
  public T findById(Long id) throws ServiceException {
    // Each lookup reruns the whole procedure; a row with a null id throws NullPointerException.
    for (T idable : findAll()) {
      if (idable.getId().equals(id)) {
        return idable;
      }
    }
    return null;
  }

  /**
   * Returns all data count.
   *
   * @return all data count
   */
  public int countAll() throws ServiceException {
    // Counts by loading every row.
    return findAll().size();
  }

  /**
   * Returns true if data exists in database.
   *
   * @param idable data to check
   * @return exists
   */
  public boolean exists(T idable) throws ServiceException {
    return null != idable && null != findById(idable.getId());
  }

  /**
   * Returns true if data exists in database.
   *
   * @param id data id
   * @return exists
   */
  public boolean exists(Long id) throws ServiceException {
    return null != findById(id);
  }

  /**
   * Every write method always throws, since this service is read only.
   */
  public void save(T idable) throws ServiceException {
    throw new ServiceException("This is a read only service!");
  }

  public void delete(T data) throws ServiceException {
    throw new ServiceException("This is a read only service!");
  }

  public void deleteAll(Collection<T> data) throws ServiceException {
    throw new ServiceException("This is a read only service!");
  }

  public void saveAll(Collection<T> data) throws ServiceException {
    throw new ServiceException("This is a read only service!");
  }
}
