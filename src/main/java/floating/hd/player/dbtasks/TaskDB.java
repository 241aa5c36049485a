/*
 * AsyncTask with no parameters, progress or result that forwards each phase to an IDBTaskListener:
 * onPreExcute and onPostExcute run on the main thread, and onDoInBackground runs on the worker
 * thread.
 */
package floating.hd.player.dbtasks;

import android.os.AsyncTask;

public class TaskDB extends AsyncTask<Void, Void, Void> {
    private IDBTaskListener listener;
    /**
     * A null listener turns every phase into a no-op.
     */
    public TaskDB(IDBTaskListener mListener) {
        this.listener = mListener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExcute();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (listener != null) {
            listener.onDoInBackground();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onPostExcute();
        }
    }
}
