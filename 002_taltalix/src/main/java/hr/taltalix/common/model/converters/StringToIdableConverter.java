/*
 * Binds a form string holding a numeric id to the matching Idable entity. The text is parsed to a
 * Long and looked up through the injected IdableService. The target class reported to the binding
 * framework is the injected Idable class.
 */
package hr.taltalix.common.model.converters;

import hr.taltalix.common.model.data.Idable;
import hr.taltalix.common.model.data.persistence.IdableService;
import hr.taltalix.common.utilities.UtilitiesText;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converter from <code>String</code> to <code>Idable</code>, using <code>IdableService</code>
 */
public class StringToIdableConverter<T extends Idable> extends AbstractConverter {

  private IdableService<T> idableService;
  private Class<T> idableClass;

  @Override
  protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
    // Null, and any text that UtilitiesText.isNullOrEmpty accepts, give null without touching the
    // service.
    if (null == source || UtilitiesText.isNullOrEmpty(source.toString())) {
      return null;
    } else {
      // Text such as "abc" throws NumberFormatException, which is not caught here and propagates
      // out of doConvert; "42" becomes findById(42L).
      Long id = Long.parseLong(source.toString());
      return idableService.findById(id);
    }
  }

  @Override
  public Class[] getSourceClasses() {
    return new Class[]{String.class};
  }

  @Override
  public Class[] getTargetClasses() {
    return new Class[]{getIdableClass()};
  }

  private Class<T> getIdableClass() {
    return idableClass;
  }

  public void setIdableClass(Class<T> idableClass) {
    this.idableClass = idableClass;
  }

  public void setIdableService(IdableService<T> idableService) {
    this.idableService = idableService;
  }
}
