package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.model.data.Codable;

/**
 * Abstract service providing basic functionalities.
 *
 * @param <T> same data class
 */
public abstract class AbstractCodableTestService<T extends Codable> extends AbstractIdableTestService<T>
    implements CodableService<T> {

  public T findByCode(String sifra) {
    for (Codable data : findAll()) {
      if (data.getSifra().equals(sifra)) return (T) data;
    }
    return null;
  }

  /**
   * Returns <code>true</code> if the code is missing or already used by other data.
   *
   * @return <code>true</code> if there are duplicated codes.
   */
  public boolean hasDuplicates(T data) {
    if (null == data.getSifra()) return true;
    
    for (Codable test : findAll()) {
      // Codes are compared ignoring case, unlike findByCode, which is case sensitive.
      if (!test.getId().equals(data.getId()) && data.getSifra().equalsIgnoreCase(test.getSifra())) return true;
    }
    return false;
  }

  /**
   * Returns first free code.
   *
   * @return code
   */
  public synchronized String getNextCode() {
    // With no data or no numeric codes the next code is "1"; e.g. codes 3, 7 and "012" give "8".
    int max = 0;
    for (Codable data : findAll()) {
      int code = getIntCode((T) data);
      if (code > max) max = code;
    }
    return Integer.toString(max + 1);
  }

  private int getIntCode(T t) {
    try {
      String sifra = t.getSifra();
      // codes with a leading zero are not counted
      if (null != sifra && sifra.length() > 0 && sifra.substring(0, 1).equals("0")) return 0;

      return Integer.parseInt(sifra);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
