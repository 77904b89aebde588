/*
 * Theme colour entry read by Gson: JSON "id", "vip" and "func" fill id, needVip and value, and the
 * constructor sets only the colour value.
 */
package com.jalrodex.kdz.model;

import com.google.gson.annotations.SerializedName;

public class MColor extends ModelBase{

    @SerializedName("id")       public int id = 0;
    @SerializedName("vip")      public int needVip = 0;
    @SerializedName("func")     public String value;

    public MColor(String color) {
        this.value = color;
    }
}
