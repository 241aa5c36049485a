/*
 * Hooks that TaskDB calls before, during and after its background run.
 */
package floating.hd.player.dbtasks;

public interface IDBTaskListener {
    void onPreExcute();

    void onDoInBackground();

    void onPostExcute();
}
