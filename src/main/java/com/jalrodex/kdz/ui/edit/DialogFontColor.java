/*
 * Shows a dialog page listing font colors fetched from the server, which the user can drag or
 * fling vertically to close. Every touch on the root layout goes first to a MotionTracker, whose
 * latest state is kept in motionState. It then goes to a TouchDispatcher that calls back into
 * TranslateListener, which moves the view only while that state is a vertical move. Colors are
 * requested when the content is ready and again on each show until one load succeeds.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.google.gson.Gson;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseHostPage;
import com.jalrodex.kdz.model.MColor;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.ui.music.clip.TouchConstraintLayout;
import com.quaneto.tools.motion.GestureAdapter;
import com.quaneto.tools.motion.MotionState;
import com.quaneto.tools.motion.MotionTracker;
import com.quaneto.tools.motion.TouchDispatcher;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFontColor extends BaseHostPage {
    @BindView(R.id.cl_root)
    TouchConstraintLayout clRoot;
    @BindView(R.id.rv_style)
    RecyclerViewWrapper rvColors;

    private FontColorAdapter colorAdapter;
    private MotionTracker gestureDetector;
    private boolean dataLoaded;
    private TouchDispatcher flingDetector;
    /**
     * Set when a fling has already handled the release, so onTouchEnd skips its own snap-back and
     * dismiss check.
     */
    private boolean flingDismiss;
    /**
     * Latest tracker state, written by the root's intercept hook and read by TranslateListener.
     */
    private MotionState motionState;

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        rvColors.setOverScrollMode(View.OVER_SCROLL_NEVER);
        colorAdapter = new FontColorAdapter(host);
        rvColors.setAdapter(colorAdapter);
        gestureDetector = new MotionTracker(getContext());
        TranslateListener translateListener = new TranslateListener();
        flingDetector = new TouchDispatcher(getContext(), translateListener);
        flingDetector.setTransformCallback(translateListener);
        flingDetector.setTouchListener(translateListener);

        clRoot.addDispatchListener(new TouchConstraintLayout.DispatchTouchListener() {
            @Override
            public boolean intercept(MotionEvent event) {
                gestureDetector.updateState(event);
                motionState = gestureDetector.getState();

                flingDetector.dispatchTouch(event, false);
                // Returns false while the tracker reports an up or down move, and true otherwise.
                return (motionState != MotionState.MOVE_U && motionState != MotionState.MOVE_D);
            }
        });
        createDialog();
    }

    @Override
    protected void notifyShow() {
        createDialog();
        super.notifyShow();
    }

    private void createDialog() {
        // dataLoaded turns true only after a status-1 response parses fully. A failed request or a
        // bad payload leaves it false, so the next notifyShow requests again.
        if (!dataLoaded) {
            Api.requestFontColors(host.getHostActivity(), new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        JSONObject object = new JSONObject(response.get());
                        int code = object.getInt("status");
                        if (code != 1) {
                            // error
                            log.debug("数据解析错误");
                            return;
                        }
                        JSONArray array = object.getJSONArray("list");
                        List<MColor> colors = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject colorObject = array.getJSONObject(i);
                            // Each list entry is turned back into a JSON string and mapped onto
                            // MColor by Gson.
                            MColor color = new Gson().fromJson(colorObject.toString(), MColor.class);
                            colors.add(color);
                        }
                        dataLoaded = true;
                        colorAdapter.setItems(colors);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {

                }
            });
        }
    }

    protected DialogFontColor() {
        super(null);
    }

    private class TranslateListener extends GestureAdapter {
        @Override
        public void translate(float dx, float dy) {
            if (motionState == MotionState.MOVE_U || motionState == MotionState.MOVE_D) {
                // The new translation is applied only if it stays between 0 and the measured
                // height. With a height of 1000, a translation of 990 and a dy of 20, the target
                // 1010 is rejected and the view stays at 990.
                float y = getDecorView().getTranslationY() + dy;
                if (y >= 0 && y <= getDecorView().getMeasuredHeight()) {
                    getDecorView().setTranslationY(y);
                }
            }
        }

        @Override
        public boolean onTouchStart(MotionEvent event) {
            flingDismiss = false;
            return super.onTouchStart(event);
        }

        /**
         * A downward fling faster than 3000 dismisses the dialog and resets the translation. An
         * upward fling faster than -3000 only snaps the view back to 0.
         */
        @Override
        public boolean onFling(MotionEvent e, MotionEvent e2, float velocityX, float velocityY) {
            // 向下飞
            if (velocityY > 3000) {
                flingDismiss = true;
                dismiss();
                getDecorView().setTranslationY(0);
            } else if (velocityY < -3000) {
                flingDismiss = true;
                getDecorView().setTranslationY(0);
            }
            return super.onFling(e, e2, velocityX, velocityY);
        }

        @Override
        public boolean onTouchEnd(MotionEvent event) {
            if (!flingDismiss) {
                // The release dismisses once the view has moved past 40% of its height; 450 of
                // 1000 gives 0.45. In every case the view then returns to 0.
                float progress = getDecorView().getTranslationY() * 1.0f / getDecorView().getMeasuredHeight();
                if (progress > .4f) {
                    dismiss();
                }
                getDecorView().setTranslationY(0);
            }
            return super.onTouchEnd(event);
        }
    }
}
