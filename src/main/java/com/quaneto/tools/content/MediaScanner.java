/*
 * Reads image, video or audio entries from the Android MediaStore provider on a background thread,
 * turns each row into a MediaFile, then filters, sorts and groups them and hands the result to a
 * callback on the main thread. scan starts a ScannerThread whose run picks an SQL ORDER BY clause
 * from orderType and calls the per-type scan methods. It then sorts the combined list and groups
 * it with groupByBucket, groupByDate or a single "media" entry, and builds the ordered key list
 * with sortedKeys. The grouped map and key list live in fields of the thread, filled in run and
 * read only after the post to the main Looper. The scan and grouping helpers lock on the
 * MediaScanner class, so scans started from several threads run their queries one at a time.
 */
package com.quaneto.tools.content;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.BitmapUtils;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.tools.motion.IntPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从数据库扫描音视频文件
 */
public final class MediaScanner {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private MediaScanner() {
    }

    /**
     * Progress, sizes and the scan configuration are all logged at error level through this one
     * class logger.
     */
    private static final Logger logger = Logger.forClass(MediaScanner.class);

    /**
     * 扫描这回调接口
     */
    public interface ScanCallback {
        /**
         * 扫描完成回调
         *
         * @param group: 按照分组方式归纳在一起的媒体
         * @param keys:  分组名称列表
         */
        void onScanned(android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>> group, ArrayList<String> keys);
    }

    /**
     * 比较函数包装类
     */
    public static class ComparatorWrapper implements Comparator {

        /**
         * The typed comparator every comparison goes to; the constructor does not check it for
         * null, so a null here throws NullPointerException on the first compare.
         */
        private Comparator<MediaFile> comparator;

        /**
         * 构造函数
         *
         * @param comparator: 比较器
         */
        public ComparatorWrapper(Comparator<MediaFile> comparator) {
            this.comparator = comparator;
        }

        /**
         * 使用包装的比较器比较媒体文件
         *
         * @param lhs: 左侧媒体文件
         * @param rhs: 右侧媒体文件
         * @return: 返回比较后的结果
         */
        public int compareFiles(MediaFile lhs, MediaFile rhs) {
            // Returns the wrapped comparator's result unchanged, so sign and magnitude follow
            // whatever comparator was supplied.
            return comparator.compare(lhs, rhs);
        }

        /**
         * 比较媒体文件, 交由包装的比较器处理
         *
         * @param lhs: 左侧媒体文件
         * @param rhs: 右侧媒体文件
         * @return: 返回比较后的结果
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            // The raw Comparator signature lets the wrapper go straight to Collections.sort on a
            // MediaFile list; any element that is not a MediaFile throws ClassCastException here.
            return compareFiles((MediaFile) lhs, (MediaFile) rhs);
        }
    }

    /**
     * 媒体文件过滤器接口
     */
    public interface MediaFilter extends Serializable {
        /**
         * 过滤媒体文件的方法
         *
         * @param file: 媒体文件对象
         * @return: true 表示接受此文件; false: 表示丢弃
         */
        boolean onFilter(MediaFile file);
    }

    /**
     * 媒体文件扫描工作线程
     */
    private static final class ScannerThread extends Thread implements Comparator {

        /**
         * Holds the application context taken in the constructor, so the thread keeps no reference
         * to the caller's Activity while it runs.
         */
        private Context context;
        /**
         * WHERE clause without the keyword, and its bound parameters in args, passed unchanged to
         * every provider query; scan passes null for both, so each query returns every row.
         */
        private String selector;
        private String[] args;
        /**
         * SQL ORDER BY clause; run assigns it from orderType before any query is made.
         */
        private String orderBy;
        /**
         * 1 selects images, 2 videos, 3 audio; any other value selects images followed by videos.
         */
        private int scanType;
        /**
         * 1 groups by bucket, 2 by calendar day; any other value puts all files under the single
         * key "media".
         */
        private int assortMode;
        /**
         * 1 and 2 sort by time descending and ascending, 3 asks the provider for name order; in
         * compareFiles every value other than 1 and 2 means name order, and 0 skips the in-memory
         * sort when no comparator is set.
         */
        private int orderType;
        /**
         * Read only in bucket mode, where a non-empty scan gets an extra "MediaScanner.allInOne"
         * group holding every file.
         */
        private boolean includeAll;
        /**
         * Called once per built MediaFile; null keeps every row that has a path.
         */
        private MediaFilter filter;
        /**
         * Together with a non-null callback this decides whether the result is posted; scan always
         * passes true.
         */
        private boolean notify;
        private ScanCallback callback;

