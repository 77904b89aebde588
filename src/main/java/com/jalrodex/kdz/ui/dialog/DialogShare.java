package com.jalrodex.kdz.ui.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseHostPage;
import com.jalrodex.kdz.util.SocialKits;
import com.quaneto.tools.Platform;
import com.quaneto.tools.SystemUtils;
import com.quaneto.ui.base.UiHost;

import third.social.ShareEntity;
import third.social.ShareError;

/**
 * Share sheet for one entity: WeChat chat, WeChat Moments, or copying its link. Cancel goes to the
 * dialog listener's onCancel; every other choice closes the sheet and is reported to the callback.
 */
public class DialogShare extends BaseHostPage {

    public interface ShareCallback {
        void onShared(Platform platform, SocialKits.SocialType type);
    }

    private final ShareEntity entity;
    private ShareCallback callback;

    public DialogShare(UiHost host, ShareEntity entity) {
        super(host);
        this.entity = entity;
        setGravity(Gravity.BOTTOM);
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayout(R.layout.dialog_share, R.style.PopAnim);
    }

    public DialogShare setCallback(ShareCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onContentReady(View contentView) {
        super.onContentReady(contentView);
        findView(R.id.tv_share_wechat).setOnClickListener(v -> share(Platform.Wechat));
        findView(R.id.tv_share_timeline).setOnClickListener(v -> share(Platform.WechatCircle));
        findView(R.id.tv_copy_link).setOnClickListener(v -> copyLink());
        findView(R.id.tv_cancel).setOnClickListener(v -> cancel());
    }

    private void share(Platform platform) {
        dismiss();
        SocialKits.share(platform, host.getHostActivity(), entity, new SocialKits.ShareCallback() {
            @Override
            public void onSuccess(Platform platform, ShareError error) {
                notifyShared(platform, SocialKits.SocialType.Success);
            }

            @Override
            public void onFailure(Platform platform) {
                notifyShared(platform, SocialKits.SocialType.Failure);
            }

            @Override
            public void onCancel2(Platform platform) {
                notifyShared(platform, SocialKits.SocialType.Cancel);
            }
        });
    }

    private void copyLink() {
        dismiss();
        SystemUtils.copyToClipboard(getContext(), entity.shareLink);
        showMessage("链接已复制");
        notifyShared(Platform.Copy, SocialKits.SocialType.Success);
    }

    private void notifyShared(Platform platform, SocialKits.SocialType type) {
        if (callback != null) {
            callback.onShared(platform, type);
        }
    }
}
