/*
 * Model mapped by @SerializedName keys. If no data fills them, the initializers leave money at
 * 5.00, number at 0 and i_code empty.
 */
package com.jalrodex.kdz.ui.popularise;

import com.google.gson.annotations.SerializedName;
import com.jalrodex.kdz.model.ModelBase;

import java.util.List;

public class MSpreadInfo extends ModelBase {
    @SerializedName("poster")
    public List<Poster> poster;

    @SerializedName("money")
    public float money = 5.00f;
    @SerializedName("number")
    public int number = 0;
    @SerializedName("i_code")
    public String i_code = "";

    class Poster extends ModelBase {
        String img;
        float size;
        String color;
        int x;
        int y;

    }

}
