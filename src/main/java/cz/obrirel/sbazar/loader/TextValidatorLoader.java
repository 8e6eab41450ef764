/*
 * Checks advertisement text through the data.validate method and reports whether the server
 * accepted it. mapStruct2Object reads the nested result object. success is true only when its
 * result field equals "ok", and problemWord holds the badWord field when present, else null.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.SimpleTextParam;
import cz.obrirel.sbazar.model.TextValidateResultContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TextValidatorLoader extends AbstractFrpcObjectLoader<TextValidateResultContainer> {

    private SimpleTextParam mSimpleTextParam;

    @Override
    public void setParams(ILoaderParams params) {
        mSimpleTextParam = (SimpleTextParam) params;
    }

    @Override
    public TextValidateResultContainer mapStruct2Object(JSONObject root) {
        JSONObject result = root.optJSONObject("result");
        String resultValue = result.optString("result");
        // has() is tested first, so problemWord stays null rather than an empty string when no
        // word was flagged.
        String problemWord = result.has("badWord") ? result.optString("badWord") : null;
        TextValidateResultContainer container = new TextValidateResultContainer();
        container.success = resultValue.equals("ok");
        container.problemWord = problemWord;
        return container;
    }

    @Override
    protected String getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "advert_text");
        params.put("data", mSimpleTextParam.getText());
        Map<String, Object> oparams = new HashMap<>();
        return "";
    }

    @Override
    protected String getMethod() {
        return "data.validate";
    }

    @Override
    protected String getLoaderName() {
        return "TextValidatorLoader";
    }

    @Override
    protected boolean useCache() {
        // Returning false opts this loader out of the base loader's caching, so each validation
        // result is built from a fresh response.
        return false;
    }
}
