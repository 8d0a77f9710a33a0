/*
 * Holds common feature switches as static final Boolean constants, each set to false here.
 * BrandingResources extends this class, so the same flags can be read through either class name.
 */
package com.jalnono.ecstaticresources;

//COmmon settings
public class AppConfig {

  /**
   * These are boxed Boolean objects, not primitive boolean. They are therefore not compile-time
   * constants and are read at run time.
   */
  public static final Boolean EXPORT_DATABASE = false;
  public static final Boolean POWERED_BY = false;
  public static final Boolean HAS_EXHIBITOR_AREA = false;
  public static final Boolean SHOW_ALL_EVENTS_BY_DEFAULT = false;
  public static final Boolean ENABLE_SECURITY = false;
  public static final Boolean SCAN_EBEACON = false;
  public static final Boolean CUSTOMIZED = false;
  public static final Boolean AMPM_DATAFORMAT = false;
  public static final Boolean SURNAME_FIRST = false;
  public static final Boolean REMOVE_FEED_TITLE = false;
  public static final Boolean HIDE_ITEMS_MYPROFILE = false;


}
