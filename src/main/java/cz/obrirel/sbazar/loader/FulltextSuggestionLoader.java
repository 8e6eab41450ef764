/*
 * Fetches up to ten search suggestions for a typed phrase from /items/suggest, with no caching.
 * setParams must supply the SimpleTextParam before getParams builds the query. mapStruct2List
 * turns each result into a FulltextSuggestion made of the sentence and the start and end of its
 * highlighted span. It returns an empty list, never null, when "results" is absent.
 */
package cz.obrirel.sbazar.loader;

import android.net.Uri;

import cz.obrirel.sbazar.loader.base.AbstractFrpcListLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.SimpleTextParam;
import cz.obrirel.sbazar.model.FulltextSuggestion;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class FulltextSuggestionLoader extends AbstractFrpcListLoader<FulltextSuggestion> {

  private SimpleTextParam mSimpleTextParam;

  @Override
  public void setParams(ILoaderParams params) {
    this.mSimpleTextParam = (SimpleTextParam) params;
  }

  @Override
  protected String getLoaderName() {
    return "FullltextSuggestionLoader";
  }

  @Override
  protected Request createRequest(String host) {
    String url = host + getMethod() + getParams();
    return new Request.Builder().url(url).get().build();
  }

  @Override
  protected String getParams() {
    // The phrase is percent-encoded so spaces and symbols stay inside the phrase value; count caps
    // the reply at 10 items.
    return "?phrase=" + Uri.encode(mSimpleTextParam.getText()) + "&count=10";
  }

  @Override
  public List<FulltextSuggestion> mapStruct2List(JSONObject jsonObject) {
    List<FulltextSuggestion> list = new ArrayList<FulltextSuggestion>();
    JSONArray result = jsonObject.optJSONArray("results");
    if (result != null) {
      for (int i = 0; i < result.length(); i++) {
        JSONObject obj = result.optJSONObject(i);
        // Null entries in the array are skipped, so the list may hold fewer items than the array.
        if (obj != null) {
          String sentence = obj.optString("sentence");
          JSONArray highlightJson = obj.optJSONArray("highlight");
          int highlightFrom = 0;
          int highlightTo = 0;
          // Missing bounds default to 0: [3, 7] gives from 3 to 7, [3] gives from 3 to 0, and an
          // absent or empty array gives 0 to 0.
          if (highlightJson != null && highlightJson.length() > 0) {
            highlightFrom = highlightJson.optInt(0); // from
            if (highlightJson.length() > 1) {
              highlightTo = highlightJson.optInt(1); // to
            }
          }
          list.add(new FulltextSuggestion(sentence, highlightFrom, highlightTo));
        }
      }
    }
    return list;
  }

  @Override
  protected String getMethod() {
    return "/items/suggest";
  }

  @Override
  protected boolean useCache() {
    return false;
  }

}
