/*
 * Binds a Long id to the matching Idable entity by looking it up through an injected
 * IdableService. The target class reported to the binding framework is the injected Idable class.
 * Both setters must be called before conversion is used.
 */
package hr.taltalix.common.model.converters;

import hr.taltalix.common.model.data.Idable;
import hr.taltalix.common.model.data.persistence.IdableService;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converter from <code>Long</code> to <code>Idable</code>, using <code>IdableService</code>
 */
public class LongToIdableConverter<T extends Idable> extends AbstractConverter {

  private IdableService<T> idableService;
  private Class<T> idableClass;

  @Override
  protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
    // A null id skips the service call.
    if (null == source) {
      return null;
    } else {
      // Returns the service's lookup result unchanged, so for example 5L becomes
      // idableService.findById(5L).
      return idableService.findById((Long) source);
    }
  }

  @Override
  public Class[] getSourceClasses() {
    return new Class[]{Long.class};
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