        /**
         * Bound to the main Looper, so onScanned runs on the main thread, not on this worker.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Group names in display order; stays empty unless assortMode is 1 or 2, so the "media"
         * group is reachable only through the map.
         */
        private ArrayList<String> keys = new ArrayList<String>();
        /**
         * When set it replaces this thread's own comparison for the first sort of the whole list;
         * an audio scan fills it with a wrapper around this thread if it is null.
         */
        private ComparatorWrapper sortComparator;
        /**
         * Replaced at the start of run and read later by notifyCallback on the main thread.
         */
        private android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>> result;

        /**
         * 构造函数
         *
         * @param context:     Activity上下文
         * @param selector:    筛选条件, 此参数会在sql语句中构建Where子句(不含where关键字)
         * @param args:        筛选条件中的查询参数
         * @param orderBy:     排序方式, 如: 倒序(DESC)
         * @param sortComparator:      比较器
         * @param scanType:    扫描类型, 如: 图片, 视频, 或全部
         * @param assortMode:  归纳模式, 如: 按文件夹, 按日期, 或无归纳
         * @param orderType:   排序类型, {@link ScannerThread#compare(Object, Object)}
         * @param includeAll:  结果是否要包含<code>All</code>项目(即所有的文件)
         * @param filter:      结果过滤
         * @param callback:    回调接口
         * @param notify:      是否应用通知
         */
        private ScannerThread(Context context, String selector, String[] args, String orderBy, int scanType,
                              int assortMode, int orderType, boolean includeAll, MediaFilter filter,ComparatorWrapper sortComparator,
                              ScanCallback callback, boolean notify) {
            this.context = context.getApplicationContext();
            this.selector = selector;
            this.args = args;
            this.orderBy = orderBy;
            this.scanType = scanType;
            this.assortMode = assortMode;
            this.orderType = orderType;
            this.includeAll = includeAll;
            this.filter = filter;
            this.callback = callback;
            this.notify = notify;
            this.sortComparator = sortComparator;
        }

        /**
         * Runs on the main thread through the handler; run posts it only after checking callback
         * for null.
         */
        private void notifyCallback() {
            callback.onScanned(result, keys);
        }

        /**
         * 比较媒体文件: 1 按日期降序, 2 按日期升序, 其他按文件名(忽略大小写)升序
         *
         * @param lhs: 左侧媒体文件
         * @param rhs: 右侧媒体文件
         * @return: 返回比较后的结果
         */
        public int compareFiles(MediaFile lhs, MediaFile rhs) {
            // Both time orders compare getExifTime values; name order ignores them.
            final long ft1 = lhs.getExifTime();
            final long ft2 = rhs.getExifTime();

            //按照日期降序排列
            if (1 == orderType) {
                final int cmp = Long.compare(ft1, ft2);

                // The comparison is clamped to -1, 0 or 1 and then negated, so the later time
                // comes first: ft1 = 2000, ft2 = 1000 gives cmp 1, returned as -1, so lhs sorts
                // ahead.
                return -(cmp > 0 ? 1 : (cmp == 0 ? 0 : -1));
            } else if (2 == orderType) {
                //日期升序
                return Long.compare(ft1, ft2) > 0 ? 1 : (Long.compare(ft1, ft2) == 0 ? 0 : -1);
            }

            // Files with an empty name sort ahead of named files and compare equal to each
            // other.
            if (TextUtils.isEmpty(lhs.getName()) || TextUtils.isEmpty(rhs.getName())) {
                // TextUtils.isEmpty treats null as empty, so this branch also keeps
                // compareToIgnoreCase below from being called on a null name.
                return Boolean.compare(!TextUtils.isEmpty(lhs.getName()), !TextUtils.isEmpty(rhs.getName()));
            }

            // Case is ignored, so "b.jpg" against "A.jpg" is positive and "A.jpg" sorts first.
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Lets the thread itself be handed to Collections.sort; run does that for the default
            // sort and for each group.
            return compareFiles((MediaFile) lhs, (MediaFile) rhs);
        }

