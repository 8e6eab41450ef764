/*
 * Narrows the JSON mapping to list results, passing each parsed reply to mapStruct2List.
 */
package cz.obrirel.sbazar.loader.base;

import java.util.List;

import org.json.JSONObject;

public abstract class AbstractFrpcListLoader<T> extends AbstractFrpcLoader<List<T>> {
    @Override
    public List<T> mapStructToObject(JSONObject struct) {
        return mapStruct2List(struct);
    }

    public abstract List<T> mapStruct2List(JSONObject structure);
}
