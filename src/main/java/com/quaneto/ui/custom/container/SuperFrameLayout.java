/*
 * A FrameLayout whose measuring and drawing pass through a CornerClipper, which reads its sizing
 * and corner attributes, and whose border is drawn by a RotateAnimator after the clipped content.
 * Clicks toggle a checked flag when auto-check is on, and that flag is merged into the drawable
 * state. When the gradient width is positive and at least one edge is selected, onMeasure builds
 * an alpha mask bitmap and draw multiplies the captured children by it, so content fades toward
 * those edges. The mask and result buffer are allocated in onMeasure, and draw composites only
 * once both are valid.
 */
package com.quaneto.ui.custom.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrodex.kdz.R;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.media.BitmapUtils;
import com.quaneto.ui.custom.checked.AutoCheckable;

/**
 * Compound frame-layout that hooks size measuring to provide a specific
 * aspect ratio.
 * 
 * @see AspectRatio
 * 
 */
public class SuperFrameLayout extends FrameLayout implements AutoCheckable, CornerClipper.ClipTarget {

	/**
	 * This view is passed in as the clipper's ClipTarget, so it calls back through setMeasuredSize
	 * and drawContent.
	 */
	private CornerClipper ratioHelper = new CornerClipper(this);
	private boolean autoCheck = true;
	private RotateAnimator borderAnimator = new RotateAnimator(this, false);

	// state
	private boolean checked;

	// fading control
	private boolean fadeLeft, fadeTop, fadeBottom, fadeRight;
	/**
	 * Pixel width of each faded edge strip; zero or less turns fading off regardless of the edge
	 * flags.
	 */
	private int gradientWidth;

	/**
	 * MULTIPLY gives alpha Sa*Da, so where the mask alpha is 0 the content becomes fully
	 * transparent, and where it is 255 the content is unchanged.
	 */
	private Paint blendPaint = new Paint();
	/**
	 * fadeBitmap holds the edge mask built in onMeasure; resultBitmap receives the captured
	 * children and then the masked result.
	 */
	private Bitmap fadeBitmap, resultBitmap;

	private Canvas bufferCanvas = new Canvas(), childCanvas = new Canvas();

