package cz.obrirel.sbazar.loader.base;

/**
 * Base interface for marking params
 */
public interface ILoaderParams {
}
