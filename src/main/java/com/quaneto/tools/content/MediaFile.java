/*
 * Holds one media item's metadata as a serializable value, built either from explicit fields or by
 * probing a file path with MediaMetadataRetriever. The path constructor fills every field from the
 * file system and the retriever, and releases the retriever even when parsing fails;
 * createMediaFile runs that constructor on a fresh thread. defaultFilter and filterMimeType decide
 * whether an item is accepted, based on existence, hidden name, duration, byte size and MIME type.
 * Equality and hash code are both keyed on the uri, compared without regard to case. Only width,
 * height, rotation, artist and title can change after construction, and rotation is computed
 * lazily on first read.
 */
package com.quaneto.tools.content;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.quaneto.tools.FileUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.media.BitmapUtils;
import com.quaneto.tools.media.MediaMetadataUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 多媒体文件信息
 */
public final class MediaFile implements Serializable {

    private static final long serialVersionUID = -6055842087876874169L;
    private final String id;
    private final String name;
    private final String uri;
    private final String bucket;
    private final int type;
    private final long size;
    private final long addTime;
    private final long modifyTime;
    private final long exifTime;
    private final String mimeType;
    private final double latitude;
    private final double longitude;
    private final int orientation;
    /**
     * In the path constructor this is derived as type == 3, but the full constructor takes it
     * independently of type, so the two values are not forced to agree there.
     */
    private final boolean isMusic;
    private final long duration;
    /**
     * Stay 0 for audio built from a path, since width and height are only read for non-audio
     * files; setSize can overwrite them.
     */
    private int width;
    private int height;
    /**
     * -1 marks "not yet computed"; getRotation replaces it on first call.
     */
    private int rotation = -1;
    private String artist;
    private String title;

