/*
 * A swipe-dismissable sheet that lists text styles for the preview. obtain returns the instance
 * the host already holds under the class's simple name, or builds a new one. onContentReady sets
 * up the adapter and touch handling, and each show fetches the style list from the server until
 * one fetch succeeds. A tapped style goes through the adapter to the callback given at
 * construction. Vertical drags move the decor view, and a fast downward fling or a release past
 * 40% of its height dismisses the sheet.
 */
package com.jalrodex.kdz.ui.preview;

import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.google.gson.Gson;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseHostPage;
import com.jalrodex.kdz.model.MStyle;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.ui.music.clip.TouchConstraintLayout;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.motion.GestureAdapter;
import com.quaneto.tools.motion.MotionState;
import com.quaneto.tools.motion.MotionTracker;
import com.quaneto.tools.motion.TouchDispatcher;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogStyle extends BaseHostPage {
    @BindView(R.id.cl_root)
    TouchConstraintLayout clRoot;
    @BindView(R.id.rv_style)
    RecyclerViewWrapper rvStyle;

    /**
     * Fixed at construction; obtain does not replace it when it reuses an existing instance.
     */
    private DataCallback<MStyle> callback;
    private PreviewStyleAdapter styleAdapter;
    private MotionTracker touchTracker;
    private TouchDispatcher gestureDetector;
    private MotionState motionState;
    /**
     * Set when a fling has already handled the gesture, so onTouchEnd skips its own snap-back and
     * dismiss check.
     */
    private boolean flung;
    /*判断style是否加载*/
    private boolean styleLoaded = false;

    private DialogStyle(UiHost host, DataCallback<MStyle> callback) {
        super(host, DialogStyle.class.getSimpleName());
        this.callback = callback;

        configure(false, true, true, 0, R.style.PopAnim);
        setAnimation(R.layout.dialog_style);
    }

    /**
     * The lookup key is the same name passed to the super constructor, so a sheet built here is
     * found on later calls.
     */
    public static DialogStyle obtain(UiHost host, DataCallback<MStyle> callback) {

        DialogStyle style = (DialogStyle) host.create((Object) DialogStyle.class.getSimpleName());

        if (style == null) {
            style = new DialogStyle(host, callback);
        }

        return style;
    }

    /**
     * Skipped once a fetch has succeeded. A failed request, or a status other than 1, leaves
     * styleLoaded false, so the next show tries again.
     */
    private void createDialog() {
        if (!styleLoaded)
            Api.requestFontFormats(host.getHostActivity(), new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        JSONObject object = new JSONObject(response.get());
                        if (object.getInt("status") != 1) {
                            log.debug("风格数据解析错误");
                            return;
                        }
                        JSONArray array = object.getJSONArray("list");
                        List<MStyle> list = new ArrayList<>();
                        // Each entry of "list" is deserialized to MStyle with Gson.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject styleJson = array.getJSONObject(i);
                            list.add(new Gson().fromJson(styleJson.toString(), MStyle.class));
                        }
                        styleLoaded = true;
                        // The default preset stays first, and checked; a second answer replaces the first.
                        list.add(0, MStyle.DEFAULT_STYLE);
                        styleAdapter.setItems(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {

                }
            });
    }

    @Override
    protected void onContentReady(View rootView) {
        super.onContentReady(rootView);
        rvStyle.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Adapter clicks are forwarded to the callback when one was given.
        styleAdapter = new PreviewStyleAdapter(host, new DataCallback<MStyle>() {
            @Override
            public void onComplete(MStyle style) {
                if (callback != null)
                    callback.onComplete(style);

            }
        });
        rvStyle.setAdapter(styleAdapter);

        touchTracker = new MotionTracker(getContext());
        final SwipeGestureListener gestureListener = new SwipeGestureListener();
        gestureDetector = new TouchDispatcher(getContext(), gestureListener);
        gestureDetector.setTransformCallback(gestureListener);
        gestureDetector.setTouchListener(gestureListener);
        // Every event updates the motion tracker and feeds the gesture dispatcher. The listener
        // returns false only while the tracker reports an upward or downward move.
        clRoot.addDispatchListener(new TouchConstraintLayout.DispatchTouchListener() {
            @Override
            public boolean intercept(MotionEvent event) {
                touchTracker.updateState(event);
                motionState = touchTracker.getState();
                gestureDetector.dispatchTouch(event, false);
                return motionState != MotionState.MOVE_U && motionState != MotionState.MOVE_D;
            }
        });

        // The list is fetched both when content is first ready and on every show; after one
        // success, later calls do nothing.
        createDialog();

    }

    @Override
    protected void notifyShow() {
        createDialog();
        super.notifyShow();
    }

    /**
     * Redraws the current items without fetching again, as dispatchUserState does after a user
     * state change.
     */
    public void refreshStyles() {
        if (styleAdapter != null) {
            styleAdapter.notifyDataSetChanged();
        }
    }

    private class SwipeGestureListener extends GestureAdapter {
        @Override
        public void translate(float dx, float dy) {
            // Moves only during vertical drags. A step that would take the translation below 0 or
            // past the measured height is dropped; for example, with height 800, a translation of
            // 790 plus dy 20 gives 810, which is ignored.
            if (motionState == MotionState.MOVE_U || motionState == MotionState.MOVE_D) {

                float loseY = getDecorView().getTranslationY() + dy;

                if (loseY < 0 || loseY > getDecorView().getMeasuredHeight()) {
                    return;
                }

                getDecorView().setTranslationY(loseY);
            }
        }

        @Override
        public boolean onTouchStart(MotionEvent e) {
            flung = false;
            return super.onTouchStart(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A downward fling faster than 3000 dismisses the sheet, and a fast upward fling snaps
            // it back. Slower flings leave flung false, so the release is handled in onTouchEnd.
            if (velocityY > 3000f) {
                flung = true;
                dismiss();
                getDecorView().setTranslationY(0);
            } else if (velocityY < -3000f) {
                flung = true;
                getDecorView().setTranslationY(0);
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onTouchEnd(MotionEvent e) {
            if (!flung) {
                // Translation as a fraction of height: 400 of 800 gives 0.5, which is above 0.4,
                // so the sheet dismisses. The translation is reset to 0 either way.
                float percent = getDecorView().getTranslationY() * 1f / getDecorView().getMeasuredHeight();
                if (percent > 0.4f) {
                    dismiss();
                }
                getDecorView().setTranslationY(0);
            }
            return super.onTouchEnd(e);
        }

    }
}
