/*
 * Shared base for pin-verification loaders. It keeps the PinLoaderParams given by setParams and
 * fixes the requests as secure and uncached. getParams(withPin) reads the user, the pin and the
 * validation value from those params, so setParams must be called first.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.PinLoaderParams;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePinLoader<T> extends AbstractFrpcObjectLoader<T> {
    protected PinLoaderParams mPinLoaderParams;

    @Override
    public void setParams(ILoaderParams params) {
        mPinLoaderParams = (PinLoaderParams) params;
    }

    /**
     * Both branches put the user's userId, an advertId of 0 and the validation value under "phone"
     * into a data map. Only the withPin branch also adds the pin.
     */
    protected String getParams(boolean withPin) {
        if (withPin) {
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> sign = new HashMap<>();
            data.put("rusId", mPinLoaderParams.getUser().userId);
            data.put("advertId", 0);
            data.put("pin", mPinLoaderParams.getPin());
            data.put("phone", mPinLoaderParams.getValidationValue());
            return "";
        } else {
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> sign = new HashMap<>();
            data.put("rusId", mPinLoaderParams.getUser().userId);
            data.put("advertId", 0);
            data.put("phone", mPinLoaderParams.getValidationValue());
            return "";
        }
    }

    @Override
    protected boolean isSecure() {
        return true;
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
