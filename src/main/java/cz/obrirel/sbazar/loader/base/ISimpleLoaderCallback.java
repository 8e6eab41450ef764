/*
 * Success callback told only that loading finished, without the data.
 */
package cz.obrirel.sbazar.loader.base;

public interface ISimpleLoaderCallback extends ILoaderCallback {
    void onSuccessLoad();
}
