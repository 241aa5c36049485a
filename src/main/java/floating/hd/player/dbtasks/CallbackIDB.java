/*
 * Single no-argument callback for telling a caller to run an action.
 */
package floating.hd.player.dbtasks;

public interface CallbackIDB {
    void onAction();
}
