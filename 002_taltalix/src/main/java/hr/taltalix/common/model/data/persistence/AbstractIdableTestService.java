package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Idable;

import java.io.Serializable;
import java.util.Collection;

/**
 * Abstract test service providing basic functionalities.
 *
 * @param <T> same data class
 */
public abstract class AbstractIdableTestService<T extends Idable> extends AbstractTestService<T>
    implements IdableService<T>, Serializable {

  /**
   * Returns data identified by id.
   *
   * @param id data id
   * @return data
   */
  public T findById(Long id) {
    for (Idable data : findAll()) {
      if (data.getId().equals(id)) return (T) data;
    }
    return null;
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

  /**
   * Returns <code>true</code> if data exists in database.
   *
   * @param id data id
   * @return exists
   */
  public boolean exists(Long id) {
    for (Idable data : findAll()) {
      if (data.getId().equals(id)) return true;
    }
    return false;
  }

  @Override
  protected void prepareSave(T data) {
    // New data gets the next id; existing data is first removed from the list, so the save
    // replaces the stored copy.
    if (null == data.getId()) {
      data.setId(nextId());
    } else {
      dataList.remove(data);
    }
  }

  private Long nextId() {
    // With an empty list the first id is 0; otherwise it is the largest id plus one, e.g. ids 0, 4
    // give 5.
    long next = -1;
    for (Idable data : dataList) {
      Long currId = data.getId();
      if (currId > next) {
        next = currId;
      }
    }
    return next + 1;
  }

  protected boolean contains(Collection<T> collection, T data) {
    for (Idable item : collection) {
      // Uses equals of the data class, which may be identity unless overridden.
      if (item.equals(data)) return true;
    }
    return false;
  }
}
