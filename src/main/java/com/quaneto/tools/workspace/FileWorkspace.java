/*
 * Base for a workspace: a root directory whose sub-directories a subclass lists in three groups,
 * regular, cache and temporary, all relative to the root. Construction resolves the root, creates
 * it and every listed sub-directory, and records whether all of them were created. After that it
 * maps workspace-relative paths to files and streams, builds timestamp-named files, measures sizes
 * on disk and deletes either one directory or all three groups.
 */
package com.quaneto.tools.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.quaneto.tools.FileUtils;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 基于文件的工作空间
 */
public abstract class FileWorkspace implements FileNameGenerator {

    protected final Logger logcat = Logger.forObject(this);
    protected final Context mContext;
    private final String mRoot;
    private final boolean mPrivate;
    private final boolean mPrepared;

    /**
     * getRoot, isPrivate and the getRelative*Dirs methods are called from here, before a
     * subclass's own fields are assigned, so their implementations must not depend on subclass
     * instance fields.
     */
    protected FileWorkspace(Context context) {
        mContext = context;
        mRoot = getRoot().getAbsolutePath();
        mPrivate = isPrivate();
        // Runs after mRoot is assigned, because init builds every path from it.
        mPrepared = init(context);
        // toString calls getFileSize(null), so this log line walks every listed directory on disk.
        logcat.error("初始化结果: " + this);
    }

    /**
     * 初始化
     */
    private boolean init(Context context) {
        // Failing to create the root is only logged; init continues to the sub-directories.
        if (!FileUtils.makeDirs(mRoot)) {
            logcat.error(String.format("主目录(%s)创建失败!!!", mRoot));
        }
        if (isPrivate()) {
            FileUtils.createNoMediaFile(mRoot);
        }
        // Directories are created in the order regular, cache, then temporary. The first failure
        // returns false, so later directories are not created and mPrepared is false.
        String[] paths = MiscUtils.concatArrays(getRelativeDirs(), getRelativeCacheDirs(), getRelativeTempDirs());
        for (String path : paths) {
            File file = getFile(path);
            if (!FileUtils.makeDirs(file.getAbsolutePath())) {
                logcat.error(String.format("目录(%s)创建失败!!!", file.getAbsolutePath()));
                return false;
            }
        }
        return true;
    }

    /**
     * 清理其中的文件夹及其内容
     *
     * @param childPath 子文件夹名称
     * @return 所删除的文件大小
     */
    public long clean(String childPath) {
        long size = 0;
        // A null or empty name deletes the cache, temporary and then regular directories, summing
        // the byte counts that deletePaths returns.
        if (TextUtils.isEmpty(childPath)) { // 删除所有
            for (int i = 0; i < getRelativeCacheDirs().length; i++) {
                size += FileUtils.deletePaths(true, getFile(getRelativeCacheDirs()[i]).getAbsolutePath());
            }
            for (int i = 0; i < getRelativeTempDirs().length; i++) {
                size += FileUtils.deletePaths(true, getFile(getRelativeTempDirs()[i]).getAbsolutePath());
            }
            for (int i = 0; i < getRelativeDirs().length; i++) {
                size += FileUtils.deletePaths(true, getFile(getRelativeDirs()[i]).getAbsolutePath());
            }
        } else {
            // A named path is resolved relative to the root and deleted on its own.
            size = FileUtils.deletePaths(true, getFile(childPath).getAbsolutePath());
        }
        logcat.error(FileUtils.toMegabytes(size) + "MB files cleaned.");
        return size;
    }

    @Override
    public File generateFileByTimestamp(String dirName, String suffix) {
        // For dirName "img", suffix "jpg" and time 12345 this gives root/img/12345.jpg, and an
        // empty suffix adds no dot. Nothing is created on disk, and two calls within the same
        // millisecond produce the same name.
        return new File(mRoot + File.separator + dirName, System.currentTimeMillis() + (TextUtils.isEmpty(suffix) ? "" : "." + suffix));
    }

    /**
     * 获取最大缓存体积
     *
     * @return 字节
     */
    public long getCacheMaxSize() {
        // 100 × 1024 × 1024 bytes.
        return 104857600L; // 100MB
    }

    /**
     * 获取工作空间根目录
     */
    public abstract File getRoot();

    /**
     * 是否隐藏工作空间
     */
    public abstract boolean isPrivate();

    /**
     * 获取相对目录
     *
     * @return 相对的目录列表
     */
    protected abstract String[] getRelativeDirs();

    /**
     * 获取相对缓存的目录
     *
     * @return 相对的目录列表
     */
    protected abstract String[] getRelativeCacheDirs();

    /**
     * 获取相对的临时目录
     *
     * @return 相对的目录列表
     */
    protected abstract String[] getRelativeTempDirs();

    /**
     * 获取公共的媒体文件目录，此目录的内容使用 {@link SystemUtils#getDcimFile(String)}
     */
    public File getDCIM(String path) {
        return SystemUtils.getDcimFile(path);
    }

    /**
     * 返回工作空间下的文件(或文件夹)
     *
     * @param path 文件路径（相对于workspace的路径）
     * @return 文件
     */
    public File getFile(String path) {
        return new File(mRoot + File.separator + path);
    }

    /**
     * 返回文件(或文件夹)
     *
     * @param path     文件路径（相对于workspace的路径）
     * @param fileName 文件名
     * @return 文件
     */
    public File getFile(String path, String fileName) {
        // fileName is resolved under the directory that getFile(path) returns.
        return new File(getFile(path), fileName);
    }

    /**
     * 获取工作空间指定目录的文件体积 (所有资源文件、缓存的总和)
     */
    public final long getFileSize(String path) {
        long size = 0;
        if (!TextUtils.isEmpty(path)) {
            // A null or empty path totals all three directory groups instead.
            size = FileUtils.sizeOf(getFile(path));
        } else {
            for (String name : MiscUtils.concatArrays(getRelativeDirs(), getRelativeCacheDirs(), getRelativeTempDirs())) {
                size += FileUtils.sizeOf(getFile(name));
            }
        }
        return size;
    }

    /**
     * 从asset获取文件
     *
     * @param fileName 文件名
     * @return 文件输入流
     */
    public final InputStream openAsset(String fileName) throws IOException {
        // Mode 0 is AssetManager.ACCESS_UNKNOWN; the caller must close the stream.
        return mContext.getAssets().open(fileName, 0);
    }

    /**
     * 返回指向某个文件的{@link InputStream}实例
     *
     * @param fileName 文件路径（相对于workspace的路径）
     * @return 文件输入流
     */
    public InputStream openInputFile(String fileName) throws FileNotFoundException {
        return new FileInputStream(mRoot + File.separator + fileName);
    }

    /**
     * 返回指向某个文件的{@link OutputStream}实例，用于写入文件
     *
     * @param fileName 文件路径（相对于workspace的路径）
     * @return 文件输出流
     * @throws FileNotFoundException 文件未找到
     */
    public final OutputStream openWriteFile(String fileName) throws FileNotFoundException {
        // FileOutputStream creates or truncates the file, but its parent directory must already
        // exist.
        return new FileOutputStream(mRoot + File.separator + fileName);
    }

    @Override
    public String toString() {
        return "FileWorkspace{" +
                "root='" + mRoot + '\'' +
                ", private=" + mPrivate +
                ", size=" + getFileSize(null) +
                ", maxSize=" + getCacheMaxSize() +
                ", prepared=" + mPrepared +
                '}';
    }
}
