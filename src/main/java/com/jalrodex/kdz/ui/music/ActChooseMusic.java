/*
 * Shows a tabbed music library whose tabs come from a category request, lets the user preview
 * tracks, and returns the chosen result to the caller. initAndLoad reads the "id" extra and
 * finishes at once if it is not positive. initData then calls applyTheme, which builds the looping
 * player, the title bar callback and the pager, and fires the category request. If categories are
 * still missing on resume, a repeating timer retries the request while the network is up, and
 * pausing cancels that timer. The search screen is opened with request code 1, and an OK result
 * from it is passed straight back before this screen finishes.
 */
package com.jalrodex.kdz.ui.music;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.model.MMusicCategory;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.ui.music.list.FragMusicList;
import com.jalrodex.kdz.ui.music.search.ActSearchMusic;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.annotation.ScreenSize;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.timer.RepeatTimer;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.bar.TitleBar;
import com.quaneto.ui.custom.pager.PagerSlidingTabStrip;
import com.quaneto.ui.custom.player.buffering.PlayerListener;
import com.quaneto.ui.custom.player.buffering.VideoPlayer;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ScreenSize(width = R.anim.ui_bottom_in, height = R.anim.ui_bottom_out)
public class ActChooseMusic extends BaseActivity {
    /**
     * Set only after the category response has status 1 and its list parses. dispatchResume and
     * the timer read it to decide whether another request is needed.
     */
    private boolean categoriesLoaded;
    private final int mode = 1;
    /**
     * Read from the "id" extra and forwarded unchanged to the search screen.
     */
    public long musicId;
    private MusicPagerAdapter pagerAdapter;
    /**
     * Null until the first resumeAll. It is cancelled on pause and by its own tick once polling
     * should end.
     */
    private RepeatTimer pollTask;

    @BindView(R.id.tab_category)
    PagerSlidingTabStrip tabCategory;

    @BindView(R.id.title_bar)
    AppTitleBar titleBar;

    /**
     * Created in applyTheme and released in canFinish.
     */
    public VideoPlayer musicPlayer;

    @BindView(R.id.vp_music)
    ViewPager vpMusic;

