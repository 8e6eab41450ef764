/*
 * Notified from manageResult with the loader's additional parameter, before success or failure
 * handling.
 */
package cz.obrirel.sbazar.loader.base;

public interface IAdditionalParamCallback {
    void onParamResolved(Object additionalParam);
}
