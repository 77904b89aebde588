/*
 * Gathers an image's type, estimated bits per pixel, EXIF rotation and pixel size from a file path
 * or an asset descriptor without decoding its pixels. The readers mark the stream and read a
 * 30-byte header for detectType and computeBitsPerPixel. They look up rotation only for
 * EXIF-marked JPEGs, then reset the stream and let decodeBounds measure the image. The fillOptions
 * methods copy the result into BitmapFactory.Options, clearing inJustDecodeBounds and choosing a
 * bitmap config so that a full decode can follow. The readers print I/O failures and return what
 * they gathered, with unread fields left at 0.
 */
package com.quaneto.tools.media;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;

import com.quaneto.tools.log.Logger;
import com.quaneto.tools.motion.IntPair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageInfo {
    private static final Logger logger = Logger.forClass(ImageInfo.class);
    /**
     * Image type codes set by detectType; 0 means unrecognised.
     */
    private static final int TYPE_EXIF = 1;
    private static final int TYPE_JPEG = 2;
    private static final int TYPE_GIF = 4;
    private static final int TYPE_PNG = 3;

    private int width;
    private int height;
    private int type;
    private int bitsPerPixel;
    /**
     * Degrees taken from the EXIF orientation tag: 0, 90, 180 or 270.
     */
    private int rotation;

    private ImageInfo() {
    }


    public int getRotation() {
        return rotation;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static int exifRotation(FileDescriptor fd) {
        int rotation = 0;
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(fd);
            // Only the three pure rotation orientations map to degrees; normal, missing, mirrored
            // and transposed values leave 0, as does an IOException.
            switch ((orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static int exifRotationOfAsset(AssetFileDescriptor fd) throws IOException {
        // An asset's descriptor can point into a larger file, so the stream is moved to
        // getStartOffset before EXIF parsing.
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        // The current offset is saved and restored in finally, so other readers of the same
        // descriptor find it where it was.
        long position = in.getChannel().position();
        try {
            in.getChannel().position(fd.getStartOffset());
            ExifInterface exif = new ExifInterface(new BufferedInputStream(in));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } finally {
            in.getChannel().position(position);
        }
    }

    /**
     * Work out the type of image from a small byte buffer.
     * @param buffer a small amount of byte data
     * @return the type of image, or 0 on failure.
     */
    private static int detectType(byte[] buffer) {
        // Needs at least 10 bytes; the readers pass 30-byte buffers, and any bytes a short read
        // leaves unfilled stay 0 and fail the checks.
        if ((buffer[0] == 'G' && buffer[1] == 'I' && buffer[2] == '.' && buffer[3] == '8') ||
                (buffer[0] == 'G' && buffer[1] == 'I' && buffer[2] == 'F')) {
            return TYPE_GIF;
        } else if ((buffer[0] == (byte) 0x89 && buffer[1] == 'P' && buffer[2] == 'N' && buffer[3] == 'G') ||
                (buffer[1] == 'P' && buffer[2] == 'N' && buffer[3] == 'G')) {
            return TYPE_PNG;
        } else if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xD8 && buffer[2] == (byte) 0xFF) {
            if (buffer[6] == 'E' && buffer[7] == 'x' && buffer[8] == 'i' && buffer[9] == 'f') {
                return TYPE_EXIF;
            } else if (buffer[6] == 'J' && buffer[7] == 'F' && buffer[8] == 'I' && buffer[9] == 0x00) {
                return TYPE_JPEG;
            } else {
                return TYPE_JPEG; // no idea on this one, seems to work.
            }
        }
        return 0;
    }

    /**
     * Estimate the bits per pixel from the image header; 24 when the type is not GIF or PNG.
     */
    private static int computeBitsPerPixel(byte[] buffer, int type) {
        int bitsPerPixel = 24;

        switch (type) {
            case TYPE_GIF:
                // Low three bits of byte 10 plus one; for example, 0xF7 gives 7 + 1 = 8.
                bitsPerPixel = (buffer[10] & 0x07) + 1;
                break;
            case TYPE_PNG:
                // Byte 24 is the PNG bit depth and byte 25 the colour type; type 2 triples the
                // depth and type 6 quadruples it. For example, depth 8 with type 6 gives 32, and
                // other colour types keep the bare depth.
                bitsPerPixel = buffer[24] & 0xFF;
                if ((buffer[25] & 0xFF) == 2)
                    bitsPerPixel *= 3;
                else if ((buffer[25] & 0xFF) == 6)
                    bitsPerPixel *= 4;

                break;
        }
        return bitsPerPixel;
    }

    static ImageInfo readAssetInfo(AssetFileDescriptor fd) {
        ImageInfo info = new ImageInfo();
        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(fd.createInputStream());

            // The mark limit equals the header size, so reset() after reading 30 bytes still
            // returns to byte 0.
            inputStream.mark(30);
            byte[] buffer = new byte[30];
            // On an empty stream the header step is skipped, and type and bitsPerPixel stay 0.
            if (-1 != inputStream.read(buffer)) {
                info.type = detectType(buffer);
                info.bitsPerPixel = computeBitsPerPixel(buffer, info.type);
            }

            if (info.type == TYPE_EXIF)
                info.rotation = exifRotationOfAsset(fd);
        }catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Rewinds to byte 0 so that BitmapFactory sees the whole image, header included.
            inputStream.reset();
            IntPair size = decodeBounds(inputStream, null);
            info.width = size.getX();
            info.height = size.getY();
            inputStream.close();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return info;
    }

    static ImageInfo fillOptionsFromResource(Resources resources, int resId, BitmapFactory.Options options) {
        ImageInfo imageInfo = ImageInfo.readAssetInfo(resources.openRawResourceFd(resId));
        // Supplies the size a bounds-only decode would report and clears inJustDecodeBounds so the
        // caller's next decode with these options produces pixels; rotation is read from the
        // returned ImageInfo.
        options.outWidth = imageInfo.width;
        options.outHeight = imageInfo.height;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = imageInfo.getPreferredConfig();
        return imageInfo;
    }

    static ImageInfo readFileInfo(String fileName) {
        ImageInfo info = new ImageInfo();
        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(new File(fileName)));
            inputStream.mark(30);
            byte[] buffer = new byte[30];

            if (-1 != inputStream.read(buffer)) {
                info.type = detectType(buffer);
                info.bitsPerPixel = computeBitsPerPixel(buffer, info.type);
            }

            if (info.type == TYPE_EXIF)
                info.rotation = exifRotationFromPath(fileName);

            try {
                // An IOException from reset or close is handled here, so it does not reach the
                // reopening fallback below.
                inputStream.reset();
                IntPair size = decodeBounds(inputStream, null);
                info.width = size.getX();
                info.height = size.getY();
                inputStream.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }catch (IOException e) {
            e.printStackTrace();

             // Fallback when the header read fails: the file is opened afresh from byte 0.
             try {
                // The stream is null only when opening the file itself failed; otherwise the
                // half-read stream is closed before reopening.
                if (inputStream == null) {
                    inputStream = new BufferedInputStream(new FileInputStream(new File(fileName)));
                } else {
                    inputStream.close();
                    inputStream = new BufferedInputStream(new FileInputStream(new File(fileName)));
                }

                // A fresh stream needs no reset; type, bitsPerPixel and rotation keep whatever the
                // failed path had already set.
                IntPair size = decodeBounds(inputStream, null);
                info.width = size.getX();
                info.height = size.getY();
             }catch (IOException e1) {
                 e1.printStackTrace();
             }finally {
                 if (inputStream != null) {
                     try {
                         inputStream.close();
                     }catch (IOException e1) {
                         e1.printStackTrace();
                     }
                 }
             }
        }
        return info;
    }

    static ImageInfo fillOptionsFromFile(final String fileName, final BitmapFactory.Options options) {
        // Same steps as fillOptionsFromResource, reading the header from a file path.
        ImageInfo imageInfo = ImageInfo.readFileInfo(fileName);
        options.outWidth = imageInfo.width;
        options.outHeight = imageInfo.height;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = imageInfo.getPreferredConfig();
        return imageInfo;
    }

    Bitmap.Config getPreferredConfig() {
        // Only exactly 32 bits per pixel selects ARGB_8888; the JPEG default of 24, GIF depths and
        // a 16-bit RGBA PNG's 64 all fall back to RGB_565.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (bitsPerPixel == 32)
            config = Bitmap.Config.ARGB_8888;
        return config;
    }

    static IntPair decodeBounds(InputStream inputStream, final BitmapFactory.Options options) {
        BitmapFactory.Options opts = options;
        if (opts == null)
            opts = new BitmapFactory.Options();

        // Bounds-only mode makes BitmapFactory fill outWidth and outHeight without allocating
        // pixels. The flag is cleared afterwards, so a caller's options object is ready for a real
        // decode. The stream is consumed, so callers must reset or reopen it before reading again.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, opts);
        opts.inJustDecodeBounds = false;
        return new IntPair(opts.outWidth, opts.outHeight);
    }

    /**
     * Reads the EXIF orientation of a file and returns it as a rotation in degrees.
     */
    public static int exifRotationFromPath(final String filename) {
        // Same mapping as exifRotation, opened by path; non-rotation orientations and IOExceptions
        // give 0.
        int rotation = 0;
        int orientation;

        try {
            ExifInterface exif = new ExifInterface(filename);

            switch ((orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    static IntPair decodeBoundsFromFile(final String filename, final BitmapFactory.Options options)
            throws FileNotFoundException {
        // Opens the file itself; a FileNotFoundException reaches the caller instead of being
        // printed.
        return decodeBounds(new FileInputStream(filename), options);
    }
}
