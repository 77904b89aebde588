/*
 * Home screen that records a voice clip, sends it for speech recognition and opens ActPreview with
 * the result. record routes a tap on the record button by its drawable level: the start level
 * checks login, canProceed and the RecordAudio permission before resumeAll starts the recorder and
 * shows the recording UI, and the stop level goes to clearExitPending. A 60-second timer animator
 * started with each recording updates the clock and, at its end, also calls clearExitPending,
 * which stops the recorder past 3000 ms so uploadRecording can run. restoreIdleUi undoes all of
 * this on back press while recording, on dispatchPauseHandlers and after failed recognition.
 */
package com.jalrodex.kdz.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.dialog.DialogLogin;
import com.jalrodex.kdz.ui.dialog.DialogRecognize;
import com.jalrodex.kdz.ui.history.ActEditHistory;
import com.jalrodex.kdz.ui.main.wave.Mp3WaveRecorder;
import com.jalrodex.kdz.ui.popularise.ActIncome;
import com.jalrodex.kdz.ui.preview.ActPreview;
import com.jalrodex.kdz.ui.recognize.XunfeiRecognizer;
import com.jalrodex.kdz.ui.user.ActUser;
import com.jalrodex.kdz.ui.video.select.ActSelectVideo;
import com.jalrodex.kdz.util.AccountKit;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.annotation.ScreenSize;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.data.PairCallback;
import com.quaneto.tools.data.TripleCallback;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.tools.workspace.FileWorkspace;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.ComponentBase;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.content.LocalPermissionManager;
import com.quaneto.ui.custom.dialog.DialogChain;
import com.quaneto.ui.custom.dialog.MessageDialog;

import java.io.File;

import third.asr.xunfei.RecognizeResult;

@ScreenSize(width = R.anim.fake_anim, height = R.anim.fake_anim)
public class ActMain extends BaseActivity {
    @BindView(R.id.civ_record)
    ImageView civRecord;
    @BindView(R.id.fl_wave_view)
    FrameLayout flWaveView;
    @BindView(R.id.iv_import_video)
    ImageView ivImportVideo;
    @BindView(R.id.iv_my_income)
    ImageView ivMyIncome;
    @BindView(R.id.iv_person_info)
    ImageView ivPersonInfo;
    @BindView(R.id.iv_help_info)
    ImageView ivHelpInfo;
    @BindView(R.id.iv_record_history)
    ImageView ivRecordHistory;
    @BindView(R.id.iv_import_video_tip)
    ImageView ivHomeVideoTip;
    @BindView(R.id.iv_home_tips)
    ImageView ivHomeTips;
    @BindView(R.id.iv_home_sound_wave)
    ImageView ivHomeSoundWave;
    @BindView(R.id.tv_record_tip)
    TextView tvRecordTip;
    @BindView(R.id.tv_timer)
    TextView tvTimer;
    @BindView(R.id.mp3WaveRecorder)
    Mp3WaveRecorder recorder;

    private DialogRecognize recognizeDialog;
    private XunfeiRecognizer recognizer;
    private FileWorkspace cacheStorage;
    /**
     * Absolute path of recognize/record.mp3 in the cache workspace, set once in initData. Every
     * recording is written here, and the same path is read back for recognition and passed to
     * ActPreview.
     */
    private String recordPath;
    /**
     * Current recording timer. startTimer replaces it after cancelling the previous one, and it
     * stays null until the first recording starts.
     */
    private ValueAnimator timerAnimator;
    private DialogLogin loginDialog;

