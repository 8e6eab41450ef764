package cz.obrirel.sbazar.loader.base;

/**
 * Base interface for marking loader callbacks
 */
public interface ILoaderCallback {
}
