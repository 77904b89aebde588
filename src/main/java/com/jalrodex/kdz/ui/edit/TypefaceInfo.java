/*
 * Maps a downloadable typeface entry from JSON with Gson, using the keys id, name, image, url and
 * vip. localPath has no JSON key and stays empty unless set in code.
 */
package com.jalrodex.kdz.ui.edit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class TypefaceInfo implements Serializable{
    @SerializedName(value = "id")
    public int id = -1;
    @SerializedName(value = "name")
    public String name = "";
    @SerializedName(value = "image")
    public String imageUrl = "";
    @SerializedName(value = "url")
    public String downloadUrl = "";
    @SerializedName(value = "vip")
    public int needVip = 0;
    public String localPath = "";

    /**
     * Used by Gson so that the field defaults above apply to parsed entries.
     */
    TypefaceInfo(){
    }

    /**
     * Builds an entry with only a name and id 0, keeping the other defaults.
     */
    public TypefaceInfo(String name){
        this.name = name;
        this.id = 0;
    }
}