    private void requestStoragePermission() {
        LocalPermissionManager.requestPermissions(this,
                new LocalPermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted(LocalPermissionManager.Permission... permissions) {
                        LocalPermissionManager.hasPermissions(getContext(), LocalPermissionManager.Permission.StorageWrite);
                    }

                    @Override
                    public void onDenied(LocalPermissionManager.Permission... permissions) {
                        boolean forbid = permissions[0].forbid;
                    }
                }, LocalPermissionManager.Permission.StorageWrite);
    }

    /**
     * Gets RecordAudio before recording. resumeAll runs right away when requestPermissions returns
     * true, or later from onGranted once hasPermissions confirms the grant. On a denial flagged
     * forbid, a message dialog is shown whose onShow opens the app's system settings page.
     */
    private void dispatchPause() {
        boolean hasPermissions = LocalPermissionManager.requestPermissions(this, new LocalPermissionManager.PermissionCallback() {
            @Override
            public void onGranted(LocalPermissionManager.Permission... permissions) {
                if (LocalPermissionManager.hasPermissions(getContext(), LocalPermissionManager.Permission.RecordAudio)) {
                    resumeAll();
                }
            }

            @Override
            public void onDenied(LocalPermissionManager.Permission... permissions) {
                // Reads the first entry, so the denied list must hold at least one permission;
                // only RecordAudio is requested here.
                boolean forbid = permissions[0].forbid;
                if (forbid) {
                    MessageDialog.create(asActivity(), "打开权限", "设置", "取消")
                            .setListener(new DialogChain(null) {
                                @Override
                                public void onShow(BaseDialog dialog) {
                                    super.onShow(dialog);
                                    SystemUtils.openAppSettings(getContext());
                                }
                            }).show();
                }
            }
        }, LocalPermissionManager.Permission.RecordAudio);
        if (hasPermissions) {
            resumeAll();
        }
    }

    /**
     * Switches to the recording UI: wave view on, recorder started, button moved to the stop level
     * and the eight home icons hidden, with the timer and the 3-60 s tip shown. restoreIdleUi
     * reverses each of these steps.
     */
    private void resumeAll() {
        try {
            logEvent("home_StartRecording", "在主页点击录音按钮开始录音", null);//主页面点击开始录音次数
            flWaveView.setVisibility(View.VISIBLE);
            recorder.start();
            // Sets the stop level so that the next tap on the button reaches clearExitPending in
            // record.
            civRecord.setImageLevel(getIntegerRes(R.integer.level_record_stop));

            ivHelpInfo.setVisibility(View.GONE);
            ivMyIncome.setVisibility(View.GONE);
            ivPersonInfo.setVisibility(View.GONE);
            ivImportVideo.setVisibility(View.GONE);
            ivHomeVideoTip.setVisibility(View.GONE);
            ivRecordHistory.setVisibility(View.GONE);
            ivHomeTips.setVisibility(View.GONE);
            ivHomeSoundWave.setVisibility(View.GONE);
            //录音计时
            tvTimer.setVisibility(View.VISIBLE);
            //录音3-60s
            tvRecordTip.setVisibility(View.VISIBLE);
        } catch (Exception e)

        {
            // Any exception skips the remaining steps, so a failing recorder.start leaves the wave
            // view shown while the home icons stay visible.
            e.printStackTrace();
        }
    }

    private int getIntegerRes(int resId) {
        return getContext().getResources().getInteger(resId);
    }

    /**
     * Builds the recognition pieces and wires the recorder before any tap can start it: the output
     * path comes first, then the start, finish and error listener that toggles keep-screen-on and
     * drives the timer.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        recognizeDialog = new DialogRecognize(this);
        recognizeDialog.showHint("识别中...");
        recognizer = new XunfeiRecognizer(this);
        cacheStorage = WorkspaceRegistry.get(CacheDirectories.class);
        recordPath = cacheStorage.getFile("recognize", "record.mp3").getAbsolutePath();
        recorder.setOutputFile(recordPath);
        recorder.setOnRecordListener(new Mp3WaveRecorder.OnRecordListener() {
            @Override
            public void onRecordStart() {
                // keep the screen awake while recording
                getDecorView().setKeepScreenOn(true);
                // The timer reports (text, false) on each frame and ("", true) once at the 60 s
                // limit.
                startTimer(new PairCallback<String, Boolean>() {
                    @Override
                    public void accept(String s, Boolean b) {
                        // Only writes the text when it is non-empty and differs from what is
                        // shown, so the limit call with an empty string leaves the clock as it
                        // was.
                        if (!TextUtils.isEmpty(s) &&
                                !s.equals(tvTimer.getText().toString())) {
                            tvTimer.setText(s);
                        }
                        if (b) {
                            // At the limit the recording is ended through clearExitPending only if
                            // the recorder reports at least 3000 ms. clearExitPending itself
                            // applies a stricter more-than-3000 check on getRecordingDuration.
                            if (recorder.getDuration() >= 3000) {
                                clearExitPending();
                            }
                        }
                    }
                });
            }

            @Override
            public void onRecordFinish(File file) {
                getDecorView().setKeepScreenOn(false);
            }

            @Override
            public void onRecordError(Throwable error) {
                getDecorView().setKeepScreenOn(false);
                logger.errorWithStack(error);
                showToast("录音失败");
            }
        });
        requestStoragePermission();

        AccountKit.requireVip(this, false, null);
        AccountKit.refreshUser(this);

        // Shown by record and selectVideo when NativeUser reports no login; its completion
        // callback does nothing here.
        loginDialog = new DialogLogin(this, new DataCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {

            }
        });

        // Back-key hook: while recording, back discards the take through restoreIdleUi and
        // consumes the event; otherwise the key goes to the default handling.
        addFragment(new ComponentBase() {
            @Override
            public boolean onKeyDown2(int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    if (recorder.isRecording()) {
                        restoreIdleUi();
                        return true;
                    }
                }
                return super.onKeyDown2(keyCode, event);
            }
        });
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        applyColors(new int[]{
                128
        });
        setColors(new int[]{getResources().getColor(R.color.app_major_color)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_main;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
    }

    /**
     * Tap handler bound to the record button. Without a login, only the login dialog opens. With
     * one, the drawable level picks the action: the start level runs canProceed and then
     * dispatchPause, the stop level ends the take via clearExitPending, and the recognizing level
     * resets through restoreIdleUi. Any other level does nothing.
     */
    @OnClick(R.id.civ_record)
    void record(View v) {
        if(!NativeUser.getInstance().isLogin()){
            loginDialog.show();
            return;
        }

        ImageView img = (ImageView) v;
        int level = img.getDrawable().getLevel();
        if (getIntegerRes(R.integer.level_record_start) == level) {
            if (canProceed()) {
                dispatchPause();
            }
        } else if (getIntegerRes(R.integer.level_record_stop) == level) {
            clearExitPending();
        } else if (getIntegerRes(R.integer.level_record_recognizing) == level) {
            restoreIdleUi();
        }
    }

    /**
     * Ends a take based on the length from getRecordingDuration. Example: 2500 ms shows the
     * too-short toast and leaves the recorder running; exactly 3000 ms falls through to a plain
     * return with no effect; 3001 ms stops the recorder, whose success callback uploads the file.
     */
    private void clearExitPending() {
        int duration = recorder.getRecordingDuration();
        if (duration > 3000) {
            recorder.stop(new DataCallback<Boolean>() {
                @Override
                public void onComplete(Boolean b) {
                    if (b) {
                        uploadRecording();
                    }
                }
            });
            // Disables the button while the stop and upload run; restoreIdleUi is what makes it
            // clickable again.
            civRecord.setClickable(false);
            cancelTimer();
            logEvent("home_StartRecording_stop", "在主页点击录音按钮开始录音，并在3-60时点录音按钮停止录音，并开始上传，分析用户录音习惯", null);
        } else if (duration < 3000) {
            showToast("录得太短啦");
            logEvent("record_failed_TimeNotEnough", "用户点击录制结束时，因时长不够导致返回主页", null);
        } else {
            return;
        }
    }

    /**
     * Returns to the home state: button back to the start level, recorder stopped with no
     * completion callback so nothing is uploaded, timer cancelled, button clickable, wave view
     * hidden, home icons restored and the recognition dialog dismissed.
     */
    private void restoreIdleUi() {
        civRecord.setImageLevel(getIntegerRes(R.integer.level_record_start));
        recorder.stop(null);
        cancelTimer();
        civRecord.setClickable(true);
        flWaveView.setVisibility(View.INVISIBLE);

        ivHelpInfo.setVisibility(View.VISIBLE);
        ivMyIncome.setVisibility(View.VISIBLE);
        ivPersonInfo.setVisibility(View.VISIBLE);
        ivImportVideo.setVisibility(View.VISIBLE);
        ivHomeVideoTip.setVisibility(View.VISIBLE);
        ivRecordHistory.setVisibility(View.VISIBLE);
        ivHomeTips.setVisibility(View.VISIBLE);
        ivHomeSoundWave.setVisibility(View.VISIBLE);
        recognizeDialog.dismiss();
        tvTimer.setVisibility(View.GONE);
        tvRecordTip.setVisibility(View.GONE);
    }

    /**
     * Sends the recorded file to the recognizer and reacts to its callbacks of (progress, result,
     * hint). With no result, progress exactly 1 plus a hint shows that hint, any other progress of
     * 0 or more shows the waiting text, and a negative progress counts as failure. A non-empty
     * result opens ActPreview. An empty result or a null recordPath counts as failure, which
     * dismisses the dialog, shows a toast and posts restoreIdleUi.
     */
    private void uploadRecording() {
        recognizeDialog.show();
        recognizeDialog.showHint("音频上传中");
        logEvent("home_StartRecording_Upload", "在主页点击录音按钮开始录音，所有提交语音识别的次数", null);
        if (null != recordPath) {
            recognizer.recognize(new File(recordPath), recorder.getDuration(), new TripleCallback<Float, RecognizeResult, String>() {
                @Override
                public void onValued(Float aFloat, RecognizeResult recognizeResult, String hint) {
                    if (null == recognizeResult) {
                        // The Float progress is unboxed for these comparisons, so a null progress
                        // with a null result would throw.
                        if (aFloat == 1 && !TextUtils.isEmpty(hint)) {
                            recognizeDialog.showHint(hint);
                        } else {
                            if (aFloat >= 0) {
                                recognizeDialog.showHint("正在识别你的声音，请稍等！");
                            } else {
                                recognizeDialog.dismiss();
                                showToast("没有识别到有效内容");
                                post(() -> {
                                    restoreIdleUi();
                                });
                            }
                        }
                    } else {
                        if (!recognizeResult.isEmpty()) {
                            SystemUtils.isDebuggable();
                            Intent intent = new Intent(getContext(), ActPreview.class);
                            // The preview receives the file's metadata duration, the file path
                            // under the key id and the recognition result under entity.
                            intent.putExtra("duration", MediaMetadataUtils.getDuration(recordPath));
                            intent.putExtra("id", recordPath);
                            intent.putExtra("entity", recognizeResult);
                            startIntent(intent, 0, null);
                            // This success path does not call restoreIdleUi; the button stays
                            // disabled until a reset comes from dispatchPauseHandlers or another
                            // restoreIdleUi caller.
                            recognizeDialog.dismiss();
                        } else {
                            recognizeDialog.dismiss();
                            showToast("没有识别到有效内容");
                            post(() -> {
                                restoreIdleUi();
                            });
                        }
                    }
                }
            });
        } else {
            recognizeDialog.dismiss();
            showToast("没有识别到有效内容");
            post(() -> {
                restoreIdleUi();
            });
        }
    }

    /**
     * After the base pause handling, any take in progress is discarded and the home UI restored.
     */
    @Override
    protected void dispatchPauseHandlers() {
        super.dispatchPauseHandlers();
        restoreIdleUi();
    }

    /**
     * Counts up to one minute with a linear animator from 0 to 60000 over 60000 ms, so its value
     * tracks elapsed milliseconds, e.g. 12000 after 12 s. Each frame passes the play time
     * formatted by TimeUtils.formatSeconds as (text, false); the end listener adds ("", true) only
     * at the limit.
     */
    private void startTimer(PairCallback<String, Boolean> callback) {
        cancelTimer();
        timerAnimator = ValueAnimator.ofInt(0, 60000);
        timerAnimator.setInterpolator(new LinearInterpolator());
        timerAnimator.setDuration(60000L);
        timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int time = (int) valueAnimator.getAnimatedValue();
                String timeStr = TimeUtils.formatSeconds(timerAnimator.getCurrentPlayTime(), 1, true);
                callback.accept(timeStr, false);
            }
        });
        timerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also fires after cancel(). Requiring the animated value to have
                // reached 60000 keeps a cancelled timer from reporting the limit (the play time
                // reads 0 once the animator has ended).
                if ((int) timerAnimator.getAnimatedValue() >= 60000) callback.accept("", true);
            }
        });
        timerAnimator.start();
    }

    /**
     * Cancels only a running animator, so it has no effect before the first recording or after the
     * timer has ended.
     */
    public void cancelTimer() {
        if (null != timerAnimator && timerAnimator.isRunning()) {
            timerAnimator.cancel();
        }
    }

    /**
     * Routes the five home icons by view id. Import video, income and history need a login and
     * otherwise show the login dialog. Person info opens ActUser, and help opens the tutorial page
     * at Api.baseUrl plus /help; neither checks the login.
     */
    @OnClick({R.id.iv_import_video, R.id.iv_my_income, R.id.iv_person_info, R.id.iv_help_info, R.id.iv_record_history})
    void selectVideo(View v) {
        Class<? extends BaseActivity> cls = null;
        if (R.id.iv_import_video != v.getId()) {
            if (R.id.iv_my_income == v.getId()) {
                if (!NativeUser.getInstance().isLogin()) {
                    loginDialog.show();
                } else {
                    cls = ActIncome.class;
                    startActivityOf(cls, 0, null);
                }
            } else if (R.id.iv_record_history == v.getId()) {
                if(NativeUser.getInstance().isLogin()){
                    cls = ActEditHistory.class;
                    startActivityOf(cls, 0, null);
                }else{
                    loginDialog.show();
                }
            } else if (R.id.iv_person_info == v.getId()) {
                cls = ActUser.class;
                startActivityOf(cls, 0, null);
            } else if (R.id.iv_help_info == v.getId()) {
                AccountKit.openWeb(this, "使用教程", Api.baseUrl + "/help");
            }
        } else {
            if (!NativeUser.getInstance().isLogin()) {
                loginDialog.show();
            } else {
                startActivityOf(ActSelectVideo.class, 2, null);
            }
        }
    }

    @Override
    public int getInstanceId() {
        return 1048576;
    }
}
