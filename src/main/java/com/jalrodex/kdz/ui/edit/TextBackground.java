/*
 * A serializable, cloneable value describing a text background: a solid ARGB colour, a resource id
 * or a texture, plus a tile mode. The resource and texture constructors set the colour to fully
 * transparent, while the no-argument constructor keeps opaque black. equals compares all four
 * fields.
 */
package com.jalrodex.kdz.ui.edit;

import com.jalrodex.kdz.model.MTextTexture;

import java.io.Serializable;

public class TextBackground implements Serializable, Cloneable {

    public static final int TILE_MODE_DISABLE = 0;
    public static final int TILE_MODE_REPEAT = 1;
    public static final int TILE_MODE_MIRROR = 2;

    private int bgColor = 0xFF000000;
    private int bgResId;
    private MTextTexture texture;
    /**
     * Holds one of the TILE_MODE constants; getTailMode and setTailMode read and write it.
     */
    private int tileMode = TILE_MODE_DISABLE;

    public TextBackground() {
    }

    public TextBackground(int bgColor) {
        this.bgColor = bgColor;
    }

    public TextBackground(int bgResId, int tailMode) {
        this.bgResId = bgResId;
        this.tileMode = tailMode;
        this.bgColor = 0x00000000;
    }

    public TextBackground(MTextTexture texture, int tailMode) {
        this.texture = texture;
        this.tileMode = tailMode;
        this.bgColor = 0x00000000;
    }

    public TextBackground(String texture, int tailMode) {
        this.texture = new MTextTexture(texture);
        this.tileMode = tailMode;
        this.bgColor = 0x00000000;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getBgResId() {
        return bgResId;
    }

    public int getTailMode() {
        return tileMode;
    }

    public MTextTexture getTexture() {
        return texture;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public void setTailMode(int mode) {
        this.tileMode = mode;
    }

    public void setTexture(MTextTexture texture) {
        this.texture = texture;
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals is an identity check here. Texture is compared null-safely, so two null
        // textures match.
        if (super.equals(o)) return true;
        if (!(o instanceof TextBackground)) return false;
        TextBackground tb = (TextBackground) o;
        return tb.bgColor == bgColor && tb.bgResId == bgResId &&
                (tb.texture == texture || (tb.texture != null && texture != null && tb.texture.equals(texture))) &&
                tb.tileMode == tileMode;
    }
}
