/*
 * Keeps two static typeface maps: one keyed by display name, which is the only map lookups read,
 * and one keyed by file path or default label. getTypeface reads the name map and falls back to
 * the stored default typeface. cacheTypeface and cacheDownloadedFonts each write a typeface into
 * both maps. loadRemoteFonts requests the font list, decodes each entry into a TypefaceInfo with
 * Gson, and registers only fonts whose files already sit in the "fonts" cache folder. It then
 * hands the list to the callback, and hands it an empty list when the request fails.
 */
package com.jalrodex.kdz.ui.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.hash.UrlUtils;
import com.quaneto.tools.workspace.FileWorkspace;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字体管理器，管理字体的加载，缓存。
 * Manage the typefaces which used in this app.
 */
public final class FontManager {

    /**
     * Maps a display name to a typeface. The static block seeds it with two built-in entries, and
     * the caching methods add more.
     */
    private static final Map<String, Typeface> systemFonts = new ArrayMap<>();
    /**
     * Maps a file path to the typeface loaded from it. It also holds the "DEFAULT" key that
     * getTypeface returns for unknown names.
     */
    private static final Map<String, Typeface> typefaceCache = new ArrayMap<>();

    private static Logger logger = Logger.forClass(FontManager.class);

    private static FileWorkspace storage = WorkspaceRegistry.get(CacheDirectories.class);

    private FontManager() {
    }

    static {
        // getTypeface needs this entry for its fallback. Without it, an unknown name would yield
        // null.
        typefaceCache.put("DEFAULT", Typeface.DEFAULT);
        typefaceCache.put("DEFAULT_BOLD", Typeface.DEFAULT_BOLD);
        systemFonts.put("系统", Typeface.DEFAULT);
        systemFonts.put("系统加粗", Typeface.DEFAULT_BOLD);
    }

    /**
     * 获取指定字体。若字体不存在则返回默认字体。
     *
     * @param name 字体名称
     * @return 字体，若字体不存在，则返回默认字体
     */
    public static Typeface getTypeface(String name) {
        // Example: a name never cached, such as "X", finds nothing here, so the method returns
        // Typeface.DEFAULT through the "DEFAULT" entry.
        Typeface typeface = systemFonts.get(name);
        if (typeface == null) {
            return typefaceCache.get("DEFAULT");
        } else {
            return typeface;
        }
    }

    /**
     * 将字体缓存起来，方便下次使用。
     *
     * @param name     字体名称
     * @param resource 资源路径
     * @param typeface 字体对象
     * @return 字体对象
     */
    public static Typeface cacheTypeface(String name, String resource, Typeface typeface) {
        if (typeface == null) {
            typeface = Typeface.createFromFile(resource);
        }
        // A typeface is stored only when it is non-null. It goes in under both the path and the
        // name, replacing any earlier entry with the same key.
        if (typeface != null) {
            typefaceCache.put(resource, typeface);
            systemFonts.put(name, typeface);
        }
        return typeface;
    }

    /**
     * 请求网络字体列表，并缓存本地已下载的字体。
     *
     * @param ctx      context
     * @param callback callback
     */
    public static void loadRemoteFonts(Context ctx, DataCallback<List<TypefaceInfo>> callback) {
        Api.requestFonts(null, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // The list is filled entry by entry. If a JSONException occurs part-way, the
                // entries decoded so far are still cached and delivered.
                List<TypefaceInfo> result = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response.get());
                    int code = json.getInt("status");
                    // Any status other than 1 returns here. The callback gets an empty list, as on
                    // failure.
                    if (code != 1) {
                        FontManager.logger.error("数据解析错误");
                        cacheDownloadedFonts(result);
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                        return;
                    }
                    // Each element of "list" is turned back into a string and decoded by Gson into
                    // a TypefaceInfo.
                    JSONArray arr = json.getJSONArray("list");
                    Gson mDecoder = new Gson();
                    for (int i = 0; i < arr.length(); i++) {
                        result.add(mDecoder.fromJson(arr.getJSONObject(i).toString(), TypefaceInfo.class));
                    }
                } catch (JSONException e) {
                    // The exception is only printed. Execution falls through, so the callback
                    // still runs, even when "status" or "list" was missing.
                    e.printStackTrace();
                }
                cacheDownloadedFonts(result);
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                FontManager.logger.error("数据请求错误");
                // Nothing new is registered here, and the callback receives an immutable empty
                // list.
                cacheDownloadedFonts(Collections.emptyList());
                if (callback != null) {
                    callback.onComplete(Collections.emptyList());
                }
            }
        }, callback == null);
    }

    /**
     * 将本地已下载的字体加入缓存
     *
     * @param fonts 需要缓存的字体
     */
    private static void cacheDownloadedFonts(List<TypefaceInfo> fonts) {
        // 如果已经下载了，则加入缓存
        String resDir = storage.getFile("fonts").getAbsolutePath();
        // The expected local file is the md5 of the download URL inside the "fonts" cache folder.
        // An entry without that file is skipped, so getTypeface returns the default for its name.
        for (TypefaceInfo info : fonts) {
            String localPath = resDir + File.separator +
                    UrlUtils.md5Text(info.downloadUrl, true);
            if (FileUtils.pathsExist(new String[]{localPath})) {
                Typeface tf = Typeface.createFromFile(localPath);
                typefaceCache.put(localPath, tf);
                systemFonts.put(info.name, tf);
            }
        }
    }
}
