/*
 * Bottom-anchored, full-width page for balancing the original track against the background music
 * and for clearing or replacing that music. User drags on either seek bar become a 0..1 volume
 * that is pushed to the Listener. Taps on the clear and change controls log an analytics event and
 * then call the same Listener. updateMusicState carries state the other way, from the caller into
 * the views, without firing the Listener. Instances come from newInstance, which attaches the
 * listener.
 */
package com.jalrodex.kdz.ui.preview;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseHostPage;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.StringUtils;
import com.quaneto.tools.motion.Throttle;
import com.quaneto.ui.base.UiHost;

public class AudioConfigDialog extends BaseHostPage {
    private SeekBar originSeekBar;
    private SeekBar bgmSeekBar;
    private TextView bgmNameView;
    private ImageView clearBgmView;
    private TextView changeBgmView;
    /**
     * Receives every callback and is dereferenced without a null check, so it has to be set before
     * the user can touch any control.
     */
    private Listener listener;
    private Throttle clickGuard;
    /**
     * Last volumes sent to the Listener, written only by user drags; the parameters of
     * updateMusicState have the same names and shadow these fields, so that method leaves them
     * unchanged.
     */
    private float originVolume;
    private float bgmVolume;

    /**
     * Private so that instances come from newInstance, which sets the listener right after
     * construction.
     */
    private AudioConfigDialog(UiHost host) {
        super(host);
        clickGuard = new Throttle();
        setGravity(Gravity.BOTTOM);
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        configure(true, true, true, 0, R.style.PopAnim);
        setLayoutRes(R.layout.dialog_config_audio, true);
    }

    public static AudioConfigDialog newInstance(UiHost host, Listener listener) {
        AudioConfigDialog audioConfigDialog = new AudioConfigDialog(host);
        audioConfigDialog.listener = listener;
        return audioConfigDialog;
    }

    @Override
    protected void onContentReady(View root) {
        super.onContentReady(root);
        originSeekBar = ((SeekBar) findView(R.id.seek_bar_origin));
        bgmSeekBar = ((SeekBar) findView(R.id.seek_bar_bgm));
        bgmNameView = ((TextView) findView(R.id.tv_bgm_name));
        clearBgmView = (ImageView) findView(R.id.iv_clear_bgm);
        changeBgmView = ((TextView) findView(R.id.tv_change_bgm));
        // The original track starts at full volume, while the music bar below starts at zero and
        // disabled until updateMusicState supplies a music name.
        originSeekBar.setProgress(originSeekBar.getMax());
        originSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressBar, boolean b) {
                // The third argument is true only for changes made by the user, so programmatic
                // setProgress calls skip this branch. Example: progress 55 with max 100 gives 55 *
                // 1f / 100 = 0.55; the 1f forces float division, which would otherwise give 0 for
                // any progress below max.
                if (b) {
                    originVolume = seekBar.getProgress() * 1f / seekBar.getMax();
                    listener.onOriginVolumeChanged(originVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.clearFocus();
            }
        });