        @Override
        public final void run() {
            // The thread was built without a Runnable, so Thread.run has nothing to call here.
            super.run();

            logger.error("开始扫描... config: " + toString());

            // Collects every accepted file across the chosen media types, images before videos
            // when both are scanned.
            ArrayList<MediaFile> candidates = new ArrayList<MediaFile>();
            result = new android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>>();

            //按日期降序 : date_added DESC
            //按日期升序 ： date_added ASC
            switch (orderType) {
                case 1:
                    // These constants come from the shared MediaStore column set, so the same
                    // clause also works on the video and audio tables the query may target.
                    orderBy = Images.Media.DATE_ADDED + " " + "DESC ";
                    break;
                case 2:
                    orderBy = Images.Media.DATE_ADDED + " " + "ASC ";
                    break;
                case 3:
                    orderBy = Images.Media.DISPLAY_NAME + " " + "ASC ";
                    break;
                default:
                    // A null order leaves row order to the provider.
                    orderBy = null;
            }

            //1: 图片, 2: 视频, 3: 音频, 其他: 图片和视频
            if (1 == scanType) {
                candidates.addAll(scanImages(context, selector, args, orderBy, filter));
            } else if (2 == scanType) {
                candidates.addAll(scanVideos(context, selector, args, orderBy, filter));
            } else if (3 == scanType) {
                // Audio combines provider rows with files listed straight from the music app
                // folders; contains uses MediaFile.equals, so a file from both sources is kept
                // once only when equals matches the two objects.
                List<MediaFile> candacceptables = new ArrayList<MediaFile>();
                candacceptables.addAll(scanAudio(context, selector, args, orderBy, filter));
                candacceptables.addAll(MusicFolderLoader.loadFiles(filter));

                for (MediaFile file : candacceptables){
                     if (!candidates.contains(file)){
                         candidates.add(file);
                     }
                }

                if(sortComparator == null) {
                    // Audio always gets an in-memory sort: with orderType 0 and no comparator,
                    // this wrapper sorts by name ascending through compareFiles.
                    this.sortComparator = new ComparatorWrapper(this);
                }
            } else {
                // Each query is ordered on its own, so the joined list has no single order until
                // the sort below.
                candidates.addAll(scanImages(context, selector, args, orderBy, filter));
                candidates.addAll(scanVideos(context, selector, args, orderBy, filter));
            }

            // A supplied comparator wins; otherwise only a non-zero orderType sorts, so orderType
            // 0 keeps the combined query order for images and videos.
            if (sortComparator != null) {
                Collections.sort(candidates, sortComparator);
            } else if (0 != orderType) {
                Collections.sort(candidates, this);
            }

            //1: 按文件夹归纳, 2: 按日期归纳
            if (1 == assortMode) {
                // Grouping keeps input order inside each bucket, so every group starts out in the
                // order of the sort above.
                result = groupByBucket(candidates);
            } else if (2 == assortMode) {
                result = groupByDate(candidates);
            } else {
                // With no grouping mode the map holds only "media" and keys stays empty.
                result.put("media", candidates);
            }

            if (1 == assortMode) {
                // Bucket names are sorted by case-sensitive string order and reversed, and each
                // bucket is then re-sorted by this thread's order, which replaces any custom
                // comparator order inside the groups.
                keys.addAll(sortedKeys(result, null, true));

                for (String k : keys) {
                    Collections.sort(result.get(k), this);
                }

                if (includeAll && !candidates.isEmpty()) {
                    // Prepended so the all-files group comes first; an empty scan adds no such
                    // group.
                    keys.add(0, "MediaScanner.allInOne");
                    // The whole list is re-sorted by orderType as well; the buckets hold their own
                    // lists, so this does not reorder them.
                    Collections.sort(candidates, this);
                    result.put("MediaScanner.allInOne", candidates);
                }
            } else if (2 == assortMode) {
                if (1 == orderType) {
                    // Day keys are decimal strings compared as text and reversed, and each day's
                    // files are re-sorted by this thread's order.
                    keys.addAll(sortedKeys(result, null, true));

                    for (String k : keys) {
                        Collections.sort(result.get(k), this);
                    }
                } else {
                    // Other orders keep day keys in ascending text order and leave the files
                    // inside each day in the order of the earlier sort.
                    keys.addAll(sortedKeys(result, null, false));
                }
            }

            if (null != callback && notify) {
                logger.error("异步通知结果...");
                // Posting hands result and keys to the main thread after all writes to them in
                // this run are done.
                handler.post(() -> notifyCallback());
            }

            // Counts every accepted file, not the number of groups.
            logger.error("扫描完成... size--->" + candidates.size());
        }

