package com.evsavo.logoquiztwo;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
