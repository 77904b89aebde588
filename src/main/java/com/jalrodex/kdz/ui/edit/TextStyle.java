/*
 * Holds a serializable text style: a typeface name, a normal text color, a key text color and a
 * TextBackground, each with a default taken from COLORS. transformMStyle builds one from an MStyle
 * and falls back to the default for each field whose value is empty or not accepted as a hex
 * color. equals compares all four fields.
 */
package com.jalrodex.kdz.ui.edit;

import android.graphics.Color;
import android.text.TextUtils;

import com.jalrodex.kdz.model.MStyle;
import com.jalrodex.kdz.model.MTextTexture;
import com.quaneto.tools.StringUtils;

import java.io.Serializable;

public class TextStyle implements Serializable {
    /**
     * Palette of color ints. Index 0 is the default text color, 5 the default key color and 3 the
     * default background color.
     */
    public static final Integer[] COLORS = new Integer[]{-1, -8224882, -11909288, -16777216, -5701354, -1310692,
            -48100, -31468, -17128, -4077,
            -5385439, -14433789, -16744669, -15932521, -16340584, -16723713, -15108609, -13882668, -11925577, -9035265,
            -4902941, -42320, -2226270, -2226347, -8716231, -12441310, -10474478, -7645398, -5342680};
    private TextBackground background = new TextBackground();
    private int keyTextColor = COLORS[5];
    private int textColor = COLORS[0];
    private String typeface = "系统加粗";

    public TextStyle() {

    }

    public TextStyle(String typeface, int textColor, int keyTextColor, TextBackground background) {
        this.typeface = typeface;
        this.textColor = textColor;
        this.keyTextColor = keyTextColor;
        this.background = background;
    }

    /**
     * Each color is parsed only if isHexColor accepts the string, otherwise its default is kept.
     * For the background, a non-empty bgFilePath wins as a texture with 0, then a hex bgColor,
     * then COLORS[3].
     */
    public static TextStyle transformMStyle(MStyle mStyle) {
        String typeface = TextUtils.isEmpty(mStyle.font) ? "系统加粗" : mStyle.font;
        int textColor = COLORS[0];
        if (StringUtils.isHexColor(mStyle.fontColor)) {
            textColor = Color.parseColor(mStyle.fontColor);
        }
        int keyTextColor = COLORS[5];
        if (StringUtils.isHexColor(mStyle.focusFontColor)) {
            keyTextColor = Color.parseColor(mStyle.focusFontColor);
        }
        TextBackground background;
        if (!TextUtils.isEmpty(mStyle.bgFilePath)) {
            MTextTexture texture = new MTextTexture(mStyle.bgFilePath);
            background = new TextBackground(texture, 0);
        } else if (StringUtils.isHexColor(mStyle.bgColor)) {
            background = new TextBackground(Color.parseColor(mStyle.bgColor));
        } else {
            background = new TextBackground(COLORS[3]);
        }
        return new TextStyle(typeface,textColor,keyTextColor,background);
    }

    /**
     * The super.equals call is the identity check. The field comparison needs this style's
     * background and the other style's typeface to be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if(super.equals(obj))
            return true;
        if(obj instanceof TextStyle){
            TextStyle style = (TextStyle) obj;
            return style.background.equals(background)
                   && style.textColor == textColor
                   && style.keyTextColor == keyTextColor
                   && style.typeface.equals(typeface);
        }
        return false;
    }

    public TextBackground getBackground() {
        return background;
    }

    public void setBackground(TextBackground background) {
        this.background = background;
    }

    public int getKeyTextColor() {
        return keyTextColor;
    }


    public void setKeyTextColor(int keyTextColor) {
        this.keyTextColor = keyTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }


    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

}
