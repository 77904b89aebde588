/*
 * Lets the user type a keyword, search music with it and page through the results while previewing
 * through the player. initData creates the MusicSearchLoader first and then calls applyTheme,
 * which builds the player, adapter and list. The Enter key, the refresh button and load-more all
 * go through MusicSearchLoader.search, and its replies arrive in onLoaded to fill or extend the
 * adapter. initAndLoad reads the "id" extra into musicId and finishes on a non-positive value.
 * canFinish releases the player.
 */
package com.jalrodex.kdz.ui.music.search;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.model.MMusic;
import com.jalrodex.kdz.ui.music.MusicContract;
import com.jalrodex.kdz.ui.music.MusicDetailAdapter;
import com.quaneto.tools.SystemUtils;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.draglib.Callback;
import com.quaneto.ui.custom.player.buffering.PlayerListener;
import com.quaneto.ui.custom.player.buffering.VideoPlayer;
import com.quaneto.ui.custom.recycler.DragRefreshRecyclerView;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

import java.util.List;

/**
 * Music search screen. Results come back through onLoaded and play through a looping player that
 * the adapter shares.
 */
public class ActSearchMusic extends BaseActivity implements MusicContract.MusicLoadCallback {
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_clear_edit)
    ImageView ivClearEdit;
    @BindView(R.id.ll_no_music)
    LinearLayout llNoMusic;
    @BindView(R.id.ll_no_network)
    LinearLayout llNoNetwork;
    @BindView(R.id.rv_music)
    DragRefreshRecyclerView rvMusic;
    @BindView(R.id.tv_cancel_search)
    TextView tvCancelSearch;

    /**
     * Read from the "id" extra in initAndLoad; the adapter received the value musicId held when
     * applyTheme ran, since a long is passed by value.
     */
    public long musicId;

    private MusicSearchLoader searchLoader;

    private VideoPlayer player;
    private MusicDetailAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_music;
    }

    @Override
    protected void initData(Bundle state) {
        super.initData(state);
        searchLoader = new MusicSearchLoader(this);
        // applyTheme comes after the loader is created, because the listeners it installs call
        // searchLoader.
        applyTheme();
    }

    @Override
    protected void initAndLoad(Bundle state) {
        super.initAndLoad(state);
        int color = getResources().getColor(R.color.app_major_color);
        setColors(new int[]{color});

        musicId = getExtras().getLong("id");
        // Zero or a negative id is logged and the screen finishes.
        if (musicId <= 0) {
            logger.error("onPreLoad 无效的视频时长 ==> " + musicId);
            ActSearchMusic.this.finish();
        }
    }

    @Override
    public UiHost getUiHost() {
        return this;
    }

    @Override
    protected boolean canFinish(boolean cancelledInstanceState) {
        // The null check covers a finish that happens before applyTheme has created the player.
        if (player != null)
            player.release();
        return super.canFinish(cancelledInstanceState);
    }

    @OnClick(R.id.iv_clear_edit)
    void clearSearchInput() {
        etSearch.setText("");
    }

    @OnClick(R.id.tv_cancel_search)
    void finishAct() {
        ActSearchMusic.this.finish();
    }

    @OnClick({R.id.tv_refresh})
    void refresh() {
        searchLoader.search(true, etSearch.getText().toString());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With the keyboard showing, the back key only hides it, and super.onKeyUp is skipped, so
        // this press doesn't reach the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && SystemUtils.isKeyboardShowing(clRoot)) {
            SystemUtils.hideSoftInput(getContext(), clRoot);
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void applyTheme() {
        player = new VideoPlayer(this, getHandler());
        player.setRendererEnabled(false, true, false);
        player.setLoopPlayback(true);
        player.setPrimaryListener(new PlayerListener() {
            @Override
            public void onPrepared() {
                // Playback starts as soon as the player has prepared, so loading a track is enough
                // to hear it.
                super.onPrepared();
                player.start();
            }

            @Override
            public void onStop() {
                super.onStop();
                // When playback stops, control goes back to the adapter, provided it exists by
                // then.
                if (adapter != null)
                    adapter.playFirstSelected();
            }
        });

        // The adapter drives the same player instance that the listener above reacts to.
        adapter = new MusicDetailAdapter(this, musicId, player);

        rvMusic.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvMusic.setAdapter(adapter);

        // Both placeholder views leave the root layout and are handed to rvMusic, which shows them
        // as its state and empty views.
        clRoot.removeView(llNoNetwork);
        rvMusic.setStateView(llNoNetwork);

        clRoot.removeView(llNoMusic);
        rvMusic.setEmptyView(llNoMusic);

        // Seeds the result size before any search; onLoaded replaces it with the size of each
        // batch.
        rvMusic.setResultSize(20);
        rvMusic.setOnLoadListener(new Callback<RecyclerViewWrapper>() {
            @Override
            public void call(RecyclerViewWrapper recyclerViewWrapper) {
                // Load-more reuses the current text untrimmed and passes false, so the loader
                // keeps the keyword it remembered instead of clearing it.
                searchLoader.search(false, etSearch.getText().toString());
            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 回车键抬起时搜索
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // The text is trimmed, so input made only of spaces counts as empty and shows
                    // the toast without searching.
                    String text = ActSearchMusic.this.etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(text))
                        showToast("请输入搜索的关键词");
                    else {
                        // Auto-load is switched back on before each new search, whatever state the
                        // list was left in.
                        rvMusic.setAutoLoadEnable(true);
                        logEvent("music_Search", "搜索音乐", null);
                        logEvent("Search_music_enter", "搜索一次任意字，不考虑后面的动作和失败", null);
                        searchLoader.search(true, text);
                    }
                    // The keyboard is hidden whether or not a search was started.
                    SystemUtils.hideSoftInput(getContext(), clRoot);
                }
                // Returning false leaves the key event unconsumed, so the EditText still receives
                // it.
                return false;
            }
        });
    }

    @Override
    public void onLoaded(boolean fromInitOrRefresh, boolean requireQuit, List<MMusic> result) {
        if (fromInitOrRefresh && requireQuit) {
            // MusicSearchLoader always passes false for requireQuit, so its replies take the else
            // branch.
            adapter.setItems(result);
            ((RecyclerViewWrapper) rvMusic.getOriginView()).setStateVisible(true);
            rvMusic.resetIfPreRefresh();
        } else {
            if (fromInitOrRefresh)
                adapter.setItems(result);
            else
                adapter.appendItems(result);
            ((RecyclerViewWrapper) rvMusic.getOriginView()).setStateVisible(false);
            // A full batch of 20 sets 20; a shorter batch or the empty list from an error sets a
            // smaller number.
            rvMusic.setResultSize(result.size());
        }
        // Runs for every reply, including the empty list sent on errors.
        rvMusic.resetDefault();

        if (result.size() > 0) {
            // 搜索的内容的相关度
            logEvent("music_Search_success", "查看搜索内容的相关度", null);
        }
    }
}
