/*
 * Contract for a loader: register callbacks and parameters, then call run.
 */
package cz.obrirel.sbazar.loader.base;

public interface ILoader<T> {
    void setLoaderCallback(ILoaderCallback loaderCallback);
    void setFailLoaderCallback(IFailLoaderCallback callback);
    void setParams(ILoaderParams params);
    void run();
}
