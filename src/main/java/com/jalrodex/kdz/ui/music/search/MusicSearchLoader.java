/*
 * Runs keyword music searches, asking for 20 results at a time, and reports each batch to a
 * MusicLoadCallback. Its only state is a remembered keyword, sent with every request next to the
 * current text. A fresh search clears it, and a successful response with non-empty text stores
 * that text for later load-more calls. A bad status, a parse exception and a network failure each
 * end in one onLoaded call with an empty list, and requireQuit is always false.
 */
package com.jalrodex.kdz.ui.music.search;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalrodex.kdz.model.MMusic;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.ui.music.MusicContract;
import com.quaneto.tools.log.Logger;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicSearchLoader {
    private static final Logger logger = Logger.forClass(MusicSearchLoader.class);

    /**
     * Stays empty until a successful search with non-empty text, and is cleared again by every
     * fresh search.
     */
    private String keyword = ""; // 上次记住的关键词
    private MusicContract.MusicLoadCallback view;

    MusicSearchLoader(MusicContract.MusicLoadCallback view) {
        this.view = view;
    }

    public void search(final boolean fromInitOrRefresh, final String searchingKeyword) {
        // A new search sends an empty remembered keyword. For example, search(true, "rain") sends
        // "" and "rain", and once it succeeds a later search(false, "rain") sends "rain" and
        // "rain".
        if (fromInitOrRefresh)
            keyword = "";
        Api.searchMusic(view.getUiHost().getHostActivity(), keyword, 20, searchingKeyword,
                new HttpCallback<String>() {
                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        // 响应结果的解析
                        try {
                            JSONObject json = new JSONObject(response.get());
                            if (json.getInt("status") != 1) {
                                logger.error("音乐搜索数据返回错误");
                                view.onLoaded(fromInitOrRefresh, false,
                                        Collections.<MMusic>emptyList());
                            } else {
                                JSONArray jsonArr = json.getJSONArray("list");
                                List<MMusic> results = new ArrayList<>();
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject object = jsonArr.getJSONObject(i);
                                    // Each element is serialized back to text and mapped by Gson;
                                    // one element that fails sends the whole batch to the catch,
                                    // leaving the keyword unchanged.
                                    MMusic item = new Gson().fromJson(object.toString(), MMusic.class);
                                    results.add(item);
                                }
                                // Empty text leaves the previous keyword in place rather than
                                // overwriting it.
                                if (!TextUtils.isEmpty(searchingKeyword))
                                    keyword = searchingKeyword;
                                view.onLoaded(fromInitOrRefresh, false, results);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error("音乐搜索数据解析错误");
                            // Parse errors and network failures return an empty list, so
                            // onLoaded still resets the list.
                            view.onLoaded(fromInitOrRefresh, false,
                                    Collections.<MMusic>emptyList());
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        view.onLoaded(fromInitOrRefresh, false, Collections.<MMusic>emptyList());
                    }
                });
    }
}
