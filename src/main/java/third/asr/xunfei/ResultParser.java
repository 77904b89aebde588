/*
 * Turns a JSON recognition result into a RecognizeResult. Each element of the lattice array
 * becomes one sentence, built from its json_1best object. All sentences are then split into
 * numbered pieces. Empty input gives null, and malformed JSON throws JSONException.
 */
package third.asr.xunfei;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
    public static RecognizeResult parse(String jsonResult) throws JSONException {
        if (TextUtils.isEmpty(jsonResult))
            return null;
        RecognizeResult result = new RecognizeResult();
        JSONObject json = new JSONObject(jsonResult);
        JSONArray array = json.getJSONArray("lattice");
        if (array == null)
            return result;
        for (int i = 0; i < array.length(); i++) {
            result.newSentence();
            result.getCurrent().setOrigin(array.getJSONObject(i).getJSONObject("json_1best").toString());
        }
        result.reformat();
        return result;
    }
}
