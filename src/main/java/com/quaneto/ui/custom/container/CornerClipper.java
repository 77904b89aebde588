/*
 * Rounds the corners of a host view that implements ClipTarget. readAttributes loads the radius,
 * corner mode and flags. onMeasure sizes the host, optionally forcing an aspect ratio, and
 * rebuilds the rounded clip path from bounds and radii. drawClipped then draws the host's content
 * either through canvas.clipPath or, when bitmap clipping is on, by compositing an offscreen copy
 * through a rounded mask. The path and radii are rebuilt only in onMeasure, so drawing relies on a
 * measure pass having run after the radius or corner type changed. The status-bar height is cached
 * in a static field shared by every instance.
 */
package com.quaneto.ui.custom.container;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.quaneto.tools.SystemUtils;

class CornerClipper {
    /**
     * Implemented by the view being clipped; setMeasuredSize and drawContent let the clipper call
     * back into that view's own measure and draw steps.
     */
    interface ClipTarget {
        View getView();
        void setMeasuredSize(int w, int h);
        void drawContent(Canvas canvas);
    }

    private final View view;
    private final ClipTarget host;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int radius;
    /**
     * A positive value forces width and height to this ratio in onMeasure, 0 keeps the normal
     * measured size, and a negative value switches the host's layout params to MATCH_PARENT.
     */
    private float aspectRatio = 0;
    private boolean roundedEnabled = true;

    private RectF bounds = new RectF();
    private boolean clipBackground = true;
    private boolean clipInside;

    private Path clipPath = new Path();
    private CornerType cornerType = CornerType.ALL;
    private boolean padForStatusBar;
    private boolean matchWidth = true;

    private boolean useBitmapClip = false;
    private Bitmap contentBitmap;
    private Bitmap maskBitmap;

    /**
     * Corner radii in Path.addRoundRect order, as x/y pairs: top-left (0,1), top-right (2,3),
     * bottom-right (4,5) and bottom-left (6,7).
     */
    private float[] radii = new float[8];

    CornerClipper(ClipTarget host) {
        this.host = host;
        this.view = host.getView();
    }

    private void resetCorners(int ...conners) {
        for (int c: conners) {
            radii[c] = 0;
        }
    }

    /**
     * Draws an opaque anti-aliased rounded rectangle on a transparent bitmap; only its alpha
     * matters, because drawMasked composites the content into it with SRC_IN.
     */
    private Bitmap createMaskBitmap(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.GREEN);
        canvas.drawPath(clipPath, p);

