/*
 * Background music entry read from JSON, plus a local itemState field that a list uses to show
 * whether the track is unselected, playing, paused, buffering or waiting for its player.
 */
package com.jalrodex.kdz.model;

import com.google.gson.annotations.SerializedName;

public class    MMusic extends ModelBase<MMusic> {
    private static final long serialVersionUID = -6916976862856969793L;
    /**
     * Allowed values of itemState; only UNSELECTED is set in this class.
     */
    public static final int UNSELECTED = 0;        //未选中
    public static final int SELECTED_PLAY = 1;     //播放
    public static final int SELECTED_PAUSE = 2;    //暂停
    public static final int SELECTED_LOADING = 3;  //缓冲
    public static final int SELECTED_UN_PREPARED = 4;//未准备播放器

    public String id = "";
    public String name = "";
    @SerializedName("image")        public String imageUrl = "";
    @SerializedName("music_url")    public String musicUrl = "";
    public String artist = "";
    @SerializedName("length_time")  public String duration;
    /**
     * Not given a JSON name, so it takes the field name as its key; a freshly built entry starts
     * UNSELECTED.
     */
    public int itemState = UNSELECTED;

    /**
     * Sets every data field from the arguments and leaves itemState at UNSELECTED; duration has no
     * default, so a null argument stays null.
     */
    public MMusic( String id,
            String name,
            String artist,
            String imageUrl,
            String musicUrl,
            String duration) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.duration = duration;
        this.musicUrl = musicUrl;
        this.artist = artist;
    }
}
