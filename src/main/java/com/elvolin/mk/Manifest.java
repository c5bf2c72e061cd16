package com.elvolin.mk;

/**
 * Constants here must match the manifest's declared permission names exactly.
 */
public final class Manifest {
  /** Permissions declared by this application */
  public static final class permission {
    /**
     * Permission name.
     * 推送权限
     */
    public static final String C2D_MESSAGE = "com.elvolin.mk.permission.C2D_MESSAGE";
  }
}
