package com.jalrodex.kdz.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.bar.TitleBar;

/**
 * Sentence editor: FragEditor (lines and style) above FragPlayer (voice and music). The
 * TextPackage comes in and, on "完成", goes back as the extra "entity" with RESULT_OK; leaving by
 * back returns nothing, so the caller keeps its own package.
 */
public class ActSentenceEdit extends BaseActivity {

    /**
     * Read by FragPlayer to keep the editor panel in step with playback. Added before the player
     * so its panel is bound first.
     */
    FragEditor editorFragment;
    private TextPackage textPackage;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The editor changes this package in place.
        textPackage = (TextPackage) getIntent().getSerializableExtra("entity");
        if (savedInstanceState == null) {
            editorFragment = FragEditor.newInstance(textPackage);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_editor, editorFragment)
                    .add(R.id.fl_player, FragPlayer.newInstance(textPackage.audioPath, textPackage.getBgm()))
                    .commitAllowingStateLoss();
        } else {
            editorFragment = (FragEditor) getSupportFragmentManager().findFragmentById(R.id.fl_editor);
            // The restored editor changes the package held in its arguments, so that one goes back.
            textPackage = editorFragment.getSerializableArgument("entity");
        }

        AppTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOptions(null, "完成");
        titleBar.setCallback(new TitleBar.TitleBarCallback() {
            @Override
            public void onOptionsClick() {
                super.onOptionsClick();
                setResult(RESULT_OK, new Intent().putExtra("entity", textPackage));
                finishWithAnimation();
            }
        });
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(new int[]{ContextCompat.getColor(this, R.color.app_major_color)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_sentence_edit;
    }
}
