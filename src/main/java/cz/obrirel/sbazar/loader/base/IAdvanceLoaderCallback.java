/*
 * Success callback that receives the loaded or cached result object.
 */
package cz.obrirel.sbazar.loader.base;

public interface IAdvanceLoaderCallback<T> extends ILoaderCallback {
    void onSuccessLoad(T result);
}
