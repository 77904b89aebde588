package com.quaneto.tools.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.quaneto.tools.FileUtils;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.motion.IntPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap related utility methods.
 */
public final class BitmapUtils {
    /**
     * The paths are built once, when the class loads, from the external storage root; temp and
     * save both sit under the same TZSQ/pictures folder.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String tempDir = externalStorageDir + "/TZSQ/pictures/temp";
    public static final String saveDir = externalStorageDir + "/TZSQ/pictures/save";
    private static final Logger logger = Logger.forClass(BitmapUtils.class);

    /**
     * Calculates the brightness of a color.
     *
     * @param color a pixel color.
     * @return the value component of the color in the HSV model, in range [0.0f, 1.0f].
     */
    public static float getColorBrightness(int color) {
        // colorToHSV fills hue, saturation and value in that order, so index 2 is the value
        // component and hue and saturation play no part.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    /**
     * @param actualWidth the required width
     * @param baseWidth   the required height
     * @return 图片取样率
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int actualWidth, int baseWidth) {
        // outWidth and outHeight must already hold the image bounds. The result is always a power
        // of two and at least 1. For example, a 4000x3000 image with actualWidth 1000 and
        // baseWidth 1000 has halves of 2000x1500. The factor doubles to 2, then stops because
        // 1500/2 = 750 < 1000, so the image decodes at 2000x1500.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (width > actualWidth || height > baseWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfWidth / inSampleSize) >= actualWidth
                    && (halfHeight / inSampleSize) >= baseWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns defaultValue when the file has no EXIF date or reading it throws. The EXIF date
     * string uses colons in the date part, hence the pattern.
     */
    public static long getExifDateTime(String filePath, long defaultValue) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String exifTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (TextUtils.isEmpty(exifTime)) return defaultValue;
            return TimeUtils.parseTimeMillis(exifTime, "yyyy:MM:dd HH:mm:ss", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Decodes a Bitmap from a resource.
     * <p>
     * Shorthand <code>decodeResourceScaled(res, resId, reqSize, reqSize, false, false, false, 0, 0,
     * false)</code>.
     *
     * @param res     The resources object containing the image data.
     * @param resId   The resource id of the image data.
     * @param reqSize The required size of the bitmap.
     * @see #decodeResourceScaled(Resources, int, int, int, boolean, boolean, boolean, int, int,
     * boolean)
     */
    public static Bitmap decodeResource(Resources res, int resId, int reqSize) {

        return decodeResourceScaled(res, resId, reqSize, reqSize,
                false, false, false, 0, 0, false);
    }

    /**
     * Bitmap decode function.
     *
     * @param res       The resources object containing the image data.
     * @param resId     The resource id of the image data.
     * @param reqWidth  The required width of the bitmap.
     * @param reqHeight The required height of the bitmap.
     * @param hide      if true, the square keeps the whole image on a black background instead
     *                  of cutting it.
     * @param square    if true, the result image will be a square.
     * @param strict    if true, the result is scaled so that its short side equals the required
     *                  size.
     * @param offsetX   the left edge of the cut area, or a negative value to centre it.
     * @param offsetY   the top edge of the cut area, or a negative value to centre it.
     * @param mutable   return mutable bitmap or not.
     */
    public static Bitmap decodeResourceScaled(
            Resources res, int resId, int reqWidth, int reqHeight, boolean hide, boolean square,
            boolean strict, int offsetX, int offsetY, boolean mutable) {
        try {
            // Both requested sides go through roundToEven first, so sampling, cropping and scaling
            // all work from the same values.
            reqWidth = MiscUtils.roundToEven(reqWidth, false);
            reqHeight = MiscUtils.roundToEven(reqHeight, false);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // calculateInSampleSize reads outWidth and outHeight from these options, so they must
            // be filled before it runs.
            ImageInfo info = ImageInfo.fillOptionsFromResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(
                    options, reqWidth, reqHeight);

            // The pixels are decoded from a fresh stream, separate from the one used to fill the
            // options.
            InputStream inputStream = res.openRawResource(resId);
            // load bitmap
            Bitmap decodedBitmap;
            try {
                decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }
            if (decodedBitmap == null) {
                return null;
            }

            // Rotation is applied before cropping and scaling, so the square cut and the
            // short-side target act on the upright width and height.
            Bitmap sampledBitmap = rotateBitmap(decodedBitmap, info.getRotation());
            if (sampledBitmap == null) {
                if (decodedBitmap != null && !decodedBitmap.isRecycled()) decodedBitmap.recycle();
                return null;
            }

            // The order is crop, then strict scale, then mutable copy. After a square crop of side
            // S, the strict step targets the same S and returns the square unchanged.
            if (square) {
                Bitmap newBitmap = cropToSquare(sampledBitmap, Math.min(reqWidth, reqHeight),
                        hide, true, offsetX, offsetY);
                if (newBitmap == null) {
                    if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                    }
                    return null;
                }
                sampledBitmap = newBitmap;
            }
            if (strict) {
                Bitmap newBitmap = scaleToShortSide(sampledBitmap, Math.min(reqWidth, reqHeight));
                if (newBitmap == null) {
                    if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                    }
                    return null;
                }
                sampledBitmap = newBitmap;
            }

            // The copy uses options.inPreferredConfig. The immutable source is recycled only after
            // the copy succeeds, so one bitmap stays alive.
            if (mutable && !sampledBitmap.isMutable() && !sampledBitmap.isRecycled()) {
                Bitmap bitmap = sampledBitmap
                        .copy(options.inPreferredConfig, true);
                if (bitmap == null) {
                    if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                    }
                    return null;
                }
                if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                    sampledBitmap.recycle();
                }
                sampledBitmap = bitmap;
            }

            return sampledBitmap;
        } catch (Exception e) {
            // Any failure in the chain, including the IllegalArgumentException from cropToSquare
            // or scaleToShortSide, ends as null, so callers must handle null.
            logger.error(e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Scales a Bitmap so that its short side equals to a specified value.
     *
     * @param bitmap    the source bitmap.
     * @param shortSide the specified value.
     * @return a bitmap whose short side equals to <code>shortSide</code>.
     */
    public static Bitmap scaleToShortSide(Bitmap bitmap, int shortSide) {
        // A non-positive target throws instead of returning null.
        if (shortSide <= 0) {
            throw new IllegalArgumentException(
                    "bitmap = " + bitmap + "; shortSide = " + shortSide);
        }

        shortSide = MiscUtils.roundToEven(shortSide, false);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Only an exact square of the target side comes back as the same instance. A non-square
        // image whose short side already matches still goes through createScaledBitmap.
        if (width == shortSide && height == shortSide) {
            return bitmap;
        }

        // Integer division truncates before the even rounding. For example, 1200x800 with
        // shortSide 400 gives 1200*400/800 = 600, so the result is 600x400.
        int longerSide = Math.max(width, height) * shortSide / Math.min(width, height);
        int w = width > height ? longerSide : shortSide;
        int h = width > height ? shortSide : longerSide;

        Bitmap destBitmap;
        try {
            destBitmap = Bitmap.createScaledBitmap(bitmap, MiscUtils.roundToEven(w, false),
                    MiscUtils.roundToEven(h, false), true);
        } catch (Exception e) {
            e.printStackTrace();
            // If scaling throws, the source comes back unscaled and is not recycled.
            return bitmap;
        }
        // createScaledBitmap can hand back the same instance when the size already matches.
        // Recycling it then would destroy the result.
        if (destBitmap == bitmap) {
            return destBitmap;
        }

        // On success the caller's source bitmap is recycled, so it must not be used after this
        // call.
        try {
            bitmap.recycle();
            return destBitmap;
        } catch (Exception e) {
        }
        // recycling the source failed
        throw new IllegalArgumentException(
                "bitmap = " + bitmap + "; shortSide = " + h);
    }

    /**
     * Scales, crops, and thumbnails a bitmap into a square.
     *
     * @param bitmap   the source bitmap.
     * @param sideLen  final side length of the bitmap.
     * @param hide     if true, the square keeps the whole image on a black background instead of
     *                 cutting it.
     * @param strict   not used.
     * @param offsetX  the left edge of the cut area, or a negative value to centre it.
     * @param offsetY  the top edge of the cut area, or a negative value to centre it.
     * @return a square bitmap. If scaling fails, return null.
     */
    public static Bitmap cropToSquare(Bitmap bitmap, int sideLen,
                                      boolean hide, boolean strict, int offsetX, int offsetY) {
        // A null bitmap or a non-positive side throws rather than returning null.
        if (bitmap == null || sideLen <= 0) {
            throw new IllegalArgumentException("bitmap = " + bitmap + "; sideLen = " + sideLen);
        }

        sideLen = MiscUtils.roundToEven(sideLen, false);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width == sideLen && height == sideLen) {
            return bitmap;
        }
        int w, h;
        // hide fits the long side to sideLen and keeps the whole image. Otherwise the short side
        // is fitted and the overflow is cut. For 1200x800 with sideLen 400, hide gives 400x266 and
        // the other path gives 600x400.
        if (hide) {
            w = width > height ? sideLen : sideLen * width / height;
            h = width > height ? sideLen * height / width : sideLen;
        } else {
            int longerSide = Math.max(width, height) * sideLen / Math.min(width, height);
            w = width > height ? longerSide : sideLen;
            h = width > height ? sideLen : longerSide;
        }
        w = MiscUtils.roundToEven(w, false);
        h = MiscUtils.roundToEven(h, false);

        int gapX, gapY;

        Bitmap destBitmap = bitmap;
        if (w != width || h != height) {
            try {
                destBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                // From here the caller's bitmap is recycled, and destBitmap is the only usable
                // image.
                if (destBitmap != bitmap) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                return null;
            }
        }
        // A negative offset centres the cut: 600 wide with sideLen 400 gives gapX = 100. A given
        // offset is used as is, so offset + sideLen must not exceed the scaled size or
        // createBitmap throws.
        if (offsetX < 0) {
            gapX = (w - sideLen) / 2;
        } else {
            gapX = offsetX;
        }
        if (offsetY < 0) {
            gapY = (h - sideLen) / 2;
        } else {
            gapY = offsetY;
        }

        Bitmap squareBitmap = bitmap;
        if (hide) {
            Bitmap canvasBitmap = null;
            try {
                canvasBitmap = Bitmap.createBitmap(
                        sideLen,
                        sideLen,
                        destBitmap.getConfig());
            } catch (Exception e) {
                // the source bitmap is returned instead
            }
            if (canvasBitmap != null) {
                squareBitmap = canvasBitmap;
                try {
                    // Opaque black fills the bars left around the fitted image.
                    squareBitmap.eraseColor(0xFF000000);

                    Canvas canvas = new Canvas(squareBitmap);
                    Rect srcRect = new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight());
                    RectF dstRect = new RectF();
                    // The image is centred on the axis where it is shorter. For 400x266, each bar
                    // is (400-266)/2 = 67, so the image is drawn from y 67 to 333.
                    if (w > h) {
                        dstRect.set(0, (w - h) / 2f, canvas.getWidth(), canvas.getHeight() - (w - h) / 2);
                    } else {
                        dstRect.set((h - w) / 2f, 0, canvas.getWidth() - (h - w) / 2, canvas.getHeight());
                    }

                    canvas.drawBitmap(destBitmap, srcRect, dstRect, null);
                } catch (Exception e) {
                    return squareBitmap;
                }
            }
        } else {
            // Without hide, the square is cut straight out of the scaled image at the computed
            // gaps.
            squareBitmap = Bitmap.createBitmap(destBitmap, gapX, gapY, sideLen, sideLen);
        }
        // The scaled intermediate is released once its pixels have been drawn or cut into the
        // square.
        destBitmap.recycle();

        return squareBitmap;
    }

    /**
     * Converts a drawable to a bitmap.
     *
     * @param canvas   a canvas, maybe null.
     * @param drawable the drawable want to be converted.
     * @return a bitmap converted from <code>drawable</code>.
     * @see BitmapUtils#drawableToBitmapWithCopy
     */
    public static Bitmap drawableToBitmap(Canvas canvas, Drawable drawable) {
        return drawableToBitmapWithCopy(canvas, drawable, false);
    }

    /**
     * Converts a drawable to a bitmap.
     *
     * @param canvas   a canvas, maybe null.
     * @param drawable the drawable want to be converted.
     * @param copy     if a copy is required.
     * @return a bitmap converted from <code>drawable</code>.
     */
    public static Bitmap drawableToBitmapWithCopy(Canvas canvas, Drawable drawable, boolean copy) {
        // Without copy, the drawable's own bitmap is returned and stays shared with it. With copy,
        // the result is a mutable ARGB_8888 copy.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (copy) {
                return bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            return bitmap;
        }

        // Drawables without an intrinsic size, such as ones reporting -1, fall back to their
        // current bounds. If both are empty, createBitmap throws.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            width = drawable.getBounds().width();
            height = drawable.getBounds().height();
        }
        // Opaque drawables get RGB_565, which halves memory; anything with transparency needs
        // ARGB_8888 to keep alpha.
        Bitmap bitmap = Bitmap.createBitmap(
                width, height,
                (drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565));

        // A canvas passed in is retargeted to the new bitmap and stays bound to it afterwards.
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        } else {
            canvas.setBitmap(bitmap);
        }

        // This overwrites the drawable's bounds for every later use of it.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Captures views.
     */
    public static Bitmap captureView(
            View view, Canvas canvas, Bitmap cacheBitmap, boolean translate) {
        // A valid cache bitmap is reused as is; its size is not checked against the view.
        if (!areBitmapsValid(cacheBitmap)) {
            cacheBitmap = Bitmap.createBitmap(
                    view.getWidth(),
                    view.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        if (canvas == null) {
            canvas = new Canvas(cacheBitmap);
        }

        canvas.setBitmap(cacheBitmap);
        // When translate is false, the drawing is shifted by the view's position, with negative x
        // or y clamped to 0.
        if (!translate) {
            float translateX = 0.0f < view.getX() ? view.getX() : 0.0f;
            float translateY = 0.0f < view.getY() ? view.getY() : 0.0f;
            canvas.translate(translateX, translateY);
        }
        view.draw(canvas);
        canvas.save();

        // The canvas is detached and its matrix reset, so a reused canvas neither holds the bitmap
        // nor keeps the translation.
        canvas.setBitmap(null);
        canvas.setMatrix(null);
        return cacheBitmap;
    }

    /**
     * Unlike decodeResource, this always asks for ARGB_8888.
     */
    public static Bitmap decodeFile(String pathName, int reqSize) {
        return decodeFileScaled(pathName, reqSize, reqSize, false, false,
                false, 0, 0, false, true);
    }

    /**
     * Bitmap decode function.
     *
     * @param pathName    the path of the bitmap file in file system.
     * @param reqWidth    the required width of the bitmap.
     * @param reqHeight   the required height of the bitmap.
     * @param hide        if true, the square keeps the whole image on a black background instead
     *                    of cutting it.
     * @param square      if true, the result image will be a square.
     * @param strict      if true, the result is scaled so that its short side equals the required
     *                    size.
     * @param offsetX     the left edge of the cut area, or a negative value to centre it.
     * @param offsetY     the top edge of the cut area, or a negative value to centre it.
     * @param mutable     return mutable bitmap or not.
     * @param preferARGB8 whether the format is ARGB8 or not.
     * @see #decodeResourceScaled(Resources, int, int, int, boolean, boolean, boolean, int, int,
     * boolean)
     */
    public static Bitmap decodeFileScaled(
            String pathName, int reqWidth, int reqHeight, boolean hide, boolean square,
            boolean strict, int offsetX, int offsetY, boolean mutable, boolean preferARGB8) {
        // A missing file gives null without touching the decoder.
        if (!FileUtils.pathsExist(pathName)) {
            return null;
        }

        FileInputStream fis = null;
        try {
            reqWidth = MiscUtils.roundToEven(reqWidth, false);
            reqHeight = MiscUtils.roundToEven(reqHeight, false);

            BitmapFactory.Options options = new BitmapFactory.Options();
            ImageInfo info = ImageInfo.fillOptionsFromFile(pathName, options);
            options.inSampleSize = calculateInSampleSize(
                    options, reqWidth, reqHeight);
            // This is set after sizing, and the mutable copy below reuses the same config.
            if (preferARGB8) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }
            fis = new FileInputStream(new File(pathName));
            // load bitmap
            Bitmap decodedBitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            if (decodedBitmap == null) {
                return null;
            }

            Bitmap sampledBitmap = rotateBitmap(decodedBitmap, info.getRotation());
            if (sampledBitmap == null) {
                if (decodedBitmap != null && !decodedBitmap.isRecycled()) decodedBitmap.recycle();
                return null;
            }

            if (square) {
                Bitmap newBitmap = cropToSquare(sampledBitmap, Math.min(reqWidth, reqHeight),
                        hide, true, offsetX, offsetY);
                if (newBitmap == null) {
                    if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                    }
                    return null;
                }
                sampledBitmap = newBitmap;
            }
            if (strict) {
                Bitmap newBitmap = scaleToShortSide(sampledBitmap, Math.min(reqWidth, reqHeight));
                if (newBitmap == null) {
                    if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                    }
                    return null;
                }
                sampledBitmap = newBitmap;
            }

            if (mutable && !sampledBitmap.isMutable() && !sampledBitmap.isRecycled()) {
                Bitmap bitmap = sampledBitmap
                        .copy(options.inPreferredConfig, true);
                if (bitmap == null) {
                    if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                    }
                    return null;
                }
                if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                    sampledBitmap.recycle();
                }
                sampledBitmap = bitmap;
            }
            // The stream was already closed after decoding; closing it again is harmless. The
            // catch block closes it when an exception interrupts.
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return sampledBitmap;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Returns (0, 0) when the file cannot be opened.
     */
    public static IntPair getImageSize(String imgPath) {
        try {
            return ImageInfo.decodeBoundsFromFile(imgPath, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return new IntPair(0, 0);
    }

    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {

        try {
            if (!FileUtils.makeDirs(FileUtils.getParentPath(path))) {
                return false;
            }
            FileOutputStream out = new FileOutputStream(path);
            // Quality 100 is the highest setting for lossy formats; PNG ignores it.
            try {
                bitmap.compress(format, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With no arguments the loop never runs, so the result is true.
     */
    public static boolean areBitmapsValid(Bitmap... bitmaps) {
        for (Bitmap b : bitmaps) {
            if (b == null || b.isRecycled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A rotation of 0 returns the same instance. Otherwise a filtered, rotated copy is returned,
     * with width and height swapped for 90 or 270, and the source is left for the caller.
     */
    private static Bitmap rotateBitmap(Bitmap sampledBitmap, int rotate) {
        if (rotate == 0) return sampledBitmap;
        // rotate the bitmap
        Matrix matrix = new Matrix();
        int w = sampledBitmap.getWidth();
        int h = sampledBitmap.getHeight();
        // target bitmap
        matrix.setRotate(rotate);
        sampledBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, w, h, matrix, true);
        return sampledBitmap;
    }

    /**
     * A copy decoded at request size 300 is saved as JPEG at the path with "mask" appended. If
     * saving fails, the original path is returned.
     */
    public static String getMaskPath(String picPath) {
        Bitmap mask = decodeFile(picPath, 300);
        if (mask == null) {
            return picPath;
        }
        boolean successful = saveBitmap(picPath + "mask", mask, Bitmap.CompressFormat.JPEG);
        if (successful) {
            picPath += "mask";
        }
        return picPath;
    }
}
