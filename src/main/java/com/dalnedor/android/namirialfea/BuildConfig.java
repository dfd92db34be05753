package com.dalnedor.android.namirialfea;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.dalnedor.android.namirialfea";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    
  public static final String PDFTRON_LICENSE_KEY = "YOUR_PDFTRON_LICENSE_KEY";
}
