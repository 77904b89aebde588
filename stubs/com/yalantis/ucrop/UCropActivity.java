/*
 * This activity crops without any user input, unlike uCrop's own UCropActivity, which opens a
 * screen where the user moves, zooms and rotates the image inside the crop frame before saving.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's UCropActivity (com.yalantis.ucrop): turns the input image upright, crops
 * it around its centre to the aspect ratio, scales it down to fit the maximum size, writes it to
 * the output Uri as a JPEG and finishes with RESULT_OK, or with UCrop.RESULT_ERROR and the
 * exception. It shows no screen of its own.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(intent.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI), output,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0)
                            / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            // Only the output Uri is returned here; uCrop's own activity also returns the crop's
            // aspect ratio, its width and height in pixels, and its offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /**
     * ratio is width / height, 0 for none; a max size of 0 means no limit.
     */
    private void crop(Uri input, Uri output, float ratio, int maxWidth, int maxHeight) throws IOException {
        ContentResolver resolver = getContentResolver();
        int degrees;
        try (InputStream in = resolver.openInputStream(input)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: degrees = 0;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(input)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int uprightWidth = degrees % 180 == 0 ? options.outWidth : options.outHeight;
        int uprightHeight = degrees % 180 == 0 ? options.outHeight : options.outWidth;
        // Decodes at half size, and again, while the whole image still covers the maximum size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maxWidth > 0 && maxHeight > 0 && uprightWidth / (options.inSampleSize * 2) >= maxWidth
                && uprightHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap source;
        try (InputStream in = resolver.openInputStream(input)) {
            source = BitmapFactory.decodeStream(in, null, options);
        }
        if (source == null) {
            throw new IOException("Cannot decode " + input);
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotation, true);
        int width = upright.getWidth();
        int height = upright.getHeight();
        if (ratio > 0 && width > height * ratio) {
            width = Math.round(height * ratio);
        } else if (ratio > 0) {
            height = Math.round(width / ratio);
        }
        float scale = maxWidth > 0 && maxHeight > 0
                ? Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height)) : 1f;
        int left = (upright.getWidth() - width) / 2;
        int top = (upright.getHeight() - height) / 2;
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(upright, new Rect(left, top, left + width, top + height),
                new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        try (OutputStream out = resolver.openOutputStream(output)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
