/*
 * Connects ActUser's view fields to the layout and wires eight clickable views to their handler
 * methods. Each click goes through Butter Knife's debouncing listener, which suppresses rapid
 * repeat clicks. The constructor stores every clickable view in its own field so that unbind can
 * remove the listeners later. unbind then releases the activity's fields and those listeners, and
 * it may be called only once.
 */
package com.jalrodex.kdz.ui.user;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.AppTitleBar;

public class ActUser_ViewBinding implements Unbinder {
  private ActUser target;

  /**
   * One field per click target, kept only so unbind can detach its listener.
   */
  private View privacyView;

  private View termsView;

  private View recommendView;

  private View userRoleView;

  private View feedbackView;

  private View logoutView;

  private View checkUpgradeView;

  private View cacheView;

  /**
   * Each lookup goes through Butter Knife's required-view helpers, which fail with the quoted
   * description if the layout lacks the id or the type does not match.
   */
  public ActUser_ViewBinding(ActUser target, View source) {
    this.target = target;

    View view;
    target.clUserRoot = Utils.findRequiredViewAsType(source, R.id.cl_user_root, "field 'clUserRoot'", ConstraintLayout.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", AppTitleBar.class);
    target.tvCacheNum = Utils.findRequiredViewAsType(source, R.id.tv_cache_value, "field 'tvCacheNum'", TextView.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    // tv_user_role is both a field and a click target. It is looked up once, cast into the field
    // and then given its listener, so both refer to the same view.
    view = Utils.findRequiredView(source, R.id.tv_user_role, "field 'tvUserRole' and method 'forwardVip'");
    target.tvUserRole = Utils.castView(view, R.id.tv_user_role, "field 'tvUserRole'", TextView.class);
    userRoleView = view;
    // The listener calls the handler on the target captured by this constructor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardVip();
      }
    });
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version_value, "field 'tvVersion'", TextView.class);
    // tvLogout follows the same pattern as the role view: one lookup provides the field and the
    // click target for logout.
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'logout'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    // cl_cache and the views below are click targets only. No activity field is set for them.
    view = Utils.findRequiredView(source, R.id.cl_cache, "method 'clearCache'");
    cacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_terms, "method 'openTerms'");
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'forwardFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy, "method 'openPrivacy'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_app_recd, "method 'recommend'");
    recommendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recommend();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_check_upgrade, "method 'checkUpgrade'");
    checkUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkUpgrade();
      }
    });
  }

  /**
   * Clearing target first makes a second call throw. After that, every activity field the
   * constructor set is nulled.
   */
  @Override
  public void unbind() {
    ActUser target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clUserRoot = null;
    target.ivAvatar = null;
    target.titleBar = null;
    target.tvCacheNum = null;
    target.tvLogin = null;
    target.tvUsername = null;
    target.tvUserRole = null;
    target.tvVersion = null;
    target.tvLogout = null;

    // Each stored view drops its listener, so the view no longer references the activity through
    // the debouncing callback.
    userRoleView.setOnClickListener(null);
    userRoleView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    cacheView.setOnClickListener(null);
    cacheView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    recommendView.setOnClickListener(null);
    recommendView = null;
    checkUpgradeView.setOnClickListener(null);
    checkUpgradeView = null;
  }
}
