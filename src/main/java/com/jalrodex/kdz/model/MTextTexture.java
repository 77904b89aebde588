package com.jalrodex.kdz.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MTextTexture implements Serializable{

    public String imagePath = "";       //物理路径
    @SerializedName("t_image")  public String iconUrl = "";
    @SerializedName("image")    public String imageUrl = "";
    @SerializedName("vip")      public int needVip = 0;
    @SerializedName("id")
    public int id = -1;
    public String name = "";

    public MTextTexture(String path) {
        // hashCode() is overridden to return 0, so the identity hash gives each texture built here its own id.
        id = System.identityHashCode(this);
        imagePath = path;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when it is the same instance or has the same id.
        return super.equals(obj) || (obj instanceof MTextTexture) && ((MTextTexture) obj).id == this.id;
    }

    /**
     * A constant hash stays consistent with equality by id, but it puts every entry in one bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
