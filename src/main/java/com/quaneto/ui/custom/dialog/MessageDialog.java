/*
 * A centered message dialog: create stores the texts through setTexts, and once the base dialog
 * reports its content ready, bindContent finds the views and applies those texts. With no force
 * text it shows the yes and cancel pair and honors the stored cancelable flag; with force text it
 * shows a single button and cannot be cancelled. Button taps go to a DialogChain listener if one
 * is set and otherwise dismiss the dialog, while a state field records the last show, tap or
 * dismiss.
 */
package com.quaneto.ui.custom.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrodex.kdz.R;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;

/**
 * <p>风格为消息的对话框</p>
 * <p>{@link #create(UiHost, String)}</p>
 * <p>{@link #create(UiHost, String, String)}</p>
 * <p>{@link #create(UiHost, String, String, String)}</p>
 * <p>{@link #create(UiHost, String, String, String, String)}</p>
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Single values stored in state; state is only ever assigned one of them, never combined.
     */
    private static final int STATE_SHOWN = 0x2;
    private static final int STATE_FIRE_YES = 0x8;
    private static final int STATE_FIRE_CANCEL = 0x10;
    private static final int STATE_FIRE_DISMISS = 0x4;

    /**
     * These are held until onContentReady, because the views do not exist yet when create runs.
     */
    private String title, majorMsg, subMsg, yesText, cancelText, forceText;

    private FrameLayout titleLayout;
    private TextView titleView, majorMsgView, subMsgView;
    private Button confirmButton, cancelButton, forceButton;

    private DialogChain listener3;

    private LinearLayout buttonLayout;

    // 记录“是”是否被交换另一个状态
    private boolean swapped;

    private int state = STATE_SHOWN;

    /**
     * Applied as the cancelable setting only in the two-button form; it is set through the
     * four-argument setCancelable.
     */
    private boolean cancelable = true;

    private MessageDialog(UiHost host) {
        this(host, "");
    }

    private MessageDialog(UiHost host, String from) {
        super(host, from);
        configure(true, true, true, 0.6F, R.style.FadeAnim);
        setGravity(Gravity.CENTER);
        setSize(ViewUtils.percentToPx(getContext(), 280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutRes(R.layout.ui_dialog_alert, true);
    }

    public static MessageDialog create(UiHost host, final String majorMsg) {
        return MessageDialog.create(host, majorMsg, null);
    }

    public static MessageDialog create(UiHost host, final String majorMsg, final String subMsg) {
        return MessageDialog.create(host, majorMsg, subMsg, null, null);
    }

    public static MessageDialog create(UiHost host, final String majorMsg, final String yesText, final String noText) {
        return MessageDialog.create(host, majorMsg, null, yesText, noText);
    }

    /**
     * Every create overload ends here with a null title and null force text, so factory-made
     * dialogs use the two-button form with the title area hidden.
     */
    public static MessageDialog create(UiHost host, final String majorMsg, final String subMsg, final String yesText, final String noText) {
        return new MessageDialog(host).setTexts(null, majorMsg, subMsg, yesText, noText, null);
    }

    private MessageDialog setTexts(String title, String majorMsg, String subMsg, String yesText, String cancelText, String forceText) {
        this.title = title;
        this.majorMsg = majorMsg;
        this.subMsg = subMsg;
        this.yesText = yesText;
        this.cancelText = cancelText;
        this.forceText = forceText;
        return this;
    }

    private MessageDialog bindContent(String title, String majorMsg, String subMsg, String yesText, String cancelText, String forceText) {
        titleLayout = findView(R.id.fl_title);
        titleView = findView(R.id.tv_title);
        majorMsgView = findView(R.id.tv_major_msg);
        subMsgView = findView(R.id.tv_sub_msg);
        confirmButton = findView(R.id.btn_yes);
        cancelButton = findView(R.id.btn_cancel);
        buttonLayout = findView(R.id.ll_generic_btn);
        forceButton = findView(R.id.btn_force);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        forceButton.setOnClickListener(this);

        majorMsgView.setText(majorMsg == null ? "" : majorMsg);

        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(majorMsg)) {
            majorMsgView.setVisibility(View.GONE);
        } else {
            majorMsgView.setText(majorMsg);
            majorMsgView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(subMsg)) {
            subMsgView.setVisibility(View.GONE);
        } else {
            subMsgView.setText(subMsg);
            subMsgView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(forceText)) {
            // An empty yes or cancel text keeps the label the layout already gives that button.
            confirmButton.setText(TextUtils.isEmpty(yesText) ? confirmButton.getText() : yesText);
            cancelButton.setText(TextUtils.isEmpty(cancelText) ? cancelButton.getText() : cancelText);

            buttonLayout.setVisibility(View.VISIBLE);
            forceButton.setVisibility(View.GONE);

            // These are called when content is bound, so they run after any earlier configure or
            // setCancelable call.
            setCancelOnOutside(true);
            setCancelable(cancelable);
        } else {
            forceButton.setText(forceText);

            buttonLayout.setVisibility(View.GONE);
            forceButton.setVisibility(View.VISIBLE);

            // A forced dialog turns off outside taps and cancelling, leaving its one button as the
            // tap that closes it.
            setCancelOnOutside(false);
            setCancelable(false);
        }
        return this;
    }

    public MessageDialog setListener(final DialogChain listener) {
        listener3 = listener;
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable, boolean cancelOnOutside, boolean materialMode, boolean cancelOnKey) {
        // cancelOnKey is not applied here; it is stored and only takes effect when bindContent
        // runs for the two-button form.
        configure(cancelable, cancelOnOutside, materialMode, -1.0F, -1);
        this.cancelable = cancelOnKey;
        return this;
    }

    @Override
    protected void onContentReady(View contentView) {
        super.onContentReady(contentView);
        bindContent(title, majorMsg, subMsg, yesText, cancelText, forceText);
    }

    @Override
    public void notifyDismiss() {
        super.notifyDismiss();
        if (null != listener3) {
            listener3.onDismiss(this);
        }
        // The listener is cleared after it is notified, so a reused dialog needs setListener
        // again.
        state = STATE_FIRE_DISMISS;
        this.listener3 = null;
    }

    @Override
    protected void notifyShow() {
        super.notifyShow();
        state = STATE_SHOWN;
    }

    @Override
    public void onClick(View v) {
        // With a listener, the tapped button chooses onShow or onHide and returns early, leaving
        // dismissal to the chain, whose base methods call dismiss; without one, every button falls
        // through to dismiss. swapped reverses the pair: when unswapped, yes fires onShow and
        // cancel fires onHide.
        if (R.id.btn_yes == v.getId()) {
            state = STATE_FIRE_YES;
            if (null != listener3) {
                if (swapped) {
                    listener3.onHide(this);
                    return;
                }
                listener3.onShow(this);
                return;
            }
        } else if (R.id.btn_cancel == v.getId()) {
            state = STATE_FIRE_CANCEL;
            if (null != listener3) {
                if (!swapped) {
                    listener3.onHide(this);
                    return;
                }
                listener3.onShow(this);
                return;
            }
        } else if (R.id.btn_force == v.getId()) {
            // With a listener, the force button always fires onShow and, unlike the other two
            // buttons, leaves state unchanged.
            if (null != listener3) {
                listener3.onShow(this);
                return;
            }
        }
        dismiss();
    }
}
