/*
 * Lists audio files directly from four fixed app download folders under the internal and external
 * storage roots, so MediaScanner can merge them with provider results. loadFiles joins each
 * present root with each folder, reads each directory one level deep, and keeps regular files
 * whose MIME type MediaMetadataUtils resolves, building each MediaFile from its absolute path
 * before the optional filter.
 */
package com.quaneto.tools.content;

import android.text.TextUtils;

import com.quaneto.tools.StorageVolumes;
import com.quaneto.tools.media.MediaMetadataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MusicFolderLoader {

    /**
     * Relative folder paths that loadFiles walks; a HashSet, so the visiting order is unspecified.
     */
    private  static final Set<String> folderNames = new HashSet<>();

    //网易云音乐： netease/cloudmusic/Music/
    // QQ音乐： qqmusic/song/
    // 酷我音乐： KuwoMusic/music/
    // 酷狗音乐： kgmusic/download/
    private static final android.support.v4.util.ArrayMap<String,String> appFolders = new android.support.v4.util.ArrayMap<>();

    static {
        appFolders.put("酷我","KuwoMusic/music/");
        appFolders.put("酷狗","kgmusic/download/");
        appFolders.put("qq音乐","qqmusic/song/");
        appFolders.put("网易云音乐","netease/cloudmusic/Music/");

        // Same four paths as the appFolders values; loadFiles reads only this set.
        folderNames.add("KuwoMusic/music/");
        folderNames.add("kgmusic/download/");
        folderNames.add("qqmusic/song/");
        folderNames.add("netease/cloudmusic/Music/");
    }

    static List<MediaFile> loadFiles(MediaScanner.MediaFilter filter) {

        List<MediaFile> mediaFiles = new ArrayList<>();

        List<String> paths = new ArrayList<>();
        // Each folder is joined to the internal root and then the external root when present,
        // giving up to eight paths.
        for (String md : folderNames){
            if (StorageVolumes.hasInternal()){
                paths.add(StorageVolumes.getInternalDir() + File.separator +md);
            }

            if (StorageVolumes.hasExternal()){
                paths.add(StorageVolumes.getExternalDir() + File.separator +md);
            }
        }

        for (String p : paths){
            File file = new File(p);
            File[] listFiles = file.listFiles();
            // listFiles returns null when the path is missing or not a directory, so such folders
            // are skipped.
            if (listFiles == null){
                continue;
            }

            for (File f : listFiles){
                String mime = MediaMetadataUtils.getMimeType(f.getAbsolutePath());
                // Subfolders are not searched, and files with no resolvable MIME type or an empty
                // name are skipped.
                if(f.isFile() && !TextUtils.isEmpty(mime) && !TextUtils.isEmpty(f.getName())) {
                    try {
                        MediaFile mediaFile = new MediaFile(f.getAbsolutePath());
                        if (filter == null || filter.onFilter(mediaFile)) {
                            mediaFiles.add(mediaFile);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        // Files are in directory-listing order; MediaScanner sorts audio afterwards.
        return mediaFiles;
    }
}
