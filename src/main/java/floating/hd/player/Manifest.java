/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package floating.hd.player;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="floating.hd.player.permission.C2D_MESSAGE";
  }
}
