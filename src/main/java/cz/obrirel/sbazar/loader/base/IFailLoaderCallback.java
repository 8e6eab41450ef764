/*
 * Receives the thrown exception or built error when a load fails.
 */
package cz.obrirel.sbazar.loader.base;

public interface IFailLoaderCallback {
    void onFailLoad(Throwable throwable);
}
