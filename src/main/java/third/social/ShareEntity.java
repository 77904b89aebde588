/*
 * Holds the content of one share (text, link, image, video or mini program) plus the local image
 * file that the share code needs. Factory methods fill the public fields and the ShareType.
 * prepareImageFile must run before getImageFile or getMaskImageFile can return a downloaded file,
 * since only it downloads a remote imageUri and records the local path. markImage decides whether
 * getMaskImageFile returns the mask path or the plain image file. This state lives in the
 * instance, so once a download succeeds, later calls reuse the stored path.
 */
package third.social;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.hash.UrlUtils;
import com.quaneto.tools.media.BitmapUtils;

import java.io.Serializable;

public class ShareEntity implements Serializable, Cloneable {
    /**
     * String fields start as empty strings, so entities built through the ShareType-only
     * constructor never hold null here; the seven-argument constructor stores whatever it is
     * given.
     */
    public String title = "";
    public String content = "";
    public String webUrl = "";
    public String imageUri = "";
    public String videoUri = "";
    public String shareLink = "";
    public ShareType type = ShareType.Link;
    public MiniProgram miniProgram;

    /**
     * Local path of the image, set from imageUri when that path exists or from a finished
     * download; empty until then.
     */
    private String imageFile = "";
    private boolean imageMarked;
    /**
     * Set only by a completed download, and only the first time; stays empty when imageUri was
     * already a local path or the download failed.
     */
    private String maskImageFile = "";

    private ShareEntity(ShareType type) {
        this.type = type;
    }

    public static ShareEntity createImage(String imageUri) {
        return create("", "", "", imageUri, "", "", ShareType.Photo);
    }

    public static ShareEntity createVideo(String videoPath) {
        return create("", "", "", "", videoPath, "", ShareType.Video);
    }

    public static ShareEntity createText(String title, String content) {
        return create(title, content, "", "", "", "", ShareType.Text);
    }

    public static ShareEntity createTextImage(String title, String content, String imageUri) {
        // Uses the six-argument create, so the resulting type is Link, not Photo.
        return create(title, content, "", imageUri, "", "");
    }

    public static ShareEntity createTextVideo(String title, String content, String videoPath) {
        // Also typed Link through the six-argument create; the video path goes to videoUri.
        return create(title, content, "", "", videoPath, "");
    }

    public static ShareEntity createLink(String title, String content, String webUrl, String imageUri) {
        // webUrl fills both webUrl and shareLink.
        return new ShareEntity(title, content, webUrl, imageUri, "", webUrl, ShareType.Link);
    }

    /**
     * Sets only imageUri and miniProgram; the string fields keep their empty defaults.
     */
    public static ShareEntity createProgram(boolean preview, String username, String pagepath, String webpage, String imageUri) {
        ShareEntity shareEntity = new ShareEntity(ShareType.Program);
        shareEntity.imageUri = imageUri;
        shareEntity.miniProgram = new MiniProgram(preview, username, pagepath, webpage);
        return shareEntity;
    }

    public static ShareEntity create(String title, String content, String webUrl, String imageUri, String videoPath, String shareLink) {
        return create(title, content, webUrl, imageUri, videoPath, shareLink, ShareType.Link);
    }

    public static ShareEntity create(String title, String content, String webUrl, String imageUri, String videoPath, String shareLink, ShareType type) {
        return new ShareEntity(title, content, webUrl, imageUri, videoPath, shareLink, type);
    }

    private ShareEntity(String title, String content, String webUrl, String imageUri, String videoPath, String shareLink, ShareType type) {
        this.title = title;
        this.content = content;
        this.webUrl = webUrl;
        this.imageUri = imageUri;
        this.videoUri = videoPath;
        this.shareLink = shareLink;
        this.type = type;
    }

    /**
     * Both paths give a shallow copy that shares miniProgram with the entity it was cloned from;
     * the catch path copies only the constructor fields and miniProgram, leaving the image state
     * at its defaults.
     */
    @Override
    public ShareEntity clone() {
        try {
            return (ShareEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            ShareEntity clone = new ShareEntity(title, content, webUrl, imageUri, videoUri, shareLink, type);
            clone.miniProgram = miniProgram;
            return clone;
        }
    }

    String getImageFile() {
        // A local imageUri always wins and overwrites any earlier downloaded path; otherwise the
        // last stored value, possibly empty, is returned.
        if (FileUtils.pathsExist(imageUri)) {
            imageFile = imageUri;
        }
        return imageFile;
    }

    String getMaskImageFile() {
        // The mask is used only after markImage(true) and a completed download; otherwise this
        // falls back to getImageFile.
        if (imageMarked && !TextUtils.isEmpty(maskImageFile)) {
            return maskImageFile;
        }
        return getImageFile();
    }

    /**
     * Returns this so the call can be chained after a factory method.
     */
    public ShareEntity markImage(boolean marked) {
        imageMarked = marked;
        return this;
    }

    /**
     * Returns true only when a local image is already known, after calling back true
     * synchronously. It returns false both when there is no imageUri (callback false right away)
     * and when a download has started (callback later with its outcome), so callers must rely on
     * the callback, not the return value.
     */
    boolean prepareImageFile(Context context, final DataCallback<Boolean> callback) {
        if (!TextUtils.isEmpty(getImageFile())) {
            callback.onComplete(true);
            return true;
        }
        if (TextUtils.isEmpty(imageUri)) {
            callback.onComplete(false);
            return false;
        }
        String localSavePath = SystemUtils.getDcimFile(context.getPackageName()).getAbsolutePath();
        // The file name is the md5 of the URI plus ".jpg", so each URI gets its own name in
        // the DCIM folder.
        String localSaveName = UrlUtils.md5Text(imageUri, true) + ".jpg";
        // Downloads the URI into the package's DCIM folder through OkDownload's queue.
        com.liulishuo.okdownload.DownloadTask task = new com.liulishuo.okdownload.DownloadTask.Builder(imageUri, localSavePath, localSaveName).build();
        task.enqueue(new DownloadListener2() {
            @Override
            public void taskStart(com.liulishuo.okdownload.DownloadTask task) {
            }

            @Override
            public void taskEnd(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception e) {
                boolean ok = false;
                // Only a completed download counts; any other end cause reports false and leaves
                // imageFile unchanged.
                if (cause == EndCause.COMPLETED) {
                    ShareEntity.this.imageFile = task.getFile().getAbsolutePath();
                    if (!TextUtils.isEmpty(imageFile) && TextUtils.isEmpty(maskImageFile)) {
                        maskImageFile = BitmapUtils.getMaskPath(imageFile);
                    }
                    ok = true;
                }
                callback.onComplete(ok);
            }
        });
        return false;
    }

    @Override
    public String toString() {
        // Leaves out type, miniProgram and the image state.
        return "ShareEntity{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", imageUri='" + imageUri + '\'' +
                ", videoUri='" + videoUri + '\'' +
                ", shareLink='" + shareLink + '\'' +
                '}';
    }

    public static class MiniProgram implements Serializable, Cloneable {
        /**
         * Picks the preview or release mini program type when shared.
         */
        public boolean preview;
        public String username;
        public String pagepath;
        public String webpage;

        MiniProgram(boolean preview, String username, String pagepath, String webpage) {
            this.preview = preview;
            this.username = username;
            this.pagepath = pagepath;
            this.webpage = webpage;
        }

        @Override
        public MiniProgram clone() throws CloneNotSupportedException {
            return (MiniProgram) super.clone();
        }
    }
}
