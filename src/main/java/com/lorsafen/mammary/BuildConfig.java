package com.lorsafen.mammary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorsafen.mammary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "3.1.222.1";
  // Fields from build type: release
  public static final String AUTH_SECRET = "qZy8J/VmfAG54V8YYXcKjKIv0Of/GT4i9Pt5AAHPQvSwBx4kQM7mzu3j31RwjSeuJi133ZwgBTXdypK2ZaI60qMA/G4c7gjeZvmxKio7QFz9G2LiouriwrlmIsqcyu88+5/sGTSzcj55mclgw/K2PG3hzjCy6TS5Gtca0njxqonXDVM3diUucIsVfuRj5kYxDImaArqi67xXHYSmH9OVbz2vjyyv/R2VGAdjorSWe6w8TDGUvzdNdTEVuW/w20FlzNDv+dLnRGrzD712CF2sEeY0+uO6pt0mTyvSgE4dkjR8x+9yyORfI0RSau8F5POz";
}