    /**
     * 多媒體文件
     *
     * @param file 文件
     */
    public MediaFile(String file) {
        // id, name and uri all receive the full path string unchanged, and bucket is its parent
        // directory.
        File mediaFile = new File(file);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
        // If the file cannot be read this throws, and the finally block still releases the
        // retriever.
        mmr.setDataSource(file);
        this.id = file;
        this.name = file;
        this.uri = file;
        this.bucket = mediaFile.getParent();
        // The type is chosen by substring: "video/mp4" gives 2, "audio/mpeg" gives 3, and anything
        // else, such as "image/png", falls back to 1.
        this.mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        // 1:图像, 2:视频, 3:音频
        this.type = mimeType.contains("video") ? 2 :
                mimeType.contains("audio") ? 3 : 1;
        this.size = mediaFile.length();
        // java.io.File exposes only a last-modified time, so addTime and modifyTime both receive
        // that same value.
        this.addTime = mediaFile.lastModified();
        this.modifyTime = mediaFile.lastModified();
        this.isMusic = 3 == type;
        // Integer.parseInt throws NumberFormatException when a width or height key is absent,
        // which aborts construction.
        if (!isMusic()) {
            width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        }
        // Parsed for every type, in milliseconds as the retriever reports it; defaultFilter
        // compares it against 1000.
        this.duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // The EXIF time is read only for JPEG, with the uri as the path; every other type stores
        // 0.
        this.exifTime = "image/jpeg".equalsIgnoreCase(mimeType) ? BitmapUtils.getExifDateTime(uri, 0L) : 0;
        // No location is read from the file, so both coordinates are 0 for path-built items.
        this.latitude = 0;
        this.longitude = 0;
        String rotationValue = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // A missing rotation key gives orientation 0; otherwise the reported degrees, such as 90,
        // are stored.
        this.orientation = rotationValue == null ? 0 : Integer.parseInt(rotationValue);
        // Artist and title are read only for audio and stay null for images and video.
        if (isMusic) {
            this.artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            this.title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        }
        } finally {
            MediaMetadataUtils.releaseQuietly(mmr);
        }
    }

    /**
     * construct a new media file
     *
     * @param id          id
     * @param name        file name
     * @param uri         绝对路径 absolute path
     * @param type        类型 1:图像,2:视频,3:音频
     * @param width       宽度
     * @param height      高度
     * @param duration    持续时间
     * @param bucket      所属文件夹
     * @param size        文件大小
     * @param addTime     创建时间(添加时间)
     * @param modifyTime  修改时间
     * @param exifTime    exif时间
     * @param mimeType    MIME类型 如:image/jpeg,video/mp4等
     * @param latitude    纬度
     * @param longitude   经度
     * @param orientation 从原始(0/360/-360度)的图像或视频顺时针旋转的度数或旋转90/180或270度
     * @param isMusic     是否为音频
     * @param artist      艺术家
     * @param title       标题
     */
    public MediaFile(String id, String name, String uri, String bucket, int type, long size, int width, int height, long duration, long addTime, long modifyTime, long exifTime, String mimeType, double latitude, double longitude, int orientation, boolean isMusic, String artist, String title) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.bucket = bucket;
        this.type = type;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.addTime = addTime;
        this.modifyTime = modifyTime;
        this.exifTime = exifTime;
        this.mimeType = mimeType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.orientation = orientation;
        this.isMusic = isMusic;
        this.artist = artist;
        this.title = title;
    }

    @Override
    public boolean equals(Object object) {
        // Yields 1 for the same instance or for another MediaFile whose uri matches ignoring case,
        // and null otherwise; for example "/sdcard/A.JPG" equals "/sdcard/a.jpg".
        Integer equals = this == object ? 1 : object instanceof MediaFile && this.uri.equalsIgnoreCase(((MediaFile) object).getUri()) ? 1 : null;
        // super.equals is Object identity, so the result is true exactly when the value above is
        // non-null.
        return super.equals(object) || equals != null;
    }

    @Override
    public int hashCode() {
        // Matches equals: the uri compared ignoring case.
        int h = 0;
        if (uri != null) {
            for (int i = 0; i < uri.length(); i++) {
                // Folding each char through upper and then lower case mirrors how equalsIgnoreCase
                // compares characters, so 'A' and 'a' both contribute 97. A null uri hashes to 0.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(uri.charAt(i)));
            }
        }
        return h;
    }

    /**
     * create a new media file, the callback is invoked on a new work thread
     *
     * @param handler  handler
     * @param path     文件路徑
     * @param callback 回調
     */
    public static void createMediaFile(final Handler handler, final String path, final DataCallback<MediaFile> callback) {
        if (handler == null) {
            new Handler(Looper.getMainLooper());
        }
        // Each call starts a new thread, and the callback runs on that thread rather than on any
        // handler. It is called only on success; an exception is printed and the callback is never
        // invoked.
        new Thread(() -> {
            try {
                callback.onComplete(new MediaFile(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Delegates with gif set to false, so the image/gif shortcut below is skipped.
     */
    public boolean defaultFilter(String... mimeTypes) {
        return defaultFilter(false, mimeTypes);
    }

    public boolean defaultFilter(boolean gif, String... mimeTypes) {
        // The path must exist, and a file name starting with "." is rejected as hidden.
        if (FileUtils.pathsExist(uri) && !FileUtils.getFileName(uri).startsWith(".")) {
            // Images pass regardless of duration, while video and audio need at least 1000 ms; an
            // 800 ms clip is rejected here.
            if (1 == type || 1000 <= duration) {
                // With gif set, an image/gif item is accepted even though its uri ends in ".gif",
                // bypassing the MIME list.
                if (gif && filterMimeType("image/gif")) {
                    return true;
                }
                // The suffix check is case-sensitive, so "x.gif" is rejected here while "x.GIF"
                // continues to the MIME test.
                if (!uri.endsWith(".gif")) {
                    // Caller-supplied types replace the default list, and no match falls through
                    // to false. A null or empty array selects the built-in list.
                    if (mimeTypes != null && mimeTypes.length > 0) {
                        if (filterMimeType(mimeTypes)) {
                            return true;
                        }
                    } else {
                        return filterMimeType(
                                "video/ext-mp4", "video/mpeg", "video/mp4", "video/x-mpeg", "video/x-mpeq2a",
                                "video/x-matroska", "video/matroska", "audio/mpeg", "audio/ext-mpeg",
                                "image/jpeg", "image/pjpeg", "image/png", "image/x-png");
                    }
                }
            }
        }
        return false;
    }

    /**
     * filter mime type
     *
     * @param mimes mimes filter
     * @return true:filter accept,false:filter reject
     */
    public boolean filterMimeType(String... mimes) {
        // Files of 200 bytes or less are rejected whatever their type. Matching ignores case, and
        // a null mimeType matches nothing.
        if (200 < size) {
            for (String mime : mimes) {
                if (mime.equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取媒体文件Id
     *
     * @return 唯一Id
     */
    public String getId() {
        return id;
    }

    /**
     * 获取media文件名称
     *
     * @return file name
     */
    public String getName() {
        return name;
    }

    /**
     * 获取绝对路径
     */
    public String getUri() {
        return uri;
    }

    /**
     * 文件夹
     */
    public String getBucket() {
        return bucket;
    }

    /**
     * 获取file类型
     *
     * @return 1:图像,2:视频,3:音频
     */
    public int getType() {
        return type;
    }

    /**
     * 获取media 宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取media 高度
     */
    public int getHeight() {
        return height;
    }

    /**
     * 音视频时长
     *
     * @return 音视频时长
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 获取文件大小
     *
     * @return 字节
     */
    public long getSize() {
        return size;
    }

    /**
     * 获取添加时间
     *
     * @return 添加的毫秒数
     */
    public long getAddTime() {
        return this.addTime;
    }

    /**
     * 获取文件修改时间
     *
     * @return 修改时间
     */
    public long getModifyTime() {
        return this.modifyTime;
    }

    /**
     * 获取exif TAG_DATETIME
     *
     * @return 毫秒数
     */
    public long getExifTime() {
        return exifTime;
    }

    /**
     * MIME type
     *
     * @return image/jpeg, video/mp4.etc
     */
    public String getMimeType() {
        return mimeType;
    }

    public boolean isMusic() {
        return isMusic;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置多媒体文件旋转角度
     *
     * @param rotation 角度
     */
    @Deprecated
    public void setRotation(int rotation) {
        // A negative value makes getRotation query the file again on its next call.
        this.rotation = rotation;
    }

    /**
     * 设置多媒体文件图片大小
     *
     * @param width  宽度
     * @param height 高度
     */
    @Deprecated
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 获取多媒体文件旋转角度
     *
     * @return 角度
     */
    public int getRotation() {
        // The lazy lookup runs while the value is negative, so a negative result from
        // MediaMetadataUtils is not cached and is looked up again next time.
        if (this.rotation < 0) {
            this.rotation = MediaMetadataUtils.getRotation(this.uri);
        }
        return this.rotation;
    }

    /**
     * 获取纬度值
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 获取经度值
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 获取从原始(0/360/-360度)的图像或视频顺时针旋转的度数或旋转90/180或270度
     */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // rotation is printed as stored, so it shows -1 until getRotation has been called.
        return "MediaFile{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", uri='" + uri + '\'' +
                ", bucket='" + bucket + '\'' +
                ", type=" + type +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", size=" + size +
                ", addTime=" + addTime +
                ", modifyTime=" + modifyTime +
                ", exifTime=" + exifTime +
                ", mimeType='" + mimeType + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", orientation=" + orientation +
                ", isMusic=" + isMusic +
                ", artist='" + artist + '\'' +
                ", title='" + title + '\'' +
                ", rotation=" + rotation +
                '}';
    }
}