        @Override
        public String toString() {
            // Only the query and mode settings are printed; context, filter and callback are left
            // out.
            return "ScannerThread{" +
                    "selector='" + selector + '\'' +
                    ", args=" + Arrays.toString(args) +
                    ", orderBy='" + orderBy + '\'' +
                    ", scanType=" + scanType +
                    ", assortMode=" + assortMode +
                    ", orderType=" + orderType +
                    '}';
        }
    }

    /**
     * 按文件夹(bucket)分组
     *
     * @param files: 媒体文件列表
     * @return: 结果集，按照相应的方式分组
     */
    static android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>> groupByBucket(List<MediaFile> files) {
        // Both locks are on the same class object and reentrant, so the inner one changes nothing.
        synchronized (MediaScanner.class) {
            synchronized (MediaScanner.class) {
                android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>> result = new android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>>();
                ArrayList<MediaFile> info;

                // Files are appended in input order under their bucket name, so a sorted input
                // gives sorted groups and the first file seen decides where its bucket is created.
                for (MediaFile file : files) {
                    if (result.containsKey(file.getBucket())) {
                        info = result.get(file.getBucket());
                    } else {
                        info = new ArrayList<MediaFile>();
                        result.put(file.getBucket(), info);
                    }
                    info.add(file);
                }

                return result;
            }
        }
    }

