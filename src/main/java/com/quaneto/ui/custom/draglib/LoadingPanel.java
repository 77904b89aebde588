/*
 * Edge panel that inflates a vertical or horizontal layout holding a rotating refresh image and a
 * progress image, and draws a progress arc into an offscreen bitmap. The constructor builds a 25
 * dp square bitmap with a canvas, a 6 dp-radius arc box centered in it, and a 3 dp anti-aliased
 * stroke in the orange color. Every notify call first hides both images, then shows the progress
 * image for progress and trigger, or the refresh image on reset, only when the layout can pull
 * from its start. In End mode the panel's height is pinned to 50 dp.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrodex.kdz.R;
import com.quaneto.tools.DensityUtil;
import com.quaneto.ui.custom.RotateImageView;

public class LoadingPanel extends DragPanel {

    protected RotateImageView refreshImage;
    protected ImageView progressImage;
    private Bitmap bitmap;
    private final Matrix matrix;
    private Canvas canvas;
    private RectF arcBounds;
    private float ringRadius, center;
    private Paint paint = new Paint();

    public LoadingPanel(Context context, Mode mode, Orientation orientation, DragLayout layout) {
        super(context, mode, orientation, layout);
        // initViews must run first because it inflates the layout that supplies progressImage,
        // used on the next line.
        initViews();
        progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        matrix = new Matrix();
        progressImage.setImageMatrix(matrix);
        bitmap = Bitmap.createBitmap(DensityUtil.dp2px(getContext(), 25.0F), DensityUtil.dp2px(getContext(), 25.0F), Bitmap.Config.ARGB_8888);
        ringRadius = DensityUtil.dp2px(getContext(), 6.0F);
        // Integer division: a 75-pixel side gives center 37, not 37.5.
        center = DensityUtil.dp2px(getContext(), 25.0F) / 2;
        canvas = new Canvas(bitmap);
        // A square of side twice the radius around center; with center 37 and radius 18 it spans
        // 19 to 55.
        arcBounds = new RectF(center - ringRadius,
                center - ringRadius,
                center + ringRadius,
                center + ringRadius);
        setRoundColor(getContext().getResources().getColor(R.color.orange));
        paint.setStrokeWidth(DensityUtil.dp2px(getContext(), 3.0F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(Orientation.VERTICAL == orientation ?
                R.layout.ui_drag_to_refresh_loading_vertical :
                R.layout.ui_drag_to_refresh_loading_horizonal, this);
        setOrientation(Orientation.VERTICAL == orientation ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        refreshImage = (RotateImageView) findViewById(R.id.drag_refresh_image);
        progressImage = (ImageView) findViewById(R.id.drag_progress_image);
        setLoadingDrawable(getResources().getDrawable(R.mipmap.ui_loading_red));
        // Indicators start hidden when the start edge cannot be pulled.
        if (!layout.canPullStart()) {
            hideIndicators();
        }
    }


    public void hideIndicators() {
        refreshImage.setVisibility(INVISIBLE);
        progressImage.setVisibility(INVISIBLE);
    }

    @Override
    public void notifyProgress(float progress, Mode mode) {
        // Hiding first and then showing only the progress image keeps the refresh image out of
        // sight while dragging.
        hideIndicators();
        if (layout.canPullStart()) progressImage.setVisibility(VISIBLE);
        // The drawn sweep is 1.2 times this, so progress 0.5 sweeps 216 degrees and the ring
        // closes near progress 0.83.
        float value = 360 * progress;
        // Clears the previous arc so each call draws only the current sweep.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Alpha follows progress up to fully opaque: 0.5 gives 127, and 1 or more gives 255.
        paint.setAlpha((int) (255 * (progress >= 1 ? 1 : progress)));
        canvas.drawArc(arcBounds, 0, value * 1.2f, false, paint);
        // The same bitmap is handed over again after each redraw.
        progressImage.setImageBitmap(bitmap);
    }

    @Override
    public void notifyTriggered(Mode mode) {
        hideIndicators();
        if (layout.canPullStart()) progressImage.setVisibility(VISIBLE);
    }

    @Override
    public void notifyReset(Mode mode) {
        hideIndicators();
        if (layout.canPullStart()) refreshImage.setVisibility(VISIBLE);
    }

    @Override
    public int getViewSize() {
        // End panels report a fixed 50 dp, matching the height forced in onMeasure.
        if (getMode().equals(Mode.End)) {
            return DensityUtil.dp2px(getContext(), 50.0F);
        } else {
            return super.getViewSize();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Used as the height spec in End mode, pinning the height to exactly 50 dp; other modes
        // keep the parent's height spec.
        int widthSize = View.MeasureSpec.makeMeasureSpec(DensityUtil.dp2px(getContext(), 50.0F), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, getMode().equals(Mode.End) ? widthSize : heightMeasureSpec);
    }

    public void setLoadingDrawable(Drawable imageDrawable) {
        // A null drawable falls back to the default loading image.
        if (imageDrawable != null) {
            refreshImage.setImageDrawable(imageDrawable);
        } else {
            refreshImage.setImageDrawable(getResources().getDrawable(R.mipmap.ui_loading_red));
        }
    }

    public void setRoundColor(int pressColor) {
        // Only the arc color changes; the next progress call sets its alpha again.
        paint.setColor(pressColor);
    }
}