        // Same disabled no-music state that the clear button and updateMusicState apply for an
        // empty name, except that the thumb drawable is left unchanged here.
        bgmSeekBar.setProgress(0);
        bgmSeekBar.setClickable(false);
        bgmSeekBar.setEnabled(false);
        bgmSeekBar.setSelected(false);
        bgmSeekBar.setFocusable(false);
        bgmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressBar, boolean b) {
                if (b) {
                    // Same mapping as the original bar; a disabled SeekBar ignores touches, so
                    // this only fires after updateMusicState has enabled the bar with a non-empty
                    // name.
                    bgmVolume = seekBar.getProgress() * 1f / seekBar.getMax();
                    listener.onBgmVolumeChanged(bgmVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.clearFocus();
            }
        });

        if (bgmNameView != null) {
            StringUtils.setTextOrPlaceholder(bgmNameView, 10, "", "还没配乐, 试试添加...");
        }
        if (clearBgmView != null) {
            // Clearing resets the views to the disabled no-music state before telling the
            // Listener, so the page looks cleared even if the caller never calls updateMusicState
            // again.
            clearBgmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsKit.onEvent("music_empty", "点击曲名右侧取消添加按钮", null);
                    bgmNameView.setTextColor(0xFF666666);
                    bgmNameView.setText("还没配乐,试试添加...");
                    clearBgmView.setVisibility(View.GONE);
                    bgmSeekBar.setClickable(false);
                    bgmSeekBar.setEnabled(false);
                    bgmSeekBar.setSelected(false);
                    bgmSeekBar.setFocusable(false);
                    bgmSeekBar.setProgress(0);
                    bgmSeekBar.setThumb(getContext().getResources().getDrawable(R.drawable.layer_seek_bar_no_music));
                    // This label is what the change button's handler compares against to pick the
                    // add-music analytics event.
                    changeBgmView.setText("添加音乐");
                    listener.onClearBgm();
                }
            });
        }

        changeBgmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event and the listener call both sit behind the throttle, so a tap
                // it refuses produces neither.
                if (clickGuard.tryAcquire()) {
                    String eventName;
                    String eventLabel;
                    String text = changeBgmView.getText().toString();
                    // The event is chosen by the button's current label: the add-music label, set
                    // by the clear button or by updateMusicState for an empty name, yields the add
                    // event, and any other text yields the change event. Only analytics differ;
                    // onChangeBgm is called in both cases.
                    if ("添加音乐".equals(text)) {
                        eventName = "music_AddMusic";
                        eventLabel = "点击添加音乐按钮";
                    } else {
                        eventName = "music_ChangeMusic";
                        eventLabel = "点击更换音乐按钮";
                    }
                    AnalyticsKit.onEvent(eventName, eventLabel, null);
                    listener.onChangeBgm();
                }
            }
        });
    }

    /**
     * Needs onContentReady to have run first, because the views are used directly. Volumes from 0
     * to 1 are turned into progress by truncation: 0.555 with max 100 gives 55. These changes do
     * not call the listener. An empty name switches to the disabled no-music state.
     */
    public void updateMusicState(String bgmName, float originVolume, float bgmVolume) {
        StringUtils.setTextOrPlaceholder(bgmNameView, 10, bgmName, "还没配乐,试试添加...");
        originSeekBar.setProgress((int) (originVolume * originSeekBar.getMax()));
        bgmSeekBar.setProgress(((int) (bgmVolume * bgmSeekBar.getMax())));
        Resources resources = getContext().getResources();
        // TextUtils.isEmpty treats null and "" alike, so both give the disabled state; any other
        // name enables the bar, shows the clear button and switches the button to the change-music
        // label.
        if (TextUtils.isEmpty(bgmName)) {
            bgmSeekBar.setClickable(false);
            bgmSeekBar.setEnabled(false);
            bgmSeekBar.setSelected(false);
            bgmSeekBar.setFocusable(false);
            bgmNameView.setTextColor(0xFF666666);
            clearBgmView.setVisibility(View.GONE);
            bgmSeekBar.setThumb(resources.getDrawable(R.drawable.layer_seek_bar_no_music));
            changeBgmView.setText("添加音乐");
        } else {
            bgmSeekBar.setClickable(true);
            bgmSeekBar.setEnabled(true);
            bgmSeekBar.setSelected(true);
            bgmSeekBar.setFocusable(true);
            bgmNameView.setTextColor(0xffffffff);
            clearBgmView.setVisibility(View.VISIBLE);
            bgmSeekBar.setThumb(resources.getDrawable(R.drawable.layer_seek_bar_music));
            changeBgmView.setText("更换音乐");
        }
    }


    /**
     * Every method is called on user action only: the two volume methods from drags on the
     * matching bar with progress / max in 0..1, and the other two from the clear and change
     * controls after their analytics events.
     */
    public interface Listener {

        /**
         * 调整原唱音量
         *
         * @param volume 0~1
         */
        void onOriginVolumeChanged(float volume);

        /**
         * 调整伴奏音量
         *
         * @param volume 0~1
         */
        void onBgmVolumeChanged(float volume);

        /**
         * 清空伴奏
         */
        void onClearBgm();

        /**
         * 更换伴奏
         */
        void onChangeBgm();
    }
}
