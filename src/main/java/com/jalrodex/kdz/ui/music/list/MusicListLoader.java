/*
 * Fetches one category's music page by page and reports each page to a MusicRefreshCallback.
 * loadPage(true) restarts at page 1. Otherwise it requests the current page, which moves forward
 * by one only after a page parses. A bad status, a parse exception and a network failure each end
 * in one onRefreshed call with an empty list, and requireQuit is always false.
 */
package com.jalrodex.kdz.ui.music.list;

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

public class MusicListLoader {
    private static final Logger logger = Logger.forClass(MusicListLoader.class);
    private MusicContract.MusicRefreshCallback view;
    private String categoryId;

    /**
     * Next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * Holds "pmax" from the last response whose status was 1, and stays -1 until one arrives.
     */
    private int maxPage = -1;

    MusicListLoader(MusicContract.MusicRefreshCallback view,
                    String categoryId) {
        this.view = view;
        this.categoryId = categoryId;
    }

    public void loadPage(final boolean fromInitOrRefresh) {
        if (fromInitOrRefresh)
            page = 1;
        // page is read now but only incremented in the callback, so two calls made before a
        // response both request the same page.
        Api.requestMusicList(view.getUiHost().getHostActivity(), page, categoryId,
                new HttpCallback<String>() {
                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        try {
                            // Malformed text throws JSONException, which the catch below turns
                            // into an empty page.
                            JSONObject json = new JSONObject(response.get());
                            // Any status other than 1 is logged. page stays unchanged and the
                            // view gets an empty page.
                            if (json.getInt("status") != 1) {
                                logger.error("音乐分类数据返回错误");
                                view.onRefreshed(fromInitOrRefresh, false, Collections.<MMusic>emptyList());
                            } else {
                                maxPage = json.getInt("pmax");
                                JSONArray jsonArr = json.getJSONArray("list");
                                List<MMusic> results = new ArrayList<>();
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject object = jsonArr.getJSONObject(i);
                                    // Each element is serialized back to text and mapped by Gson;
                                    // one element that fails aborts the whole page through the
                                    // catch, leaving page unchanged.
                                    MMusic item = new Gson().fromJson(object.toString(), MMusic.class);
                                    results.add(item);
                                }
                                // After page 1 parses, page becomes 2, so the next load-more asks
                                // for page 2 until a refresh resets it to 1.
                                page++;
                                view.onRefreshed(fromInitOrRefresh, false, results);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error("音乐分类数据解析错误");
                            view.onRefreshed(fromInitOrRefresh, false, Collections.<MMusic>emptyList());
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        view.onRefreshed(fromInitOrRefresh, false, Collections.<MMusic>emptyList());
                    }
                });
    }
}