    /**
     * 以拍摄日期分组归纳媒体文件
     *
     * @param files: 添加的文件列表
     * @return: 以日期分组的Hash表
     */
    static android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>> groupByDate(List<MediaFile> files) {
        synchronized (MediaScanner.class) {
            synchronized (MediaScanner.class) {
                android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>> result = new android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>>();
                String date;
                // One Calendar in the default time zone is reused for every file; only its time is
                // reset per file.
                Calendar calendar = Calendar.getInstance();
                ArrayList<MediaFile> info;

                for (MediaFile file : files) {
                    calendar.setTimeInMillis(file.getExifTime());
                    // The key is TimeUtils.dateToMillis of the year, zero-based Calendar month and
                    // day, written as a decimal string, so files on the same local calendar day
                    // share one group.
                    date = String.valueOf(TimeUtils.dateToMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                    if (result.containsKey(date)) {
                        info = result.get(date);
                    } else {
                        info = new ArrayList<MediaFile>();
                        result.put(date, info);
                    }
                    info.add(file);
                }

                return result;
            }
        }
    }

    /**
     * 排序Map中的关键字，并以列表形式返回
     *
     * @param info:       Hash表
     * @param comparator: 比较函数
     * @param descending: 无比较函数时是否降序
     * @return: 关键字列表
     */
    static synchronized ArrayList<String> sortedKeys(android.support.v4.util.ArrayMap<String, ArrayList<MediaFile>> info, Comparator<String> comparator, boolean descending) {
        synchronized (MediaScanner.class) {
            // The keys come from the "key" entry of MiscUtils.splitMapToArrays, cast to String[]
            // via MiscUtils.newArrayOfType, and are copied into a new ArrayList so the caller gets
            // a resizable list of its own.
            ArrayList<String> keys = new ArrayList<String>(Arrays.asList((String[]) MiscUtils.newArrayOfType((Object[]) MiscUtils.splitMapToArrays(info, "key", "value").get("key"), String.class)));

            if (null != comparator) {
                Collections.sort(keys, comparator);
            } else {
                // Natural String order is case-sensitive: "Camera", "Screenshots", "camera" sort
                // in that order, and descending reverses it to "camera", "Screenshots", "Camera".
                Collections.sort(keys);

                if (descending) {
                    Collections.reverse(keys);
                }
            }

            return keys;
        }
    }

    /**
     * Queries the external image table once and returns accepted rows as MediaFile objects with
     * category 1, filling missing sizes from the image file itself.
     */
    private static ArrayList<MediaFile> scanImages(Context context, String selector, String[] args, String orderBy, MediaFilter filter) {
        synchronized (MediaScanner.class) {
            synchronized (MediaScanner.class) {
                logger.error("scanImage...");
                ArrayList<MediaFile> result = new ArrayList<MediaFile>();
                long id;
                String name;
                String path;
                byte[] arrayPath;
                String type;
                int width;
                int height;
                long size;
                long added;
                long modified;
                String bucket;
                double latitude;
                double longitude;
                int orientation;
                //1: 图片
                int category = 1;
                // selector, args and orderBy are passed straight through; the projection names
                // every column read in the loop below.
                Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        Images.Media._ID,
                        Images.Media.DISPLAY_NAME,
                        Images.Media.DATA,
                        Images.Media.WIDTH,
                        Images.Media.HEIGHT,
                        Images.Media.SIZE,
                        Images.Media.DATE_ADDED,
                        Images.Media.DATE_MODIFIED,
                        Images.Media.BUCKET_DISPLAY_NAME,
                        Images.Media.MIME_TYPE,
                        Images.Media.LATITUDE,
                        Images.Media.LONGITUDE,
                        Images.Media.ORIENTATION
                }, selector, args, orderBy);

                // ContentResolver.query may return null, and that case gives an empty list.
                if (null != cursor) {
                    MediaFile file;
                    IntPair size1;
                    long dur = 0;

                    // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                    // loop body never runs.
                    cursor.moveToFirst();
                    // Reserves room for every row; rows skipped below leave that space unused.
                    result.ensureCapacity(cursor.getCount());

                    while (!cursor.isAfterLast()) {
                        id = cursor.getLong(cursor.getColumnIndex(Images.Media._ID));
                        name = cursor.getString(cursor.getColumnIndex(Images.Media.DISPLAY_NAME));
                        // The path is read as raw bytes, decoded with the platform default charset
                        // and trimmed before use.
                        arrayPath = cursor.getBlob(cursor.getColumnIndex(Images.Media.DATA));

                        // Rows with a null or empty path are dropped without being passed to the
                        // filter.
                        if (null != arrayPath && 0 != arrayPath.length) {
                            path = new String(arrayPath).trim();
                            type = cursor.getString(cursor.getColumnIndex(Images.Media.MIME_TYPE));
                            width = cursor.getInt(cursor.getColumnIndex(Images.Media.WIDTH));
                            height = cursor.getInt(cursor.getColumnIndex(Images.Media.HEIGHT));
                            size = cursor.getLong(cursor.getColumnIndex(Images.Media.SIZE));
                            added = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_ADDED));
                            modified = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_MODIFIED));
                            bucket = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME));
                            latitude = cursor.getDouble(cursor.getColumnIndex(Images.Media.LATITUDE));
                            longitude = cursor.getDouble(cursor.getColumnIndex(Images.Media.LONGITUDE));
                            orientation = cursor.getInt(cursor.getColumnIndex(Images.Media.ORIENTATION));

                            // If either stored dimension is 0, both are replaced by the size
                            // BitmapUtils.getImageSize reports for the file.
                            if (0 == width || 0 == height) {
                                size1 = BitmapUtils.getImageSize(path);
                                width = size1.getX();
                                height = size1.getY();
                            }

                            //秒转换成毫秒
                            modified *= 1000;
                            // MediaStore stores these times in seconds, so 1500 becomes 1500000
                            // milliseconds.
                            added *= 1000;
                            // Images get duration 0, false, and two empty strings in the last
                            // three positions, where the audio scan passes isMusic, artist and
                            // title.
                            file = new MediaFile(
                                    "" + id,
                                    name,
                                    path,
                                    bucket,
                                    category,
                                    size,
                                    width,
                                    height,
                                    dur,
                                    added,
                                    modified,
                                    modified,
                                    type,
                                    latitude,
                                    longitude,
                                    orientation,
                                    false,
                                    "",
                                    "");

