/*
 * Feedback form screen: submit validates the typed content and contact, then sends them with a
 * device report through Api.submitFeedback and closes the screen on success. clearExitPending both
 * builds that report text and fills the environment fields of the shared MFeedBack, so it runs
 * once in initData and again on each submission. A failed request is handed to checkNetwork.
 */
package com.jalrodex.kdz.ui.user;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.model.MFeedBack;
import com.quaneto.tools.StorageVolumes;
import com.quaneto.tools.SystemUtils;
import com.quaneto.ui.custom.bar.TitleBar;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

public class ActFeedback extends BaseActivity {

    @BindView(R.id.et_contact_way)
    TextView etContactWay;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.tv_count_calc)
    TextView tvCount;

    /**
     * Request model reused across submissions: clearExitPending sets its device fields, and
     * resumeAll sets its content and contact.
     */
    private MFeedBack feedback = new MFeedBack();

    /**
     * Checks the trimmed input and shows one toast for the first problem, testing content under 15
     * characters before an empty contact. For example, "hello" padded with spaces trims to 5
     * characters and fails.
     */
    private boolean dispatchPause() {
        String content = etContent.getText().toString().trim();
        String contact = etContactWay.getText().toString().trim();
        String errorMessage;
        if (content.length() < 15) {
            errorMessage = "至少输入15个字";
        } else if (contact.length() <= 0) {
            errorMessage = "请填写联系方式！";
        } else return true;
        showToast(errorMessage);
        return false;
    }

    private void resumeAll() {
        // Validation used trimmed text, but the untrimmed text is what gets stored and sent.
        feedback.content = etContent.getText().toString();
        feedback.contact = etContactWay.getText().toString();
        // The report string is rebuilt here, so the device fields reflect the moment of
        // submission.
        Api.submitFeedback(this, feedback.contact,feedback.content, clearExitPending(), new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                showToast("问题反馈已提交");
                finish();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Failure goes only to checkNetwork, and the screen stays open.
                checkNetwork();
            }
        });
    }

    private void applyTheme() {

    }

    /**
     * Builds a report of OS and app version, model, manufacturer, SDK level, network type, root
     * state and storage space between dashed lines. It copies model, manufacturer, network and
     * root state into feedback as it goes.
     */
    private String clearExitPending() {
        StringBuilder builder = new StringBuilder();
        builder.append("---------------------------\n");
        builder.append("Android系统版本：");
        builder.append(Build.VERSION.RELEASE);
        builder.append("\n");
        builder.append("App版本：");
        builder.append(SystemUtils.getVersionName(getContext()));
        builder.append("-build_");
        builder.append(SystemUtils.getAppVersionCode(getContext()));
        builder.append("\n");
        builder.append("手机型号：");
        builder.append(Build.MODEL);
        builder.append("\n");
        feedback.mode = Build.MODEL;
        builder.append("手机厂商：");
        builder.append(Build.MANUFACTURER);
        builder.append("\n");
        feedback.manufacturer=Build.MANUFACTURER;
        // The device identifier is included only when READ_PHONE_STATE is already granted;
        // otherwise that entry is left out.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            builder.append("测试设备ID:");
            builder.append("\n");
            builder.append(SystemUtils.getDeviceIdentifier(this));
        }
        builder.append("\n");
        builder.append("sdk版本：");
        builder.append(Build.VERSION.SDK);
        builder.append("\n");
        builder.append("网络类型：");
        builder.append(SystemUtils.getNetworkTypeName(this));
        builder.append("\n");
        feedback.network = SystemUtils.getNetworkTypeName(this);
        builder.append("是否root：");
        builder.append(SystemUtils.isDeviceRooted());
        builder.append("\n");
        feedback.isBroken = SystemUtils.isDeviceRooted()+"";
        builder.append("是否有外置存储卡：");
        builder.append(StorageVolumes.getExternalDir() != null);
        builder.append("\n");
        builder.append("外部存储可用空间/总空间：");
        // Without external storage the entry reads 无. Otherwise free and total sizes are formatted
        // by the platform Formatter and joined by the file separator.
        if (StorageVolumes.hasExternal()) {
            File dir = StorageVolumes.getExternalDir();
            builder.append(Formatter.formatFileSize(this, dir.getFreeSpace()));
            builder.append(File.separator);
            builder.append(Formatter.formatFileSize(this, dir.getTotalSpace()));
            builder.append("\n");
        } else {
            builder.append("无");
            builder.append("\n");
        }
        builder.append("内部存储可用空间/总空间：");
        if (StorageVolumes.hasInternal()) {
            File dir = StorageVolumes.getInternalDir();
            builder.append(Formatter.formatFileSize(getContext(), dir.getFreeSpace()));
            builder.append(File.separator);
            builder.append(Formatter.formatFileSize(getContext(), dir.getTotalSpace()));
            builder.append("\n");
        } else {
            builder.append("无");
            builder.append("\n");
        }
        builder.append("---------------------------\n");
        // storage is set to an empty string, so the storage sizes appear only in the report text.
        feedback.storage = "";

        return builder.toString();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        applyTheme();
        // The returned text is discarded; the call is made only for the feedback fields it sets.
        clearExitPending();
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(new int[]{ContextCompat.getColor(this, R.color.app_major_color)});
    }

    @OnClick(R.id.cl_content)
    public void flContent() {
        // Tapping the content container toggles the soft keyboard.
        SystemUtils.toggleSoftInput(getApplicationContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_feedback;
    }

    @OnClick(R.id.tv_submit_fb)
    public void submit(View view) {
        // The request is sent only after validation passes.
        if (dispatchPause()) {
            resumeAll();
        }
    }
}
