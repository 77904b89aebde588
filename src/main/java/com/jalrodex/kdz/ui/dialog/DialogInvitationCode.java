/*
 * Centred dialog with one OK button that only closes it; obtain() reuses an instance the host
 * already holds.
 */
package com.jalrodex.kdz.ui.dialog;

import android.view.Gravity;

import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseHostPage;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.base.UiHost;

public class DialogInvitationCode extends BaseHostPage {

    public DialogInvitationCode(UiHost host) {
        super(host);
        setCancelable(true);
        setGravity(Gravity.CENTER);
        setSize(ViewUtils.percentToPx(getContext(), 300), ViewUtils.percentToPx(getContext(), 195));
        inflateLayout(R.layout.dialog_invitation_code, R.style.FadeAnim, true);
    }

    /**
     * Asks the host for a dialog under this class's simple name and builds a new one only when the
     * host returns null.
     */
    public static DialogInvitationCode obtain(UiHost host){
        DialogInvitationCode dialog = (DialogInvitationCode) host.create((Object) DialogInvitationCode.class.getSimpleName());
        return dialog == null ? new DialogInvitationCode(host) : dialog;
    }

    /**
     * The OK button only dismisses; nothing is reported back.
     */
    @OnClick(R.id.tv_inv_code_ok) void clickOk(){
        dismiss();
    }
}
