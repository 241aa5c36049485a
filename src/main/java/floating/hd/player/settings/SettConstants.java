/*
 * Each key string equals its constant's name.
 */
package floating.hd.player.settings;

/**
 * The names of the app's preferences.
 */
public interface SettConstants {
    String KEY_ONLINE = "KEY_ONLINE";
    String KEY_NUMBER_OPEN_APP = "KEY_NUMBER_OPEN_APP";
}
