package com.brimetec.tchd;

public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name, prefixed with the app package name com.brimetec.tchd.
     */
    public static final String JPUSH_MESSAGE="com.brimetec.tchd.permission.JPUSH_MESSAGE";
  }
}
