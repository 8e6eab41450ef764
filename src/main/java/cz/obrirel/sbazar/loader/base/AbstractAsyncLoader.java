/*
 * Adapts a loader to one Android AsyncTask, with the background work and the UI-thread follow-up
 * supplied by subclasses through doInBackground and onPostExecute. The task is built once, from
 * the AbstractLoader constructor, and run() starts it. On the UI thread a non-null result is
 * cached, reported to the success callback and passed to onPostExecute. A null result goes to the
 * fail callback, or only to a log warning when no fail callback is set.
 */
package cz.obrirel.sbazar.loader.base;

import android.os.AsyncTask;

import roboguice.util.Ln;

public abstract class AbstractAsyncLoader<T> extends AbstractLoader<T> {

    @Override
    protected final void initializeAsyncTask() {
        // Called from the AbstractLoader constructor before subclass field initializers run, so
        // the task captures only this and reads fields later, when it executes.
        this.mAsyncTask = new AsyncTask<Object, Void, T>() {
            @Override
            protected T doInBackground(Object... params) {
                return AbstractAsyncLoader.this.doInBackground(params);
            }

            @Override
            protected void onPostExecute(T object) {
                if (object != null) {
                    if (AbstractAsyncLoader.this.mLoaderCallback != null) {
                        // Caching happens only when a success callback is set; the key is the
                        // loader name, so loaders sharing a name share one entry.
                        if (AbstractAsyncLoader.this.useCache()) {
                            mCache.put(
                                    AbstractAsyncLoader.this.getLoaderName(),
                                    new CachedObject(object, AbstractAsyncLoader.this.getCacheTimeInSeconds()));
                        }

                        if (AbstractAsyncLoader.this.mLoaderCallback instanceof ISimpleLoaderCallback) {
                            ((ISimpleLoaderCallback) AbstractAsyncLoader.this.mLoaderCallback).onSuccessLoad();
                        } else if (AbstractAsyncLoader.this.mLoaderCallback instanceof IAdvanceLoaderCallback) {
                            ((IAdvanceLoaderCallback) AbstractAsyncLoader.this.mLoaderCallback).onSuccessLoad(object);
                        }
                    }
                    // Runs for every non-null result, with or without a callback, after any
                    // listener was told.
                    AbstractAsyncLoader.this.onPostExecute(object);
                } else if (AbstractAsyncLoader.this.mFailLoaderCallback != null) {
                    AbstractAsyncLoader.this.mFailLoaderCallback.onFailLoad(
                            new Exception("Unknown error in " + AbstractAsyncLoader.this.getLoaderName()));
                } else {
                    Ln.w("Can not inform about fail load, because you didnt set fail callback [loader: " +
                            AbstractAsyncLoader.this.getLoaderName() + "]");
                }
            }
        };
    }

    protected abstract T doInBackground(Object... params);

    // Some process on UI thread after doInBackground
    protected abstract void onPostExecute(T object);
}