                            // The filter sees the fully built file, converted times included.
                            if (null == filter || filter.onFilter(file)) {
                                result.add(file);
                            }
                        }

                        cursor.moveToNext();
                    }

                    // The cursor is closed once the loop has read every row.
                    cursor.close();
                }

                logger.error("result--->" + result.size());

                return result;
            }
        }
    }

    /**
     * Queries the external video table and returns accepted rows as category-2 MediaFile objects,
     * adding duration and falling back to the file itself for missing size or MIME type.
     */
    private static ArrayList<MediaFile> scanVideos(Context context, String selector, String[] args, String orderBy, MediaFilter filter) {
        synchronized (MediaScanner.class) {
            synchronized (MediaScanner.class) {
                logger.error("scanVideo...");

                ArrayList<MediaFile> result = new ArrayList<MediaFile>();
                long id;
                String name;
                String path;
                byte[] arrayPath;
                String type;
                int width;
                int height;
                long duration;
                long size;
                long added;
                long modified;
                double latitude;
                double longitude;
                String bucket;

                //2: 视频
                int category = 2;

                Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                        Video.Media._ID,//视频文件的_id值
                        Video.Media.DISPLAY_NAME,
                        Video.Media.DATA,
                        Video.Media.WIDTH,
                        Video.Media.HEIGHT,
                        Video.Media.DURATION,
                        Video.Media.SIZE,
                        Video.Media.DATE_ADDED,//视频添加到媒体库的日期
                        Video.Media.DATE_MODIFIED,
                        Video.Media.BUCKET_DISPLAY_NAME,
                        Video.Media.MIME_TYPE,
                        Video.Media.LATITUDE,
                        Video.Media.LONGITUDE,
                }, selector, args, orderBy);

                if (null != cursor) {
                    MediaFile file;
                    IntPair size1;

                    cursor.moveToFirst();
                    result.ensureCapacity(cursor.getCount());

                    while (!cursor.isAfterLast()) {
                        id = cursor.getLong(cursor.getColumnIndex(Video.Media._ID));
                        name = cursor.getString(cursor.getColumnIndex(Video.Media.DISPLAY_NAME));
                        arrayPath = cursor.getBlob(cursor.getColumnIndex(Video.Media.DATA));

                        if (null != arrayPath && 0 != arrayPath.length) {
                            path = new String(arrayPath).trim();
                            width = cursor.getInt(cursor.getColumnIndex(Video.Media.WIDTH));
                            height = cursor.getInt(cursor.getColumnIndex(Video.Media.HEIGHT));
                            duration = cursor.getLong(cursor.getColumnIndex(Video.Media.DURATION));
                            size = cursor.getLong(cursor.getColumnIndex(Video.Media.SIZE));
                            added = cursor.getLong(cursor.getColumnIndex(Video.Media.DATE_ADDED));
                            modified = cursor.getLong(cursor.getColumnIndex(Video.Media.DATE_MODIFIED));
                            bucket = cursor.getString(cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME));
                            type = cursor.getString(cursor.getColumnIndex(Video.Media.MIME_TYPE));
                            latitude = cursor.getDouble(cursor.getColumnIndex(Images.Media.LATITUDE));
                            longitude = cursor.getDouble(cursor.getColumnIndex(Images.Media.LONGITUDE));

                            // A zero width or height makes both come from
                            // MediaMetadataUtils.getVideoSize on the file path.
                            if (0 == width || 0 == height) {
                                size1 = MediaMetadataUtils.getVideoSize(path);
                                width = size1.getX();
                                height = size1.getY();
                            }

                            if (TextUtils.isEmpty(type)) {
                                // An empty provider MIME type is replaced by the type
                                // MediaMetadataUtils derives from the path.
                                type = MediaMetadataUtils.getMimeType(path);
                            }

                            //秒转换成毫秒
                            modified *= 1000;
                            // added is converted to milliseconds inline here, so both times reach
                            // MediaFile in milliseconds as in the image scan; orientation is
                            // always 0.
                            file = new MediaFile(
                                    "" + String.valueOf(id),
                                    name,
                                    path,
                                    bucket,
                                    category,
                                    size,
                                    width,
                                    height,
                                    duration,
                                    added * 1000,
                                    modified,
                                    modified,
                                    type,
                                    latitude,
                                    longitude,
                                    0, false, "", "");

                            if (null == filter || filter.onFilter(file)) {
                                result.add(file);
                            }
                        }

                        cursor.moveToNext();
                    }

                    cursor.close();
                }
                logger.error("result--->" + result.size());

                return result;
            }
        }
    }

    /**
     * Queries the external audio table and returns accepted rows as category-3 MediaFile objects
     * with no dimensions or location but with music flag, artist and title.
     */
    private static ArrayList<MediaFile> scanAudio(Context context, String selector, String[] args, String orderBy, MediaFilter filter) {
        synchronized (MediaScanner.class) {
            synchronized (MediaScanner.class) {
                logger.error("scanAudio...");
                ArrayList<MediaFile> result = new ArrayList<MediaFile>();
                long id;
                String name;
                String path;
                byte[] arrayPath;
                String type;
                String title;
                String artist;
                long duration;
                long size;
                long added;
                long modified;
                boolean isMusic;
                String album;
                //3: 音频
                int category = 3;
                Cursor cursor = context.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        Audio.Media._ID,
                        Audio.Media.DISPLAY_NAME,
                        Audio.Media.DATA,
                        Audio.Media.DURATION,
                        Audio.Media.SIZE,
                        Video.Media.DATE_ADDED,
                        Audio.Media.DATE_MODIFIED,
                        Audio.Media.ALBUM,
                        Audio.Media.MIME_TYPE,
                        Audio.Media.IS_MUSIC,
                        Audio.Media.TITLE,
                        Audio.Media.ARTIST
                }, selector, args, orderBy);

                if (null != cursor) {
                    MediaFile file;

                    cursor.moveToFirst();
                    result.ensureCapacity(cursor.getCount());

                    while (!cursor.isAfterLast()) {
                        id = cursor.getLong(cursor.getColumnIndex(Images.Media._ID));
                        name = cursor.getString(cursor.getColumnIndex(Images.Media.DISPLAY_NAME));
                        arrayPath = cursor.getBlob(cursor.getColumnIndex(Video.Media.DATA));

                        if (null != arrayPath && 0 != arrayPath.length) {
                            path = new String(arrayPath).trim();
                            duration = cursor.getLong(cursor.getColumnIndex(Audio.Media.DURATION));
                            size = cursor.getLong(cursor.getColumnIndex(Audio.Media.SIZE));
                            added = cursor.getLong(cursor.getColumnIndex(Video.Media.DATE_ADDED));
                            modified = cursor.getLong(cursor.getColumnIndex(Audio.Media.DATE_MODIFIED));
                            album = cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM));
                            type = cursor.getString(cursor.getColumnIndex(Audio.Media.MIME_TYPE));
                            // Any non-zero IS_MUSIC value counts as music.
                            isMusic = 0 != cursor.getInt(cursor.getColumnIndex(Audio.Media.IS_MUSIC));
                            artist = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST));
                            title = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));

                            if (TextUtils.isEmpty(type)) {
                                type = MediaMetadataUtils.getMimeType(path);
                            }

                            //秒转换成毫秒
                            modified *= 1000;
                            // The album goes in the position the image and video scans give the
                            // bucket name, so bucket grouping of audio collects files per album.
                            file = new MediaFile(
                                    "" + String.valueOf(id),
                                    name,
                                    path,
                                    album,
                                    category,
                                    size,
                                    0,
                                    0,
                                    duration,
                                    1000 * added,
                                    modified,
                                    modified,
                                    type,
                                    0,
                                    0,
                                    0,
                                    isMusic,
                                    artist,
                                    title);

                            if (null == filter || filter.onFilter(file)) {
                                result.add(file);
                            }
                        }

                        cursor.moveToNext();
                    }

                    cursor.close();
                }

                logger.error("result--->" + result.size());

                return result;
            }
        }
    }

    /**
     * 扫描媒体文件，包括图片、视频和音频
     *
     * @param context:     Activity上下文
     * @param scanType:    扫描类型, 如: 图片, 视频, 音频, 或图片和视频
     * @param assortMode:  归纳模式, 如: 按文件夹, 按日期, 或无归纳
     * @param orderType:   排序类型, {@link ScannerThread#compare(Object, Object)}
     * @param includeAll:  结果是否要包含<code>All</code>项目(即所有的文件)
     * @param filter:      结果过滤
     * @param sortComparator: 自定义排序比较器
     * @param callback:    回调接口
     */
    public static synchronized void scan(Context context, int scanType, int assortMode, int orderType, boolean includeAll, MediaFilter filter,ComparatorWrapper sortComparator, ScanCallback callback) {
        // Each call starts a new worker and returns at once; the callback comes later on the main
        // thread, and the lock covers only the thread's start.
        synchronized (MediaScanner.class) {
            new ScannerThread(context, null, null, null, scanType, assortMode, orderType, includeAll, filter, sortComparator, callback, true).start();
        }
    }


}
