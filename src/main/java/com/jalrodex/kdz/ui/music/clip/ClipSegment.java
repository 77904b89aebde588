package com.jalrodex.kdz.ui.music.clip;

import com.quaneto.tools.media.info.MediaInfo;

public class ClipSegment {

    public String title;
    public MediaInfo media;
    public String path;

    public ClipSegment(String title, MediaInfo media, String path) {
        this.title = title;
        this.media = media;
        this.path = path;
    }

}
