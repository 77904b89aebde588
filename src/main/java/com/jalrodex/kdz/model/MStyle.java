/*
 * Text style preset read from JSON, with font colours, a background colour or image, a font and a
 * membership flag; DEFAULT_STYLE provides a built-in fallback made from the TextStyle palette.
 */
package com.jalrodex.kdz.model;

import com.google.gson.annotations.SerializedName;
import com.jalrodex.kdz.ui.edit.TextStyle;

public class MStyle extends ModelBase<MStyle> {

    /**
     * Built once when the class loads; it takes palette entries 0, 5 and 3 as normal text, focused
     * text and background colour.
     */
    public static final MStyle DEFAULT_STYLE;
    static {
        // Integer.toHexString writes the full 32-bit value without zero padding, so 0xFFFF0000
        // becomes "#ffff0000", while a value whose top bits are 0 gives a shorter string.
        String normal = "#" + Integer.toHexString(TextStyle.COLORS[0]);
        String checked = "#" + Integer.toHexString(TextStyle.COLORS[5]);
        String bg = "#" + Integer.toHexString(TextStyle.COLORS[3]);
        DEFAULT_STYLE = new MStyle(normal, checked, bg);
    }

    public String id = "";
    public String name = "";
    @SerializedName("image")        public String imageUrl = "";
    @SerializedName("font_color")   public String fontColor = "";
    @SerializedName("font_color2")  public String focusFontColor = "";
    @SerializedName("back_color")   public String bgColor = "";
    public String bgImage = "";
    public String font = "";
    @SerializedName("vip")          public int needVip;

    public String bgFilePath = "";//背景图片路径

    /**
     * Used only for DEFAULT_STYLE; id, name, images and font keep their empty defaults, and
     * needVip stays 0.
     */
    private MStyle(String normal, String checked, String color) {
        this.fontColor = normal;
        this.focusFontColor = checked;
        this.bgColor = color;
    }

    /**
     * The fontUrl argument is stored in font, and bgFilePath holds a local background path that is
     * not part of the JSON mapping.
     */
    public MStyle(
            String id,
            String name,
            String imageUrl,
            String fontColor,
            String focusFontColor,
            String bgColor,
            String bgImage,
            String fontUrl,
            int needVip,
            String bgFilePath) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.fontColor = fontColor;
        this.focusFontColor = focusFontColor;
        this.bgColor = bgColor;
        this.bgImage = bgImage;
        this.font = fontUrl;
        this.needVip = needVip;
        this.bgFilePath = bgFilePath;
    }
}
