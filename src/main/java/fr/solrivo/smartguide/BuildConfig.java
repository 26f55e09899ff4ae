package fr.solrivo.smartguide;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String SCHEDULE_DISTANT_URL = "";
  public static final String[] APP_LOCALES = new String[] {"fr","en","ko"};
  public static final String[] APP_LOCALES_TEXT = new String[] {"fr","en","ko"};
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "cernuschi";
  public static final String APP_CATEGORY = "cernuschi";
  public static final String APPLICATION_ID_SUFFIX = "cernuschi";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "fr.solrivo.smartguide";
}
