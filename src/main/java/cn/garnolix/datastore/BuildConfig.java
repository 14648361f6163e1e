package cn.garnolix.datastore;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
