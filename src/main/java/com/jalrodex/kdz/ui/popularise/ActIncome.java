/*
 * Shows the user's referral summary (invitation code, wallet amount, user count) and a horizontal
 * gallery of share posters, each stamped with the invitation code. loadData fetches the data,
 * fills the text views, resets posterPaths to one empty string per poster, and starts a thread
 * running generatePosters. For each poster, that method renders a JPEG or reuses a cached one,
 * then posts a callback that writes the file's path into the matching slot and refreshes that
 * gallery item. An empty slot means the poster is not ready, which share checks before sending the
 * image to WeChat or WeChat Moments.
 */
package com.jalrodex.kdz.ui.popularise;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ryan.rv_gallery.GalleryRecyclerView;
import com.jalrodex.kdz.App;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.model.MConfig;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.util.SocialKits;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.Platform;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.hash.UrlUtils;
import com.quaneto.tools.media.BitmapUtils;
import com.quaneto.ui.custom.bar.SimpleTitleBar;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import third.social.ShareEntity;
import third.social.ShareError;

public class ActIncome extends BaseActivity implements SocialKits.ShareCallback {
    @BindView(R.id.title_bar)
    SimpleTitleBar titleBar;
    @BindView(R.id.tv_my_wallet)
    TextView tvMyWallet;
    @BindView(R.id.tv_my_user_sum)
    TextView tvMyUserSum;
    @BindView(R.id.tv_invitation_code)
    TextView tvInvitationCode;

    @BindView(R.id.grv_list)
    GalleryRecyclerView grvList;
    /**
     * Holds one file path per poster, in the same order as the poster list. It starts as an
     * immutable empty list and is replaced in loadData before any slot is written.
     */
    private List<String> posterPaths = Collections.emptyList();
    private GalleryAdapter adapter;
    private String invitationCode;
    private ShareEntity shareEntity;

    /**
     * index must be below the size set in loadData, since set does not grow the list.
     */
    private void updatePosterPath(int index, File f) {
        posterPaths.set(index, f.getAbsolutePath());
        adapter.notifyItemChanged(index);
        grvList.z();
    }

    // Draws the invitation code onto each poster and caches the result as a JPEG
    private void generatePosters(List<MSpreadInfo.Poster> posters, String inviteCode) {
        // Runs on the worker thread started in loadData; each finished poster is handed back
        // through post instead of writing to posterPaths or the adapter here.
        for (int i = 0; i < posters.size(); i++) {
            MSpreadInfo.Poster p = posters.get(i);
            // The cache key covers every input that changes the rendered image, so a new image
            // URL, text position, color, size or code gives a new file name, while an unchanged
            // poster reuses its file.
            String hash = UrlUtils.md5Text(p.img + p.x + p.y + p.color + p.size + inviteCode, true);
            final File file = App.getApp().component.getFile("temp", hash + ".jpg");
            Runnable r;
            if (file.exists()) {
                final int finalI = i;
                r = () -> refreshPosterPath(finalI, file);
            } else {
                // The downloaded bitmap is copied as a mutable ARGB_8888 bitmap because a Canvas
                // can only draw on a mutable bitmap.
                Bitmap bitmap = FileUtils.downloadBitmap(p.img).copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setTextSize(p.size);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(Color.parseColor(p.color));
                paint.setDither(true);
                paint.setAntiAlias(true);
                // Draws the code with its baseline starting at (x, y) in the bitmap's pixels.
                canvas.drawText(inviteCode, p.x, p.y, paint);
                if (!BitmapUtils.saveBitmap(file.getAbsolutePath(), bitmap, Bitmap.CompressFormat.JPEG)) {
                    // If saving fails, the slot keeps its empty string, so sharing this poster
                    // shows the still-generating toast.
                    continue;
                }
                final int finalI1 = i;
                r = () -> updatePosterPath(finalI1, file);
            }
            post(r);
        }
    }

