package hr.taltalix.common.model;

import java.util.Locale;

/**
 * Common interface for view-backing objects like quickforms that must have matching locale between model, service layer and view.
 */
public interface LocaleAware {

  /**
   * Sets current locale
   *
   * @param locale Locale to set.
   */
  void setLocale(Locale locale);
}
