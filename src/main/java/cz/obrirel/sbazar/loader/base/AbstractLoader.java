/*
 * Common state and entry point for loaders: callbacks, a priority, one AsyncTask created at
 * construction, and a process-wide cache keyed by loader name. run() first evicts an expired cache
 * entry. It then either starts the task on the thread pool or, on a cache hit, hands the cached
 * value straight to the success callback without running the task. Subclasses choose caching
 * through useCache and getCacheTimeInSeconds and fill the cache themselves when a load succeeds.
 */
package cz.obrirel.sbazar.loader.base;

import android.os.AsyncTask;

import cz.obrirel.sbazar.config.Config;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import roboguice.util.Ln;

public abstract class AbstractLoader<T> implements ILoader<T> {
    protected AsyncTask mAsyncTask;
    protected int mPriority = 0;
    protected ILoaderCallback mLoaderCallback;
    protected IFailLoaderCallback mFailLoaderCallback;
    protected IAdditionalParamCallback mAdditionalParamCallback;

    protected Object mAdditionalParam;
    /**
     * Static and synchronized, so all instances and threads share it; a hit for a name skips
     * loading for any loader with that name.
     */
    protected static Map<String, CachedObject> mCache = Collections.synchronizedMap(new HashMap<>());

    protected AbstractLoader() {
        // Builds the task once; an Android AsyncTask can execute only once, so each loader
        // instance runs its task at most once.
        initializeAsyncTask();
    }

    protected static class CachedObject<T> {
        private final T value;
        private final long expireTimestamp;

        public CachedObject(T value, int cacheTimeInSeconds) {
            this.value = value;
            // -1 means no expiry; otherwise, for example, 300 seconds expires 300000 ms after now.
            // The product is int arithmetic, so inputs above 2147483 seconds wrap before being
            // added.
            this.expireTimestamp = cacheTimeInSeconds == -1 ? Long.MAX_VALUE : cacheTimeInSeconds * 1000 + new Date().getTime();
        }

        public T getValue() {
            return value;
        }

        public long getExpireTimestamp() {
            return expireTimestamp;
        }
    }

    protected abstract void initializeAsyncTask();

    @Override
    public final void setLoaderCallback(ILoaderCallback loaderCallback) {
        this.mLoaderCallback = loaderCallback;
    }

    public final void setAdditionalCallback(IAdditionalParamCallback callback) {
        this.mAdditionalParamCallback = callback;
    }

    @Override
    public final void setFailLoaderCallback(IFailLoaderCallback failLoaderCallback) {
        this.mFailLoaderCallback = failLoaderCallback;
    }

    protected abstract String getLoaderName();

    protected String getParams() {
        return null;
    }

    protected Request createRequest(String endpoint) {
        return null;
    }

    protected abstract boolean useCache();

    protected int getCacheTimeInSeconds() {
        return -1;
    }

    @Override
    public void setParams(ILoaderParams param) {
        //intentionally blank
    }

    private Object[] addFrpcVersionParam(Object[] params) {
        if (this instanceof AbstractFrpcLoader) {
            int paramsSize = params == null ? 0 : params.length;
            Object[] newParams = new Object[paramsSize + 1];

            newParams[0] = Config.FRPC_BE_VERSION;

            if (params != null) {
                int i = 1;
                for (Object param : params) {
                    newParams[i++] = param;
                }
            }

            return newParams;
        }

        return params;
    }

    @Override
    public final void run() {
        CachedObject cachedObject = mCache.get(getLoaderName());
        // An entry stays valid until its timestamp has strictly passed.
        if (cachedObject != null && cachedObject.getExpireTimestamp() < new Date().getTime()) {
            mCache.remove(getLoaderName());
        }

        if (mCache.get(this.getLoaderName()) == null) {
            runTask();
            Ln.d("Adding task to taskqueue - " + this.getLoaderName() + " (priority: " + mPriority + ")");
        } else {
            // A cache hit reports success only; processObject, onPostExecute and the
            // additional-param callback are not invoked.
            if (mLoaderCallback != null) {
                if (this.mLoaderCallback instanceof ISimpleLoaderCallback) {
                    ((ISimpleLoaderCallback) this.mLoaderCallback).onSuccessLoad();
                } else if (this.mLoaderCallback instanceof IAdvanceLoaderCallback) {
                    ((IAdvanceLoaderCallback) this.mLoaderCallback).onSuccessLoad(mCache.get(getLoaderName()).getValue());
                }
            }
        }
    }

    protected void runTask() {
        // The thread-pool executor lets loaders run in parallel instead of queueing on AsyncTask's
        // serial default executor.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
