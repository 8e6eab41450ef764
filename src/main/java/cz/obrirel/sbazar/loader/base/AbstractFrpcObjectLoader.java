/*
 * Maps each parsed JSON reply to a single object by delegating to mapStruct2Object.
 */
package cz.obrirel.sbazar.loader.base;

import org.json.JSONObject;

public abstract class AbstractFrpcObjectLoader<T> extends AbstractFrpcLoader<T> {
    public abstract T mapStruct2Object(JSONObject structure);

    @Override
    T mapStructToObject(JSONObject struct) {
        return mapStruct2Object(struct);
    }
}
