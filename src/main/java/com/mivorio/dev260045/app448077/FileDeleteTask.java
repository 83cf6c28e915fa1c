/*
 * Deletes the file whose path is the first argument on a background thread and reports the outcome
 * to the callback on the UI thread.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask<String, Void, Boolean> implements Cancelable {

    private DeleteCallback callback;

    public FileDeleteTask(DeleteCallback cb) {
        callback = cb;
    }

    @Override
    protected final Boolean doInBackground(String... files) {
        final File toDelete = new File(files[0]);
        // If the task is cancelled before this runs, the delete is skipped and the result is
        // false.
        return new Boolean(!isCancelled() && toDelete.delete());
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Nulling the callback on cancellation means no result is delivered.
        callback = null;
    }
}
