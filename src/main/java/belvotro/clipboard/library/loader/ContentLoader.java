/*
 * Loads a list of models from a repository in the background and keeps it cached across start and
 * stop. A content observer on the repository URI, including its descendants, marks the content as
 * changed so that a later start reloads it. Each load gets its own cancellation signal, guarded by
 * the loader's monitor, so cancelLoadInBackground can abort a running query. Results go through
 * setResult, which drops them after a reset and delivers them only while the loader is started.
 */
package belvotro.clipboard.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.os.CancellationSignal;
import android.support.v4.os.OperationCanceledException;

import belvotro.clipboard.library.content.repository.Repository;
import belvotro.clipboard.library.content.model.Model;

import java.util.List;

public class ContentLoader<D extends Repository, E extends Model> extends AsyncTaskLoader {

    protected D source;

    private List<E> cachedData;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    private CancellationSignal cancellationSignal;

    public ContentLoader(Context context, D source) {
        super(context);
        this.source = source;

        getContext().getContentResolver()
                .registerContentObserver(this.source.getContentUri(), true, observer);
    }

    private void unregisterObserver() {
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }

    public List<E> loadItems() {
        synchronized (this) {
            // Cancellation is checked under the lock before the signal is created, so a cancel
            // that arrived earlier aborts the load instead of starting a query.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        try {
            return queryData(cancellationSignal);
        } finally {
            // The signal is cleared even if the query throws, so a later cancel does not act on a
            // finished load.
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }

    protected List<E> queryData(CancellationSignal signal) {
        return this.source.query(signal);
    }

    public void setResult(List<E> result) {
        if (isReset()) {
            return;
        }
        cachedData = result;

        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public void deliverResult(Object o) {
        setResult((List<E>) o);
    }

    @Override
    public Object loadInBackground() {
        return loadItems();
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (cachedData != null) {
            setResult(cachedData);
        }
        // The cached list is shown first, then a reload runs if the observer flagged a change
        // while the loader was stopped, or if nothing is cached.
        if (takeContentChanged() || cachedData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        unregisterObserver();
    }

    @Override
    protected void onReset() {
        // A reset unregisters the observer, stops any load and drops the cache, so the next start
        // queries again.
        super.onReset();
        unregisterObserver();
        onStopLoading();
        cachedData = null;
    }
}
