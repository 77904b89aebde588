/*
 * Binds ActIncome's five view fields and five click targets against the inflated layout, and
 * undoes both in unbind. The wallet and user rows call their navigation methods. The copy, WeChat
 * and Moments views all call share with the clicked view, which lets share branch on its id.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryan.rv_gallery.GalleryRecyclerView;
import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.SimpleTitleBar;

public class ActIncome_ViewBinding implements Unbinder {
  private ActIncome target;

  private View walletView;
  private View userView;
  private View copyCodeView;
  private View wechatShareView;
  private View timelineShareView;

  public ActIncome_ViewBinding(final ActIncome target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so the layout must
    // supply all of these views with matching classes.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", SimpleTitleBar.class);
    target.tvMyWallet = Utils.findRequiredViewAsType(source, R.id.tv_my_wallet, "field 'tvMyWallet'", TextView.class);
    target.tvMyUserSum = Utils.findRequiredViewAsType(source, R.id.tv_my_user_sum, "field 'tvMyUserSum'", TextView.class);
    target.tvInvitationCode = Utils.findRequiredViewAsType(source, R.id.tv_invitation_code, "field 'tvInvitationCode'", TextView.class);
    target.grvList = Utils.findRequiredViewAsType(source, R.id.grv_list, "field 'grvList'", GalleryRecyclerView.class);
    View view;
    // Every click target is kept in a field only so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.ll_my_wallet, "method 'gotoWallet'");
    walletView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoWallet();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_user, "method 'gotoUser'");
    userView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy_code, "method 'share'");
    copyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v rather than a fixed id is what lets a single share method serve three buttons.
        target.share(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_wechat, "method 'share'");
    wechatShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_timeline, "method 'share'");
    timelineShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share(v);
      }
    });
  }

  @Override
  public void unbind() {
    ActIncome target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind fail at the check above instead of clearing
    // twice.
    this.target = null;

    target.titleBar = null;
    target.tvMyWallet = null;
    target.tvMyUserSum = null;
    target.tvInvitationCode = null;
    target.grvList = null;

    // Listeners are detached so the views no longer call into the activity after unbinding.
    walletView.setOnClickListener(null);
    walletView = null;
    userView.setOnClickListener(null);
    userView = null;
    copyCodeView.setOnClickListener(null);
    copyCodeView = null;
    wechatShareView.setOnClickListener(null);
    wechatShareView = null;
    timelineShareView.setOnClickListener(null);
    timelineShareView = null;
  }
}