        return bitmap;
    }

    private void drawMasked(Canvas canvas) {
        View host = this.host.getView();
        // Both bitmaps are sized from the view's width and height on the first masked draw and
        // reused afterwards; each frame clears and redraws only the content bitmap.
        if (contentBitmap==null) {
            int w = host.getWidth();
            int h = host.getHeight();

            contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            maskBitmap = createMaskBitmap(w, h);
        }

        contentBitmap.eraseColor(Color.TRANSPARENT);
        Canvas c = new Canvas(contentBitmap);
        ((ClipTarget) host).drawContent(c);

        host.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        // 先画遮罩，再用 SRC_IN 叠加内容
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        // SRC_IN keeps content pixels only where the mask is opaque, so the area outside the
        // rounded rect stays transparent; the xfermode is cleared afterwards so the next mask draw
        // uses normal blending.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(contentBitmap, 0, 0, paint);
        paint.setXfermode(null);
    }

    RectF getBounds() {
        return bounds;
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    public void setRadius(int r) {
        radius = r;
    }

    void onMeasure(int w, int h) {
        int ww = View.MeasureSpec.getSize(w);
        int wh = View.MeasureSpec.getSize(h);
        View host = this.host.getView();

        // Example with matchWidth: width 1080 and ratio 1.5 give height 720; without matchWidth,
        // height 720 and ratio 1.5 give width 1080. Both specs become EXACTLY, and bounds follow
        // the computed size.
        if (aspectRatio > 0) {
            int w1 = ww;
            int h1 = wh;
            if (!matchWidth) {
                w1 = (int)(wh * aspectRatio);
            }
            if (matchWidth) {
                h1 = (int)(ww / aspectRatio);
            }
            w = View.MeasureSpec.makeMeasureSpec(w1, View.MeasureSpec.EXACTLY);
            h = View.MeasureSpec.makeMeasureSpec(h1, View.MeasureSpec.EXACTLY);
            bounds.set(0, 0, w1, h1);
            this.host.setMeasuredSize(w, h);

        } else {
            if (aspectRatio < 0) {
                int lp = aspectRatio < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
                host.getLayoutParams().height = lp;
                host.getLayoutParams().width = lp;

                this.host.setMeasuredSize(w, h);

            } else {
                this.host.setMeasuredSize(w, h);
                // Bounds are read after setMeasuredSize so that they reflect the host's new
                // measured size.
                bounds.set(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        }

        // Every corner starts at the full radius, and the corner type zeroes the pairs that stay
        // square. For example, TOP clears bottom-right and bottom-left (4–7), while
        // OTHER_BOTTOM_LEFT clears only bottom-left (6,7) and rounds the other three.
        if (radius > 0) {
            clipPath.reset();

            for (int i=0; i<8; i++) {
                radii[i] =  radius;
            }

            switch (cornerType) {
                case LEFT:
                    resetCorners(2, 3, 4, 5);
                    break;

                case TOP:
                    resetCorners(4, 5, 6, 7);
                    break;

                case RIGHT:
                    resetCorners(0, 1, 6, 7);
                    break;

                case BOTTOM:
                    resetCorners(0, 1, 2, 3);
                    break;

                case TOP_LEFT:
                    resetCorners(2, 3, 4, 5, 6, 7);
                    break;

                case TOP_RIGHT:
                    resetCorners(0, 1, 4, 5, 6, 7);
                    break;

                case BOTTOM_LEFT:
                    resetCorners(0, 1, 2, 3, 4, 5);
                    break;

                case BOTTOM_RIGHT:
                    resetCorners(0, 1, 2, 3, 6, 7);
                    break;

                case OTHER_BOTTOM_LEFT:
                    resetCorners(6, 7);
                    break;

                case OTHER_BOTTOM_RIGHT:
                    resetCorners(4, 5);
                    break;

                case OTHER_TOP_LEFT:
                    resetCorners(0, 1);
                    break;

                case OTHER_TOP_RIGHT:
                    resetCorners(2, 3);
                    break;
            }

            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            clipPath.close();
        }
    }

    void readAttributes(TypedArray array) {
        int pi = 0, ri = 0, ci = 0, ii = 0, bi = 0, iy = 0, fi = 0, mi = 0;
        if (view instanceof SuperRelativeLayout
                || view instanceof SuperConstraintLayout
                || view instanceof SuperLinearLayout
                || view instanceof SuperFrameLayout) {
            // styleable indices shared by the Super* layouts
            pi = 1;
            ri = 8;
            ci = 4;
            ii = 7;
            bi = 3;
            iy = 2;
            fi = 5;
            mi = 6;
        }
        radius = array.getDimensionPixelSize(mi, radius);
        useBitmapClip = array.getBoolean(ci, useBitmapClip);
        // The stored integer is used as a CornerType ordinal, so it must lie within the enum's
        // range; 0 selects the first constant.
        cornerType = CornerType.values()[array.getInt(ii, 0)];
        clipBackground = array.getBoolean(fi, clipBackground);
        this.clipInside = array.getBoolean(bi, clipInside);
        roundedEnabled = array.getBoolean(iy, roundedEnabled);
        aspectRatio = array.getFloat(pi, aspectRatio);
        padForStatusBar = array.getBoolean(ri, padForStatusBar);

        // On KitKat and later, when status-bar padding is requested and the view does not fit
        // system windows itself, the status-bar height is added to the top padding; each call adds
        // it again.
        if (SystemUtils.isKitKatOrLater()) {
            if (padForStatusBar) {
                if (!view.getFitsSystemWindows()) {
                    // The height is looked up once and cached for all instances; a result of 0
                    // triggers a new lookup next time.
                    if (statusBarHeight == 0) {
                        statusBarHeight = SystemUtils.getStatusBarHeight(this.view.getContext().getApplicationContext());
                    }
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
                }
            }
        }
    }

    void drawClipped(Canvas canvas) {
        View host = this.host.getView();

        // With radius 0 nothing is clipped and the content is drawn directly; bitmap mode draws
        // through drawMasked and returns, skipping the drawContent call below.
        if (radius > 0) {
            if (useBitmapClip) {
                drawMasked(canvas);
                return;

            } else {
                Drawable bg = host.getBackground();
                // Before clipping, the background is confined to the area inside the host's
                // padding.
                if (bg != null && clipBackground) {
                    bg.setBounds(host.getPaddingLeft(), host.getPaddingTop(),
                            host.getMeasuredWidth() - host.getPaddingRight(),
                            host.getMeasuredHeight() - host.getPaddingBottom()
                    );
                }

                canvas.clipPath(clipPath);
            }
        }

        this.host.drawContent(canvas);
    }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio.getRatio();
    }

    void setMatchWidth(boolean matchWidth) {
        this.matchWidth = matchWidth;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    private static int statusBarHeight;
}
