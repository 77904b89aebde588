/*
 * Immutable width and height pair used to choose encoder resolutions. It offers aspect-ratio
 * tests, equality against other sizes or Bitmaps, and copies.
 */
package com.quaneto.tools.media.codec;

import android.graphics.Bitmap;

import org.json.JSONObject;

public final class Size2i implements Cloneable
{
  public final int width;
  public final int height;

  public Size2i(Size2i size)
  {
    this.width = size.width;
    this.height = size.height;
  }

  /**
   * Missing keys give 0 through optInt.
   */
  public Size2i(JSONObject json) {
    this.width = json.optInt("width");
    this.height = json.optInt("height");
  }

  public Size2i(int w, int h) {
    this.width = w;
    this.height = h;
  }

  /**
   * Both sides must be greater than 1, so a 1x720 size is invalid.
   */
  public boolean isValid()
  {
    return this.width > 1 && this.height > 1;
  }

  public boolean isLandscape16to9()
  {
    // Accepts a ratio within 0.1 of 16:9, from about 1.68 to 1.87. A height of 0 makes the float
    // division infinite or NaN, and then the test fails.
    return Math.abs(1.0F * this.width / this.height - 1.777777F) < 0.1F;
  }

  public boolean isLandscape4to3()
  {
    return Math.abs(1.0F * this.width / this.height - 1.333333F) < 0.1F;
  }

  public boolean isPortrait16to9()
  {
    return Math.abs(1.0F * this.height / this.width - 1.777777F) < 0.1F;
  }

  public boolean isPortrait4to3()
  {
    return Math.abs(1.0F * this.height / this.width - 1.333333F) < 0.1F;
  }

  public boolean isSquare()
  {
    return this.width == this.height;
  }

  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }

    if (object == null) {
      return false;
    }

    if ((object instanceof Size2i)) {
      Size2i size = (Size2i)object;
      if ((size.width != this.width) || (size.height != this.height)) {
        return false;
      }

      return true;
    }

    // A Bitmap with the same pixel dimensions also counts as equal.
    if ((object instanceof Bitmap)) {
      Bitmap bitmap = (Bitmap)object;
      if ((bitmap.getWidth() != this.width) || (bitmap.getHeight() != this.height)) {
        return false;
      }

      return true;
    }

    return false;
  }

  public int hashCode() {
    // Example: 1280x720 hashes to 31*1280+720 = 40400.
    return 31 * this.width + this.height;
  }

  /**
   * Raises each odd side by one: 721x405 becomes 722x406.
   */
  public Size2i aligned() {
    return new Size2i(MediaUtils.makeEven(this.width), MediaUtils.makeEven(this.height));
  }

  public Size2i copy() {
    try {
      return ((Size2i)super.clone());
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

    return new Size2i(this);
  }

  public Object clone() {
    return copy();
  }

  public String toString() {
    return "Size2i [" + this.width + " x " + this.height + "]";
  }
}
