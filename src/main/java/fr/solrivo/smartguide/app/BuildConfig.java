package fr.solrivo.smartguide.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.parismusees.cernuschi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cernuschi";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.5.2";
}
