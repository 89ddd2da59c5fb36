package hr.taltalix.common.model;

import java.util.Locale;

/**
 * Common interface for view-backing objects like quickforms that must have matching locale between model, service layer and view.
 */
public interface LocaleResolvable {

  /**
   * Gets current locale
   *
   * @return current locale
   */
  Locale getLocale();
}
