/*
 * Entry screen that hands off to ActMain. initData posts launchTask to the activity handler. The
 * task opens ActMain without a transition animation, then either finishes this screen with an
 * animation or calls startWithCallback, depending on what
 * BaseApplication.goToActivity(ActMain.class) returns.
 */
package com.jalrodex.kdz.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.quaneto.ui.base.BaseApplication;

public class ActLauncher extends BaseActivity {
    private final Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            // Drops any still-queued copy of this same task, so a second post cannot launch
            // ActMain again.
            getHandler().removeCallbacks(this);
            Intent newIntent = new Intent(getContext(), ActMain.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startIntent(newIntent, 0, null);
            if (BaseApplication.goToActivity(ActMain.class)) {
                finishWithAnimation();
            } else {
                startWithCallback(ActMain.class);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        post(launchTask);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_act_launcher;
    }

    @Override
    public int getInstanceId() {
        return 2097152;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