	public SuperFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Default that attribute index 10 can override below.
		gradientWidth = ViewUtils.percentToPx(context, 20.0F);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SuperFrameLayout);

		boolean activated = a.getBoolean(0, false);
		autoCheck = a.getBoolean(2, autoCheck);
		checked = a.getBoolean(3, checked);
		ratioHelper.readAttributes(a);

		// read advanced parameters
		gradientWidth = a.getDimensionPixelSize(10, gradientWidth);
		// fade direction flags: 1 = left, 2 = top, 4 = right, 8 = bottom
		int fadeDirection = a.getInt(9, 0);
		// Each set bit enables one edge on its own, so a value of 5 fades both left and right.
		if (MiscUtils.anyMaskMatch(fadeDirection, new int[] { 1 })) {
			fadeLeft = true;
		}
		if (MiscUtils.anyMaskMatch(fadeDirection, new int[] { 2 })) {
			fadeTop = true;
		}
		if (MiscUtils.anyMaskMatch(fadeDirection, new int[] { 4 })) {
			fadeRight = true;
		}
		if (MiscUtils.anyMaskMatch(fadeDirection, new int[] { 8 })) {
			fadeBottom = true;
		}

		a.recycle();
		setActivated(activated);
		// ViewGroups set willNotDraw by default, which lets draw be bypassed; clearing it makes
		// the clipper, border and fade pass run.
		setWillNotDraw(false);

		blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}

	/**
	 * Gives the clipper access to FrameLayout's own measuring, because this class's onMeasure is
	 * routed to the clipper and calling it here would recurse.
	 */
	@SuppressLint("WrongCall")
	@Override
	public void setMeasuredSize(int w, int h) {
		super.onMeasure(w, h);
	}

	/**
	 * When fading is on, this draws nothing, leaving the children to appear only through the
	 * masked bitmap composited in draw.
	 */
	@Override
	public void drawContent(Canvas canvas) {
		if (!isFadeEnabled()) {
			super.draw(canvas);
		}
	}

	public boolean isFadeEnabled() {
		return gradientWidth > 0
				&& (fadeLeft || fadeTop || fadeRight || fadeBottom);
	}

	/**
	 * Clipped content and border come first, and the fade composite is drawn on top of them.
	 */
	@Override
	public void draw(Canvas canvas) {
		ratioHelper.drawClipped(canvas);
		borderAnimator.draw(canvas);

		// Layout previews skip the bitmap work entirely.
		if (isInEditMode())
			return;

		if (isFadeEnabled() && getChildCount() > 0) {
			// The buffer is cleared to transparent so pixels from the previous frame do not show
			// through.
			bufferCanvas.setBitmap(resultBitmap);
			bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				resultBitmap = BitmapUtils.captureView(child, childCanvas,
						resultBitmap, false);
			}

			// The mask is multiplied into the buffer before the buffer reaches the screen; if
			// either bitmap is missing or invalid, nothing faded is drawn.
			if (BitmapUtils.areBitmapsValid(new Bitmap[] { resultBitmap, fadeBitmap })) {
				bufferCanvas.drawBitmap(fadeBitmap, 0, 0, blendPaint);
				canvas.drawBitmap(resultBitmap, 0, 0, null);
			}
		}
	}

	public float getAspectRatio() {
		return ratioHelper.getAspectRatio();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that merging CHECKED_STATE fits into the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The clipper sets the measured size, so the measured width and height read below reflect
		// the aspect ratio.
		ratioHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
		RectF bounds = ratioHelper.getBounds();
		if (isInEditMode())
			return;

		if (isFadeEnabled() && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
			// Both bitmaps are reallocated together whenever the mask is missing, recycled, or
			// differs in size from the clipper bounds.
			if (fadeBitmap == null || fadeBitmap.isRecycled()
					|| fadeBitmap.getWidth() != bounds.width()
					|| fadeBitmap.getHeight() != bounds.height()) {
				if (resultBitmap != null) {
					resultBitmap.recycle();
				}
				resultBitmap = Bitmap.createBitmap(getMeasuredWidth(),
						getMeasuredHeight(), Bitmap.Config.ARGB_8888);

				if (fadeBitmap != null) {
					fadeBitmap.recycle();
				}
				fadeBitmap = Bitmap.createBitmap(getMeasuredWidth(),
						getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			}

			// The mask is rebuilt from transparent on every measure, so edges that were switched
			// off do not keep an old gradient.
			fadeBitmap.eraseColor(0);
			final Rect fadeRect = new Rect(0, 0, getMeasuredWidth(),
					getMeasuredHeight());

			// For example, with a width of 300 and gradientWidth 60, x from 0 to 60 ramps from
			// transparent to opaque white, and fadeRect starts at 60.
			if (fadeLeft) {
				fadeRect.left += gradientWidth;
				Canvas mCanvas = new Canvas(fadeBitmap);
				Paint fadePaint = new Paint();
				Shader fadeShader = new LinearGradient(0, 0, gradientWidth, 0,
						0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP);
				fadePaint.setShader(fadeShader);
				mCanvas.drawRect(0, 0, gradientWidth, getMeasuredHeight(),
						fadePaint);
				mCanvas.saveLayer(null, fadePaint);
			}

			if (fadeTop) {
				fadeRect.top += gradientWidth;
				Canvas mCanvas = new Canvas(fadeBitmap);
				Paint fadePaint = new Paint();
				Shader fadeShader = new LinearGradient(0, 0, 0, gradientWidth,
						0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP);
				fadePaint.setShader(fadeShader);
				mCanvas.drawRect(0, 0, getMeasuredWidth(), gradientWidth,
						fadePaint);
				mCanvas.saveLayer(null, fadePaint);
			}

			// The gradient runs from the outer edge, which is transparent, inward to the shrunken
			// fadeRect.right; with a width of 300 and gradientWidth 60 the strip covers 240 to
			// 300.
			if (fadeRight) {
				fadeRect.right -= gradientWidth;
				Canvas mCanvas = new Canvas(fadeBitmap);
				Paint fadePaint = new Paint();
				Shader fadeShader = new LinearGradient(getMeasuredWidth(), 0,
						fadeRect.right, 0, 0x00FFFFFF, 0xFFFFFFFF,
						Shader.TileMode.CLAMP);
				fadePaint.setShader(fadeShader);
				mCanvas.drawRect(fadeRect.right, 0, getMeasuredWidth(),
						getMeasuredHeight(), fadePaint);
				mCanvas.saveLayer(null, fadePaint);
			}

			if (fadeBottom) {
				fadeRect.bottom -= gradientWidth;
				Canvas mCanvas = new Canvas(fadeBitmap);
				Paint fadePaint = new Paint();
				Shader fadeShader = new LinearGradient(0, getMeasuredHeight(),
						0, fadeRect.bottom, 0x00FFFFFF, 0xFFFFFFFF,
						Shader.TileMode.CLAMP);
				fadePaint.setShader(fadeShader);
				mCanvas.drawRect(0, fadeRect.bottom, getMeasuredWidth(),
						getMeasuredHeight(), fadePaint);
				mCanvas.saveLayer(null, fadePaint);
			}

			// Whatever fadeRect is left after the strips are cut off is filled opaque, so content
			// in the interior stays unchanged.
			Paint fullPaint = new Paint();
			fullPaint.setColor(0xFFFFFFFF);
			Canvas mCanvas = new Canvas(fadeBitmap);
			mCanvas.drawRect(fadeRect, fullPaint);
			mCanvas.saveLayer(null, fullPaint);
		}
	}

	@Override
	public void onViewAdded(View child) {
		// Only children added while fading is on are flagged, so enabling fading later through
		// setGradientWidth leaves existing children as they are.
		super.onViewAdded(child);
		if (isInEditMode())
			return;

		if (isFadeEnabled()) {
			child.setWillNotDraw(true);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		this.borderAnimator.onVisibilityChanged(visibility);
	}

	/**
	 * Toggling before super.performClick means click listeners already see the new checked state.
	 */
	@Override
	public boolean performClick() {
		if (autoCheck) {
			toggle();
		}
		return super.performClick();
	}

	/**
	 * Set the desired aspect ratio.
	 * 
	 * @param aspectRatio
	 *            The desired aspect ratio.
	 */
	public void setAspectRatio(float aspectRatio) {
		ratioHelper.setAspectRatio(aspectRatio);
		requestLayout();
	}

	public void setAspectRatio(AspectRatio aspectRatio) {
		ratioHelper.setAspectRatio(aspectRatio);
		requestLayout();
	}

	@Override
	public void setAutoCheck(boolean autoCheck) {
		this.autoCheck = autoCheck;
	}

	@Override
	public void setChecked(boolean checked) {
		// The drawable state is refreshed only when the value actually changes.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	/**
	 * 设置边框旋转方向
	 * 
	 * @param cw
	 *            true=顺时针
	 */
	public void setClockwise(boolean cw) {
		borderAnimator.setClockwise(cw);
	}

	/**
	 * 设置边框圆角
	 * 
	 * @param angle
	 */
	public void setCorner(int angle) {
		ratioHelper.setRadius(angle);
		requestLayout();
	}

	/**
	 * 设置一个完整旋转动画的时长(ms)
	 * 
	 * @param duration
	 */
	public void setDuration(int duration) {
		borderAnimator.setDuration(duration);
	}

	public void setFillWidth(boolean fillWidth) {
		this.ratioHelper.setMatchWidth(fillWidth);
		requestLayout();
	}

	/**
	 * Set the fade effect's width on child views
	 * 
	 * @param gradientWidth
	 */
	public void setGradientWidth(int gradientWidth) {
		// The mask is rebuilt in onMeasure, so a new width needs a layout pass to take effect.
		if (this.gradientWidth != gradientWidth) {
			this.gradientWidth = gradientWidth;
			requestLayout();
		}
	}

	/**
	 * 设置两次渲染之间的角度间隔
	 * 
	 * @param degree
	 */
	public void setIntervalDegree(float degree) {
		borderAnimator.setStepAngle(degree);
	}

	/**
	 * 设置两次更新之间的时间间隔(ms)
	 * 
	 * @param milliSec
	 */
	public void setIntervalTime(int milliSec) {
		borderAnimator.setStepInterval(milliSec);
	}

	/**
	 * 是否采用线性模式进行旋转
	 * 
	 * @param linear
	 */
	public void setSmooth(boolean linear) {
		borderAnimator.setContinuous(linear);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
