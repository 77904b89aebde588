/*
 * Shares a ShareEntity to a WeChat chat, to the WeChat timeline, or as a video through the system
 * share sheet. share first lets the entity prepare its image, which may mean a download, and then
 * picks a path by platform. The two WeChat paths build a media object by share type, attach a
 * size-limited thumbnail from the image file, register the callback with WechatEntryActivity and
 * send the request; the outcome then arrives through that activity. The system path reports only
 * failures, since nothing reports back after the chooser opens.
 */
package third.social;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.Platform;
import com.quaneto.tools.data.DataCallback;

import java.io.File;
import java.io.FileInputStream;

public class WechatShare extends WechatApiHolder {
    protected WechatShare() {
        super(null);
    }

    /**
     * Gives a URI for the video that another app can open: a file URI below Android N, otherwise a
     * MediaStore content URI.
     */
    private static Uri queryVideoContentUri(Context context, String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(new File(path));
        } else {
            Uri uri = null;
            ContentResolver cr = context.getContentResolver();
            // Looks up the MediaStore row whose DATA column equals the path; only the first match
            // is used.
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    Uri uriTable = Uri.parse("content://media/external/video/media");
                    uri = Uri.withAppendedPath(uriTable, "" + index);
                }
                cursor.close();
            }
            if (uri != null) {
                return uri;
            } else {
                // With no existing row, inserts one pointing at the path and returns the URI from
                // the insert, which can be null.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, path);
                return cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    public static void share(final Platform platform, final android.support.v4.app.FragmentActivity activity, final ShareEntity shareEntity, final ShareCallback callback) {
        // Loading is shown for the whole image preparation, including any download, and hidden
        // before dispatch.
        callback.setLoading(true);
        shareEntity.prepareImageFile(activity.getApplicationContext(), new DataCallback<Boolean>() {
            @Override
            public void onComplete(Boolean data) {
                // The preparation result is not checked here; each share path checks the files its
                // type needs, so a failed download fails photo shares and otherwise only leaves
                // out the thumbnail.
                callback.setLoading(false);
                try {
                    // Platform values other than these three reach no branch and no callback.
                    switch (platform) {
                        case Wechat:
                            shareToSession(activity, shareEntity, callback);
                            break;
                        case WechatCircle:
                            shareToTimeline(activity, shareEntity, callback);
                            return;
                        case More:
                            shareVideoToOthers(activity, shareEntity, callback);
                            return;
                    }
                } catch (Exception e) {
                    // Exceptions thrown while starting a share become a -1 failure carrying the
                    // exception's message.
                    callback.onFailure(new ShareError(-1, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Builds and sends one chat message; each early return has already reported a failure, and
     * success is left to WechatEntryActivity.
     */
    private static void shareToSession(android.support.v4.app.FragmentActivity activity, ShareEntity shareEntity, ShareCallback callback) {
        try {
            IWXAPI wxApi = WechatApiHolder.create(activity).createApi(activity);
            WXMediaMessage msg = new WXMediaMessage();
            WXMediaMessage.IMediaObject mediaObject = null;
            if (shareEntity.type == ShareType.Text) {
                mediaObject = new WXTextObject();
                ((WXTextObject) mediaObject).text = shareEntity.content;
            } else if (shareEntity.type == ShareType.Link) {
                mediaObject = new WXWebpageObject();
                ((WXWebpageObject) mediaObject).webpageUrl = shareEntity.webUrl;
            } else if (shareEntity.type == ShareType.Photo) {
                // Photo needs a local image file; the image sent is the masked file when
                // markImage(true) was called and a mask path exists.
                if (!TextUtils.isEmpty(shareEntity.getImageFile())) {
                    mediaObject = new WXImageObject();
                    ((WXImageObject) mediaObject).imagePath = shareEntity.getMaskImageFile();
                } else {
                    callback.onFailure(new ShareError(-2, "图片文件不存在"));
                    return;
                }
            } else if (shareEntity.type == ShareType.Video) {
                // Video needs videoUri to exist as a local path; that path is sent as it is.
                if (FileUtils.pathsExist(shareEntity.videoUri)) {
                    mediaObject = new WXVideoFileObject();
                    ((WXVideoFileObject) mediaObject).filePath = shareEntity.videoUri;
                } else {
                    callback.onFailure(new ShareError(-2, "视频文件不存在"));
                    return;
                }
            } else if (shareEntity.type == ShareType.Program) {
                if (shareEntity.miniProgram != null) {
                    ShareEntity.MiniProgram miniProgram = shareEntity.miniProgram;
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    // The preview flag picks the preview type; otherwise the release type is used.
                    miniProgramObj.miniprogramType = miniProgram.preview ? WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW : WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                    miniProgramObj.path = miniProgram.pagepath;
                    miniProgramObj.userName = miniProgram.username;
                    miniProgramObj.webpageUrl = miniProgram.webpage;
                    mediaObject = miniProgramObj;
                } else {
                    callback.onFailure(new ShareError(-1, "小程序分享参数错误"));
                    return;
                }
            }
            ShareError error = new ShareError(-1, "分享参数错误");
            if (mediaObject != null) {
                // A thumbnail is attached whenever an image file exists, whatever the share type,
                // and it uses the masked file when marked.
                if (!TextUtils.isEmpty(shareEntity.getImageFile())) {
                    String thumbPath = shareEntity.getMaskImageFile();
                    // Thumbnail limit in KB by type: 130 for mini programs, 200 for photos, 30
                    // otherwise. E.g. a 150 KB thumbnail for a link reaches 30 * 1024 = 30720
                    // bytes and is compressed to a path ending in temp, while the same file for a
                    // photo stays under 204800 bytes and is sent unchanged.
                    int LIMIT = shareEntity.type == ShareType.Program ? 130 : (shareEntity.type == ShareType.Photo ? 200 : 30);
                    if (FileUtils.sizeOfPaths(thumbPath) >= LIMIT * 1024) {
                        thumbPath = FileUtils.compressImage(thumbPath, LIMIT, thumbPath + "temp");
                    }
                    // If no file exists at the chosen path, the share fails rather than sending
                    // without a thumbnail.
                    if (!FileUtils.pathsExist(thumbPath)) {
                        callback.onFailure(new ShareError(-1, "缩略图异常"));
                        return;
                    }
                    msg.thumbData = FileUtils.readStream(new FileInputStream(thumbPath));
                }
                msg.mediaObject = mediaObject;
                msg.title = shareEntity.title;
                msg.description = shareEntity.content;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransactionId();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // The listener is registered only when checkArgs passes, just before sending, so
                // WechatEntryActivity reports this share's outcome.
                if (req.checkArgs()) {
                    WechatEntryActivity.setShareListener(callback);
                    wxApi.sendReq(req);
                    return;
                }
            }
            // Reached when checkArgs rejects the request, with the generic parameter error.
            callback.onFailure(error);
        } catch (Exception e) {
            callback.onFailure(new ShareError(-1, e.getLocalizedMessage()));
        }
    }

    /**
     * Same steps as shareToSession but sent to the timeline scene; mini programs are rejected with
     * an unsupported-type failure.
     */
    private static void shareToTimeline(android.support.v4.app.FragmentActivity activity, ShareEntity shareEntity, ShareCallback callback) {
        try {
            IWXAPI wxApi = WechatApiHolder.create(activity).createApi(activity);
            WXMediaMessage msg = new WXMediaMessage();
            WXMediaMessage.IMediaObject mediaObject = null;
            if (shareEntity.type == ShareType.Text) {
                mediaObject = new WXTextObject();
                ((WXTextObject) mediaObject).text = shareEntity.content;
            } else if (shareEntity.type == ShareType.Link) {
                mediaObject = new WXWebpageObject();
                ((WXWebpageObject) mediaObject).webpageUrl = shareEntity.webUrl;
            } else if (shareEntity.type == ShareType.Photo) {
                if (!TextUtils.isEmpty(shareEntity.getImageFile())) {
                    mediaObject = new WXImageObject();
                    ((WXImageObject) mediaObject).imagePath = shareEntity.getMaskImageFile();
                } else {
                    callback.onFailure(new ShareError(-2, "图片文件不存在"));
                    return;
                }
            } else if (shareEntity.type == ShareType.Video) {
                if (FileUtils.pathsExist(shareEntity.videoUri)) {
                    mediaObject = new WXVideoFileObject();
                    ((WXVideoFileObject) mediaObject).filePath = shareEntity.videoUri;
                } else {
                    callback.onFailure(new ShareError(-2, "视频文件不存在"));
                    return;
                }
            } else {
                callback.onFailure(new ShareError(-1, "不支持分享方式"));
                return;
            }
            ShareError error;
            if (mediaObject != null) {
                if (!TextUtils.isEmpty(shareEntity.getImageFile())) {
                    String thumbPath = shareEntity.getMaskImageFile();
                    // Mini programs return earlier, so this limit is 30 KB for every type that
                    // gets here, photos included: a 100 KB photo thumbnail is compressed here but
                    // not in shareToSession.
                    int LIMIT = shareEntity.type == ShareType.Program ? 130 : 30;
                    if (FileUtils.sizeOfPaths(thumbPath) >= LIMIT * 1024) {
                        thumbPath = FileUtils.compressImage(thumbPath, LIMIT, thumbPath + "temp");
                    }
                    if (!FileUtils.pathsExist(thumbPath)) {
                        callback.onFailure(new ShareError(-1, "缩略图异常"));
                        return;
                    }
                    msg.thumbData = FileUtils.readStream(new FileInputStream(thumbPath));
                }
                msg.mediaObject = mediaObject;
                msg.title = shareEntity.title;
                msg.description = shareEntity.content;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransactionId();
                req.message = msg;
                // Only the scene differs from the chat request.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                if (req.checkArgs()) {
                    WechatEntryActivity.setShareListener(callback);
                    wxApi.sendReq(req);
                    return;
                }
                error = new ShareError(-1, "分享参数错误");
            } else {
                error = new ShareError(-1, "不支持分享类型");
            }
            callback.onFailure(error);
        } catch (Exception e) {
            callback.onFailure(new ShareError(-1, e.getLocalizedMessage()));
        }
    }

    /**
     * Sends the video to any app that accepts video through a chooser; success is never reported,
     * only a missing file or an exception.
     */
    private static void shareVideoToOthers(android.support.v4.app.FragmentActivity activity, ShareEntity shareEntity, ShareCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            // setFlags replaces all flags with FLAG_ACTIVITY_NEW_TASK, so the read-permission
            // grant must be added after it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (FileUtils.pathsExist(shareEntity.videoUri)) {
                Uri videoUri = queryVideoContentUri(activity.getApplicationContext(), shareEntity.videoUri);
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                activity.startActivity(Intent.createChooser(intent, "分享视频到"));
            } else {
                callback.onFailure(new ShareError(-1, "视频文件不存在"));
            }
        } catch (Exception e) {
            callback.onFailure(new ShareError(-1, e.getLocalizedMessage()));
        }
    }
}
