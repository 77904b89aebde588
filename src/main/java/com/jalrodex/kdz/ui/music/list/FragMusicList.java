/*
 * Shows one category's music in a paged list with pull-to-refresh, fed by a MusicListLoader built
 * from the "id" argument. initViews creates the loader and then the list. The list's refresh and
 * load-more listeners ask the loader for pages. The loader answers through onRefreshed, which
 * replaces or appends adapter items and resets the list's refresh state. The adapter takes the
 * host ActChooseMusic's musicId and musicPlayer, so the cast in initViews needs that activity as
 * host.
 */
package com.jalrodex.kdz.ui.music.list;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseFragment;
import com.jalrodex.kdz.model.MMusic;
import com.jalrodex.kdz.ui.music.ActChooseMusic;
import com.jalrodex.kdz.ui.music.MusicContract;
import com.jalrodex.kdz.ui.music.MusicDetailAdapter;
import com.jalrodex.kdz.ui.music.MusicRecyclerView;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.draglib.Callback;
import com.quaneto.ui.custom.draglib.Mode;
import com.quaneto.ui.custom.draglib.ModeListener;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

import java.util.List;
import java.util.Objects;

public class FragMusicList extends BaseFragment implements MusicContract.MusicRefreshCallback {
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;
    @BindView(R.id.ll_no_network)
    LinearLayout llNoNetwork;
    @BindView(R.id.rv_music)
    MusicRecyclerView rvMusic;

    /**
     * The first load-more callback is treated as an initial load, which resets the loader to page
     * 1; every later load-more continues from the loader's current page.
     */
    private boolean firstLoad = true;

    private MusicDetailAdapter adapter;

    private ActChooseMusic activity;
    private MusicListLoader loader;

    /**
     * The id is stored under "id", the key initViews reads back; without it Objects.requireNonNull
     * throws when the views are set up.
     */
    public static FragMusicList newInstance(String id) {
        FragMusicList fragment = new FragMusicList();
        fragment.putArgument("id", id);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_music_list;
    }

    public void onCleared() {
        // The adapter exists only after initList has run, so an earlier call does nothing.
        if (adapter != null)
            adapter.playFirstSelected();
    }

    @Override
    protected void onPreAttach(Context context) {
        super.onPreAttach(context);
        addFlags(4);
    }

    @Override
    protected void initViews(View root, Bundle state) {
        super.initViews(root, state);
        activity = (ActChooseMusic) getHostActivity();
        // The loader must exist before initList, because the listeners registered there call it.
        loader = new MusicListLoader(this, Objects.requireNonNull(getSerializableArgument("id")));
        initList();
    }

    @Override
    public UiHost getUiHost() {
        return this;
    }

    @OnClick(R.id.tv_refresh)
    void refresh() {
        loader.loadPage(true);
    }

    private void initList() {
        adapter = new MusicDetailAdapter(this, activity.musicId, activity.musicPlayer);

        rvMusic.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvMusic.setAdapter(adapter);

        // llNoNetwork is detached from the root layout and handed to the wrapper as its state
        // view, so from here on only setStateVisible in onRefreshed decides whether it shows.
        clRoot.removeView(llNoNetwork);
        ((RecyclerViewWrapper) rvMusic.getOriginView()).setStateView(llNoNetwork);

        // Seeds the result size before any page arrives; onRefreshed replaces it with the size of
        // each page received.
        rvMusic.setResultSize(20);
        rvMusic.setOnRefreshListener(new ModeListener<RecyclerViewWrapper>() {
            @Override
            public void onModeChanged(RecyclerViewWrapper wrapper, Mode mode) {
                loader.loadPage(true);
            }
        });
        rvMusic.setOnLoadListener(new Callback<RecyclerViewWrapper>() {
            @Override
            public void call(RecyclerViewWrapper recyclerViewWrapper) {
                // The first call passes true, then the flag flips, so the second and later calls
                // pass false and fetch the next page.
                loader.loadPage(firstLoad);
                firstLoad = false;
            }
        });
    }

    @Override
    public void onRefreshed(boolean fromInitOrRefresh, boolean requireQuit, List<MMusic> result) {
        // MusicListLoader passes false for requireQuit in all three of its calls, so responses
        // from it always take the else branch.
        if (fromInitOrRefresh && requireQuit) {
            adapter.setItems(result);
            ((RecyclerViewWrapper) rvMusic.getOriginView()).setStateVisible(true);
            rvMusic.resetIfPreRefresh();
        } else {
            if (fromInitOrRefresh)
                adapter.setItems(result);
            else
                adapter.appendItems(result);
            ((RecyclerViewWrapper) rvMusic.getOriginView()).setStateVisible(false);
            // A full page of 20 items sets 20, while an empty page from an error or failed request
            // sets 0.
            rvMusic.setResultSize(result.size());
        }
        // Runs after every response, including the empty list sent on failure, so the refresh
        // indicator is always stopped.
        rvMusic.resetDefault();
        rvMusic.stopRefreshing();
    }
}
