/*
 * Static helpers for counting, measuring, deleting, copying and creating files and directories,
 * reading streams and assets, and decoding, scaling or downloading bitmaps. The path checks build
 * on each other: pathsExist feeds countEntries, which feeds allEmpty, which the recursive size and
 * delete walks use to skip empty directories before listing children. Deletion walks depth first
 * and adds up each entry's length before removing it, so callers learn how many bytes were freed.
 * Most methods report failure by returning null, false, zero or the original path instead of
 * throwing.
 */
package com.quaneto.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quaneto.tools.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class FileUtils {
    private static final Logger logger = Logger.forClass(FileUtils.class);

    private FileUtils() {
    }

    /**
     * Divides by 1024 twice, so 1048576 bytes gives 1.0 and 524288 gives 0.5; multiplying by 1.0
     * first makes the division floating point, so fractions are kept.
     */
    public static double toMegabytes(long bytes) {
        return (bytes * 1.0 / 1024) / 1024;
    }

    /**
     * Returns 0 for a null, empty or missing path, 1 for a regular file, and the number of direct
     * children for a directory; a directory that cannot be listed makes listFiles return null,
     * which also maps to 0.
     */
    public static int countEntries(String path) {
        if (!pathsExist(path)) {
            return 0;
        }
        File file = new File(path);
        if (file.isFile()) {
            return 1;
        }
        File[] files = file.listFiles();
        return files != null ? files.length : 0;
    }

    /**
     * Deletes the file or the whole directory tree below it and returns the sum of the length()
     * values of the entries it removes; children go first so a directory is emptied before its own
     * delete runs, and a null argument returns 0.
     */
    public static long deleteFileSize(File file) {
        long size = 0;
        if (file != null) {
            // Children are visited only for a directory that has entries and lists successfully.
            if (file.isDirectory() && !allEmpty(file.getAbsolutePath()) && file.listFiles() != null) {
                for (File toDelete : file.listFiles()) {
                    if (toDelete != null)
                        size += deleteFileSize(toDelete);
                }
            }
            // For a directory this adds the length the file system reports for the directory entry
            // itself, on top of its children's totals.
            size += file.length();
            // nanoTime gives a name in the same parent that is unlikely to clash with an existing
            // sibling.
            File to = new File(file.getParent(), String.valueOf(System.nanoTime()));
            // Rename to a unique name and delete that; if renaming fails, delete in place.
            if (file.renameTo(to)) {
                to.delete();
            } else {
                file.delete();
            }
        }
        return size;
    }

    /**
     * With deleteChildren true, a directory's contents are removed but the directory itself stays;
     * a file is removed whatever the flag says. Null or empty entries and paths that do not exist
     * are skipped, and the total comes from deleteFileSize.
     */
    public static long deletePaths(boolean deleteChildren, String... paths) {
        if (paths == null) {
            return 0;
        }
        long size = 0;
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (filesExist(file)) {
                    if (deleteChildren && !file.isFile()) {
                        if (!allEmpty(file.getAbsolutePath()) && file.listFiles() != null) {
                            File[] children = file.listFiles();
                            for (int i = 0; i < children.length; i++) {
                                // Passing false sends each child, file or directory, through
                                // deleteFileSize, so it is removed completely.
                                size += deletePaths(false, children[i].getAbsolutePath());
                            }
                        }
                    } else {
                        size += deleteFileSize(file);
                    }
                }
            }
        }
        return size;
    }

    /**
     * Removes each path completely, directories included.
     */
    public static long deletePaths(String... paths) {
        return deletePaths(false, paths);
    }

    /**
     * True only when every argument is non-null and exists; a null array or no arguments at all
     * also gives true, unlike pathsExist, which returns false for a null array.
     */
    public static boolean filesExist(File... files) {
        if (files != null) {
            for (File file : files) {
                if (file == null || !file.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the stream to its end in 4 KB chunks and returns all of its bytes, or null if an
     * exception is thrown; the stream is closed in every case, so the caller hands over ownership.
     */
    public static byte[] readStream(InputStream in) {
        try {
            BufferedInputStream bin = new BufferedInputStream(in);
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024 * 4];
            int len;
            while (-1 != (len = bin.read(buf))) {
                baout.write(buf, 0, len);
            }
            return baout.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds up sizeOf for each non-empty path; missing paths add 0 and a null array gives 0.
     */
    public static long sizeOfPaths(String... paths) {
        long sizeOfPath = 0L;
        if (paths != null) {
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    sizeOfPath += sizeOf(new File(path));
                }
            }
        }
        return sizeOfPath;
    }

    /**
     * Gives a file's length, or for a directory the sum over its tree; a null or missing file
     * gives 0. Subdirectories with entries are walked recursively, while an empty or unlistable
     * one adds its own length() instead, so a directory holding a 10-byte file and an empty
     * subdirectory gives 10 plus that subdirectory's length.
     */
    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        long sizeOfPath = 0L;
        if (file.isDirectory()) {
            if (!allEmpty(file.getAbsolutePath()) && file.listFiles() != null) {
                for (File temp : file.listFiles()) {
                    if (temp.isDirectory() && temp.listFiles() != null && temp.listFiles().length > 0) {
                        sizeOfPath += sizeOf(temp);
                    } else {
                        sizeOfPath += temp.length();
                    }
                }
            }
        } else {
            sizeOfPath = file.length();
        }
        return sizeOfPath;
    }

    /**
     * Uses units of 1000, unlike toMegabytes, which divides by 1024: 250000 gives "0.25 MB", 1500
     * gives "1.5 KB", 99 gives "99 B", and 100 already shows as "0.1 KB". Locale.US keeps the
     * decimal mark a dot.
     */
    public static String formatSize(long size) {
        if (size >= 100000L) {
            // 100 KB
            return String.format(Locale.US, "%.2f MB", size / 1000f / 1000f);
        } else if (size >= 100L) {
            // 100 B
            return String.format(Locale.US, "%.1f KB", size / 1000f);
        } else {
            return String.format(Locale.US, "%d B", size);
        }
    }

    public static String getParentPath(String path) {
        // Also null when the path has no parent part, as for "a.txt".
        return path == null ? null : new File(path).getParent();
    }

    public static String getFileName(String path) {
        // A null path gives "" rather than null; otherwise the last name segment, so
        // "/sdcard/x/pic.jpg" gives "pic.jpg".
        return path == null ? "" : new File(path).getName();
    }

    /**
     * False for a null array, for any null or empty entry, or for any path that does not exist; an
     * empty array gives true.
     */
    public static boolean pathsExist(String... paths) {
        if (paths != null) {
            for (String path : paths) {
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when no argument has entries; a missing path counts as empty, like an empty directory,
     * and so does a null array.
     */
    public static boolean allEmpty(String... parents) {
        if (parents != null) {
            for (String parent : parents) {
                if (countEntries(parent) > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Succeeds only if every path exists afterwards; mkdirs also creates missing parents, and the
     * loop stops at the first failure, keeping directories already made.
     */
    public static boolean makeDirs(String... parents) {
        for (String parent : parents) {
            if (!pathsExist(parent) && !(!TextUtils.isEmpty(parent) && new File(parent).mkdirs())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes sure each directory exists and holds a ".nomedia" file; createNewFile returns false
     * when the file is already there, so an existing marker makes the result false, while
     * directories that cannot be created are skipped without changing the result.
     */
    public static boolean createNoMediaFile(String... parents) {
        boolean result = true;
        for (String parent : parents) {
            if (makeDirs(parent)) {
                try {
                    result &= new File(parent + File.separator + ".nomedia").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * readLine strips line endings and the lines are appended with no separator, so a multi-line
     * asset comes back as one line; an IO error returns null.
     */
    public static String readAsset(Context context, String file) {
        try (InputStream stream = context.getAssets().open(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            StringBuilder builder = new StringBuilder();
            String chapter;
            while ((chapter = reader.readLine()) != null) {
                builder.append(chapter);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales the decoded image to size by size pixels, not keeping its aspect ratio, and writes it
     * to targetPath as JPEG at quality 80. Returns null when the source is missing, targetPath on
     * success, and the source path when the target directory can't be made, decoding fails or an
     * IO error occurs.
     */
    public static String compressImage(String path, int size, String targetPath) {
        try {
            if (!pathsExist(path)) {
                return null;
            }
            if (!makeDirs(getParentPath(targetPath))) {
                return path;
            }
            Bitmap bitmap;
            try (InputStream is = new FileInputStream(new File(path))) {
                bitmap = BitmapFactory.decodeStream(is);
            }
            if (bitmap == null) {
                return path;
            }
            // The decoded original is recycled once the scaled copy exists, releasing its pixel
            // memory before the write.
            Bitmap spareBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try (FileOutputStream outputStream = new FileOutputStream(targetPath)) {
                spareBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
            }
            return targetPath;
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Returns false, and prints the error, when the source cannot be read or the target written.
     */
    public static boolean copyFile(String fromFile, String toFile) {
        FileInputStream in = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File out = new File(toFile);
            // An existing target is deleted first so the copy starts from an empty file.
            if (out.exists()) {
                out.delete();
            }

            in = new FileInputStream(fromFile);
            bis = new BufferedInputStream(in);
            fos = new FileOutputStream(out);
            bos = new BufferedOutputStream(fos);

            // Copies in 5 KB chunks; flush writes the buffered tail before true is returned.
            byte[] buf = new byte[1024 * 5];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close errors are dropped so they cannot change the result already chosen.
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
                if (fos != null)
                    fos.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the decoded response body, or null when the URL is malformed, the request fails, the
     * body is not a decodable image, or memory runs out while decoding; the connection is
     * disconnected in every case once opened.
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();

            try (InputStream is = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
