/*
 * Holds one permission name as a compile-time string constant.
 */
package net.selbedor.ePoster.activity;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "net.selbedor.ePoster.activity.permission.MIPUSH_RECEIVE";
  }
}