    /**
     * Uses titleBar, vpMusic and tabCategory, so it must run after those views are bound; initData
     * calls it.
     */
    private void applyTheme() {
        musicPlayer = new VideoPlayer(this, getHandler());
        musicPlayer.setRendererEnabled(false, true, false);
        musicPlayer.setLoopPlayback(true);
        // Starting inside onPrepared means playback begins as soon as preparation completes, with
        // no separate play call.
        musicPlayer.setPrimaryListener(new PlayerListener() {

            @Override
            public void onPrepared() {
                super.onPrepared();
                musicPlayer.start();
            }

            @Override
            public void onPlaybackStarted() {
                super.onPlaybackStarted();
                // The cast assumes every pager page is a FragMusicList. The page currently shown
                // is notified when audio starts.
                FragMusicList mFragMusicListNew = (FragMusicList) pagerAdapter.getItem(vpMusic.getCurrentItem());
                mFragMusicListNew.onCleared();
            }
        });

        // 标题栏
        titleBar.setCallback(new TitleBar.TitleBarCallback() {
            @Override
            public boolean onBackPressed3() {
                logEvent("music_library_back", "点击音乐库左上角返回按钮", null);
                return super.onBackPressed3();
            }
        });

        // 分类列表
        pagerAdapter = new MusicPagerAdapter(this);
        // This fixed first tab exists before any response arrives; fetched categories are appended
        // after it.
        pagerAdapter.addItem("推荐", "intro");
        vpMusic.setAdapter(pagerAdapter);
        vpMusic.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tabCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tabCategory.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        tabCategory.setViewPager(vpMusic);

        // This is the first category request; later ones come only from the retry timer.
        dispatchPause();
        vpMusic.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state, so the event is logged whenever the pager
                // starts dragging or settling, and not on idle.
                if (state != 0) {
                    ActChooseMusic.this.logEvent("music_audition_tab", "查看用户在选择音乐页面查看其他音乐分类情况", null);
                }
            }
        });
    }

    @OnClick(R.id.tv_jump_search)
    void clearSearchText() {
        // Request code 1 is the value onActivityResult checks before forwarding the search result.
        startActivityWithParams(ActSearchMusic.class, 1, null, new KeyValuePair[]{new KeyValuePair("id", musicId)});
    }

    /**
     * The response must have status 1 and a "list" array, and each element is parsed with Gson
     * into MMusicCategory. Names and ids are appended in the same order, so index i of both lists
     * describes one tab. A bad status or a parse exception leaves categoriesLoaded false, so a
     * later resume retries. onFailed does nothing, so retries depend on the timer path alone.
     */
    private void dispatchPause() {
        Api.requestMusicCategories(this, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    JSONObject dataRoot = new JSONObject(response.get());
                    if (dataRoot.getInt("status") != 1) {
                        ActChooseMusic.this.logger.debug("音乐分类数据返回错误");
                        return;
                    }

                    JSONArray jsonArray = dataRoot.getJSONArray("list");
                    List<MMusicCategory> categoryList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject categoryJson = jsonArray.getJSONObject(i);
                        categoryList.add(new Gson().fromJson(categoryJson.toString(), MMusicCategory.class));
                    }
                    categoriesLoaded = true;

                    List names = new ArrayList(categoryList.size());
                    List ids = new ArrayList(categoryList.size());
                    for (MMusicCategory cat : categoryList) {
                        names.add(cat.name);
                        ids.add(cat.id);
                    }
                    pagerAdapter.addItems(names, ids);

                } catch (Exception e) {
                    e.printStackTrace();
                    ActChooseMusic.this.logger.debug("音乐分类数据解析错误");
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        });

    }

    @Override
    protected void dispatchPauseHandlers() {
        // Stops the retry timer while paused; dispatchResume starts a new one if categories are
        // still missing.
        if (pollTask != null) {
            pollTask.cancel(false);
        }
        super.dispatchPauseHandlers();
    }

    @Override
    protected void dispatchResume() {
        super.dispatchResume();
        // Polling restarts only until one load succeeds; after that, resumes add nothing.
        if (!categoriesLoaded) {
            resumeAll();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_choose_music;
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        updateFlags(new int[]{131072});
        setColors(new int[]{getResources().getColor(R.color.app_major_color)});
        this.musicId = this.getExtras().getLong("id");
        // A value of 0 or less ends the screen before any data is loaded.
        if(this.musicId <= 0L) {
            this.logger.debug("onPreLoad 无效的视频时长 ==> " + this.musicId);
            finish();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        applyTheme();
    }

    @Override
    protected boolean canFinish(boolean flag) {
        // The null check covers finishing before applyTheme created the player.
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        return super.canFinish(flag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 is forwarded, and the same data intent is passed up
        // so the caller sees the search screen's extras.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Cancelling the old timer first keeps a single poll alive. On each tick: with categories
     * missing and network up, one request is sent and the timer is cancelled; with categories
     * missing and no network, the tick returns and polling continues; with categories present, the
     * timer is cancelled. Example: an offline first tick returns, an online second tick sends the
     * request and stops the timer. If that request then fails, nothing retries until the next
     * dispatchResume.
     */
    private void resumeAll() {
        if (this.pollTask != null) {
            this.pollTask.cancel(false);
        }

        this.pollTask = RepeatTimer.create(0, 2147483647, 1, 5000, new RepeatTimer.Callback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(int pass) {
                if (!categoriesLoaded && SystemUtils.isNetworkAvailable(ActChooseMusic.this)) {
                    dispatchPause();
                } else if (!categoriesLoaded) {
                    return;
                }

                pollTask.cancel(false);
            }
        });
        this.pollTask.start();
    }
}
