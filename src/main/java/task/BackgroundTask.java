package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one shared worker thread, with onPreExecute and onPostExecute on the
 * main thread. Unlike AsyncTask, the same instance may be executed again; runs are queued.
 */
public abstract class BackgroundTask<Params, Result> {

    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        onPreExecute();
        WORKER.execute(() -> {
            final Result result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
    }
}