    /**
     * Same steps as updatePosterPath; this one is used for posters already found in the cache.
     */
    private void refreshPosterPath(int index, File file) {
        posterPaths.set(index, file.getAbsolutePath());
        adapter.notifyItemChanged(index);
        grvList.z();
    }

    private void loadData() {
        Api.requestSpreadIndex(this, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    JSONObject obj = new JSONObject(response.get());
                    // Any status other than 1 leaves the screen with its empty defaults.
                    if (obj.getInt("status") != 1) {
                        logger.debug("数据返回错误");
                        return;
                    }
                    JSONObject data = obj.getJSONObject("data");
                    final MSpreadInfo spreadInfo = new Gson().fromJson(data.toString(), MSpreadInfo.class);
                    invitationCode = spreadInfo.i_code;
                    tvInvitationCode.setText(String.valueOf(spreadInfo.i_code));
                    tvMyWallet.setText(String.valueOf(spreadInfo.money));
                    tvMyUserSum.setText(String.valueOf(spreadInfo.number));
                    // Creates one empty placeholder per poster, so three posters give three empty
                    // strings. The list must be mutable and sized here because generatePosters
                    // writes into it by index.
                    posterPaths = new ArrayList<>(Collections.nCopies(spreadInfo.poster.size(), ""));
                    adapter.setImages(posterPaths);
                    adapter.notifyDataSetChanged();
                    // Downloading and drawing run on a separate thread; results come back through
                    // post.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            generatePosters(spreadInfo.poster, invitationCode);
                        }
                    }).start();
                    MConfig.MShare share = NativeUser.getInstance().getConfig().shareInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                logger.debug("数据返回错误");
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The adapter is built before loadData so the response callback can update it.
        adapter = new GalleryAdapter(this, posterPaths);
        grvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        grvList.setAdapter(adapter);
        grvList.k(1000)
                .k(0, 70)
                .a(0.1f)
                .l(0)
                .d(false)
                .m(2000)
                .n(1);
        loadData();
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(Color.WHITE, Color.BLACK);
    }

    @OnClick(R.id.ll_my_user)
    void gotoUser() {
        startActivityOf(ActMyUser.class, 0, null);
    }

    @OnClick(R.id.ll_my_wallet)
    void gotoWallet() {
        startActivityOf(ActMyWallet.class, 0, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_income;
    }

    @OnClick({R.id.tv_copy_code, R.id.tv_share_wechat, R.id.tv_share_timeline})
    void share(View view) {
        // Wechat is the default, so an unmatched id still shares to WeChat chat.
        Platform platform = Platform.Wechat;
        switch (view.getId()) {
            // Copying needs no poster. It returns early and does nothing until loadData has set
            // the code.
            case R.id.tv_copy_code:
                if (!TextUtils.isEmpty(invitationCode)) {
                    SystemUtils.copyToClipboard(getContext(), invitationCode);
                    showToast(" 邀请码已复制");
                }
                return;
            case R.id.tv_share_timeline:
                platform = Platform.WechatCircle;
                break;
            case R.id.tv_share_wechat:
                platform = Platform.Wechat;
                break;
        }
        int currentIndex = grvList.getScrolledPosition();
        // A negative scroll position such as -1 is clamped to 0. An index past the list, e.g. 3
        // with three posters, yields null, and both null and empty paths fall through to the
        // waiting toast.
        int index = currentIndex > 0 ? currentIndex : 0;
        String currentImage = index < posterPaths.size() ? posterPaths.get(index) : null;
        if (!TextUtils.isEmpty(currentImage)) {
            showLoading("分享中..");
            shareEntity = ShareEntity.createImage(currentImage).markImage(true);
            SocialKits.share(platform, this, shareEntity, this);
            // The loader is hidden as soon as share returns, not in the ShareCallback methods.
            hideLoading();
        } else {
            showToast("海报正在生成中，请稍后..");
        }
    }

    @Override
    public void onSuccess(Platform platform, ShareError err) {

    }

    @Override
    public void onFailure(Platform platform) {

    }

    @Override
    public void onCancel2(Platform platform) {

    }
}
