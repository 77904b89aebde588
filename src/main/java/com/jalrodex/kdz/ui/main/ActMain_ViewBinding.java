/*
 * ButterKnife binding for ActMain. The constructor looks up each bound view in source by id, casts
 * it to the field type and stores it on the target, and attaches debouncing click listeners that
 * call record or selectVideo. The six clickable views are also kept here so that unbind can detach
 * their listeners. unbind clears every target field and retained view, and a second unbind throws
 * IllegalStateException.
 */
package com.jalrodex.kdz.ui.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.ui.main.wave.Mp3WaveRecorder;

public class ActMain_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets it to null, and that null marks the bindings
     * as already cleared.
     */
    private ActMain target;
    /**
     * Clickable views kept only so that unbind can remove their listeners.
     */
    private View viewCivRecord;
    private View viewImportVideo;
    private View viewMyIncome;
    private View viewPersonInfo;
    private View viewHelpInfo;
    private View viewRecordHistory;

    public ActMain_ViewBinding(final ActMain target, View source) {
        this.target = target;
        // findRequiredView fails if the id is absent from source, with the quoted field and method
        // names used in the error message; castView then checks the type.
        View civRecordView = Utils.findRequiredView(source, R.id.civ_record, "field 'civRecord' and method 'record'");
        target.civRecord = Utils.castView(civRecordView, R.id.civ_record, "field 'civRecord'", ImageView.class);
        viewCivRecord = civRecordView;
        // The debouncing listener drops further clicks until the main thread runs the re-enable it
        // posts after each click, so a quick double tap reaches record only once.
        civRecordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.record(v);
            }
        });
        target.flWaveView = Utils.findRequiredViewAsType(source, R.id.fl_wave_view, "field 'flWaveView'", FrameLayout.class);
        // All five selectVideo views share one handler, which branches on the clicked view's id.
        View importVideoView = Utils.findRequiredView(source, R.id.iv_import_video,
                "field 'ivImportVideo' and method 'selectVideo'");
        target.ivImportVideo = Utils.castView(importVideoView, R.id.iv_import_video, "field 'ivImportVideo'",
                ImageView.class);
        viewImportVideo = importVideoView;
        importVideoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectVideo(v);
            }
        });
        View myIncomeView = Utils.findRequiredView(source, R.id.iv_my_income, "field 'ivMyIncome' and method 'selectVideo'");
        target.ivMyIncome = Utils.castView(myIncomeView, R.id.iv_my_income, "field 'ivMyIncome'", ImageView.class);
        viewMyIncome = myIncomeView;
        myIncomeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectVideo(v);
            }
        });
        View personInfoView = Utils.findRequiredView(source, R.id.iv_person_info,
                "field 'ivPersonInfo' and method 'selectVideo'");
        target.ivPersonInfo = Utils.castView(personInfoView, R.id.iv_person_info, "field 'ivPersonInfo'", ImageView.class);
        viewPersonInfo = personInfoView;
        personInfoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectVideo(v);
            }
        });
        View helpInfoView = Utils.findRequiredView(source, R.id.iv_help_info, "field 'ivHelpInfo' and method 'selectVideo'");
        target.ivHelpInfo = Utils.castView(helpInfoView, R.id.iv_help_info, "field 'ivHelpInfo'", ImageView.class);
        viewHelpInfo = helpInfoView;
        helpInfoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectVideo(v);
            }
        });
        View recordHistoryView = Utils.findRequiredView(source, R.id.iv_record_history,
                "field 'ivRecordHistory' and method 'selectVideo'");
        target.ivRecordHistory = Utils.castView(recordHistoryView, R.id.iv_record_history, "field 'ivRecordHistory'",
                ImageView.class);
        viewRecordHistory = recordHistoryView;
        recordHistoryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectVideo(v);
            }
        });
        // Non-clickable views need only lookup and cast, done in one findRequiredViewAsType call.
        target.ivHomeVideoTip = Utils.findRequiredViewAsType(source, R.id.iv_import_video_tip, "field 'ivHomeVideoTip'",
                ImageView.class);
        target.ivHomeTips = Utils.findRequiredViewAsType(source, R.id.iv_home_tips, "field 'ivHomeTips'", ImageView.class);
        target.ivHomeSoundWave = Utils.findRequiredViewAsType(source, R.id.iv_home_sound_wave, "field 'ivHomeSoundWave'",
                ImageView.class);
        target.tvRecordTip = Utils.findRequiredViewAsType(source, R.id.tv_record_tip, "field 'tvRecordTip'", TextView.class);
        target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tvTimer'", TextView.class);
        target.recorder = Utils.findRequiredViewAsType(source, R.id.mp3WaveRecorder, "field 'recorder'", Mp3WaveRecorder.class);
    }

    /**
     * Marks the binding cleared before anything else, so a second call throws at the null check.
     * It then nulls every bound field and detaches the six listeners, so the views keep no
     * reference to the activity.
     */
    @Override
    public void unbind() {
        ActMain target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.civRecord = null;
        target.flWaveView = null;
        target.ivImportVideo = null;
        target.ivMyIncome = null;
        target.ivPersonInfo = null;
        target.ivHelpInfo = null;
        target.ivRecordHistory = null;
        target.ivHomeVideoTip = null;
        target.ivHomeTips = null;
        target.ivHomeSoundWave = null;
        target.tvRecordTip = null;
        target.tvTimer = null;
        target.recorder = null;
        viewCivRecord.setOnClickListener(null);
        viewCivRecord = null;
        viewImportVideo.setOnClickListener(null);
        viewImportVideo = null;
        viewMyIncome.setOnClickListener(null);
        viewMyIncome = null;
        viewPersonInfo.setOnClickListener(null);
        viewPersonInfo = null;
        viewHelpInfo.setOnClickListener(null);
        viewHelpInfo = null;
        viewRecordHistory.setOnClickListener(null);
        viewRecordHistory = null;
    }
}
