/*
 * Draws a progress indicator in one of two styles chosen by circled: a ring or pie with optional
 * centered text, or a bar filled from the left with a second, buffered fill behind it. Progress
 * values are fractions from 0 to 1, scaled to 360 degrees or to the measured width. setProgress
 * only accepts increases and, when smoothed, animates from the old to the new value over 200 ms.
 * While that animator runs, onDraw draws its animated value and invalidates to request the next
 * frame. setPercentTextAnim runs a scale animation on the text in the same way, and onMeasure
 * squares the view in circle mode.
 */
package com.quaneto.ui.custom.progress;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.custom.PanelView;

public class ProgressView extends PanelView {
	/** 百分比后缀 */
	private String percentSuffix;
	/** 文本颜色 */
	private int textColor;
	/** 文本大小 */
	private int textSize;
	/** 背景颜色 */
	private int backgroundColor;
	/** 进度颜色 */
	private int progressColor;
	/** 剩余视频缓冲颜色 */
	private int secondColor;
	/** 画笔 */
	private Paint paint;
	/** 百分比 0~1 */
	private float progress;
	/** 圆心矩形 */
	private RectF rect;
	/** 画笔宽度 */
	private int strokeWidth;
	/** 缓冲进度 */
	private float secondProgress;
	/** 文本是否开启 */
	private boolean textEnabled;
	/** 是否加粗字体 */
	private boolean textBold;
	/** 圆边框背景颜色 */
	private int trackColor;
	/** 是否圆饼 */
	private boolean circled;
	/** 自定义文本 */
	private String percentText;
	/** 文本动画 */
	private AnimatorSet textAnimatorSet;
	/**
	 * Both are created by setPercentTextAnim and read by onDraw only while textAnimatorSet is
	 * running.
	 */
	private ValueAnimator scaleAnimator;
	private ValueAnimator alphaAnimator;
	/**
	 * When true, setProgress animates the change and onDraw draws the animator's current value;
	 * default true.
	 */
	private boolean smoothed;
	private ValueAnimator progressAnimator;
	/**
	 * In circle mode, true draws the progress as a filled pie wedge from the center, false as an
	 * arc of the ring only.
	 */
	private boolean filled;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textEnabled = true;
		textSize = 20;
		textColor = Color.WHITE;
		backgroundColor = Color.TRANSPARENT;
		progressColor = Color.WHITE;
		trackColor = 0x55ffffff;
		secondColor = 0xff0000ff;
		percentSuffix = "%";
		paint = new Paint();
		rect = new RectF();
		strokeWidth = 10;
		smoothed = true;
		// These scaled values replace the literal textSize and strokeWidth set above.
		textSize = ViewUtils.percentToPx(context, 13);
		strokeWidth = ViewUtils.percentToPx(context, 2);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 直接设置进度，取消过渡动画
	 *
	 * @param progress 进度 0~1
	 */
	public void setProgressDirect(float progress) {
		// Unlike setProgress, this accepts lower values too. Stopping the animator makes
		// isRunning() false, so onDraw draws this value at once.
		this.progress = progress;
		if (progressAnimator != null) {
			progressAnimator.cancel();
			progressAnimator.end();
		}
		postInvalidate();
	}

	/**
	 * 设置颜色，传0的颜色保持不变
	 *
	 * @param textColor
	 * @param backgroundColor
	 * @param trackColor
	 * @param progressColor
	 * @param secondColor
	 */
	public void setColors(int textColor, int backgroundColor, int trackColor,
						  int progressColor, int secondColor) {
		// A value of 0 leaves that color unchanged, so fully transparent black (0) cannot be set
		// through this method.
		if (textColor != 0) {
			this.textColor = textColor;
		}
		if (backgroundColor != 0) {
			this.backgroundColor = backgroundColor;
		}
		if (progressColor != 0) {
			this.progressColor = progressColor;
		}
		if (secondColor != 0) {
			this.secondColor = secondColor;
		}
		if (trackColor != 0) {
			this.trackColor = trackColor;
		}
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (circled) {
			paint.setColor(backgroundColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setFakeBoldText(textBold);
			// Background disk of radius half the rect width, drawn first so the track and progress
			// lie on top.
			canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(trackColor);
			// Full 360-degree track ring in trackColor under the progress arc.
			canvas.drawArc(rect, 0, 360, false, paint);

			paint.setColor(progressColor);
			paint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			if (smoothed && progressAnimator != null && progressAnimator.isRunning()) {
				// Starts at 270 degrees (the top) and sweeps clockwise; progress 0.25 gives a
				// 90-degree sweep ending at the right. invalidate() here keeps frames coming until
				// the animator stops.
				canvas.drawArc(rect, 270, 360 * (float) progressAnimator.getAnimatedValue(), filled, paint);
				invalidate();
			} else {
				canvas.drawArc(rect, 270, 360 * progress, filled, paint);
			}

			if (textEnabled) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(textColor);
				paint.setTextSize(textSize);

				// Custom text wins; otherwise progress is truncated, so 0.456 shows "45" plus the
				// suffix. The text uses the target progress, not the animated value.
				String text = percentText != null ? percentText : String.valueOf(((int) (progress * 100))) + percentSuffix;
				// Saved so the scale below is undone by restoreToCount and does not affect later
				// draws.
				int saveCount = canvas.save();

				// 设置属性动画
				if (textAnimatorSet != null && textAnimatorSet.isRunning()) {
					// Scales about the view center so the text grows in place.
					canvas.scale((float) scaleAnimator.getAnimatedValue(), (float) scaleAnimator.getAnimatedValue(), getMeasuredWidth() / 2, getMeasuredHeight() / 2);
					paint.setAlpha((int) ((float) alphaAnimator.getAnimatedValue() * 255));
					invalidate();
				}

				canvas.drawText(text, getMeasuredWidth() / 2, getMeasuredHeight() / 2 + ViewUtils.getTextVerticalOffset(paint), paint);

				// The Paint is shared by every draw, so the alpha set during the animation is
				// reset to opaque.
				paint.setAlpha(255);
				canvas.restoreToCount(saveCount);
			}
		} else {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawColor(backgroundColor);

			paint.setColor(secondColor);
			// The buffered fill is drawn before the progress fill, so progress covers its left
			// part.
			canvas.drawRect(0, 0, secondProgress * getMeasuredWidth(), getMeasuredHeight(), paint);

			paint.setColor(progressColor);

			if (smoothed && progressAnimator != null && progressAnimator.isRunning()) {
				canvas.drawRect(0, 0, (float) progressAnimator.getAnimatedValue() * getMeasuredWidth(), getMeasuredHeight(), paint);
				invalidate();
			} else {
				canvas.drawRect(0, 0, progress * getMeasuredWidth(), getMeasuredHeight(), paint);
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (circled) {
			// Circle mode forces a square of the smaller side: 300 by 200 gives 200. With
			// strokeWidth 10 the rect is inset by 5 to (5, 5, 195, 195), so the stroke stays
			// inside the view.
			int size = Math.min(height, width);// 长和宽取小值
			int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
			// The rect is only computed here, so a new stroke width is reflected in the rect at
			// the next measure pass.
			rect.set(strokeWidth / 2, strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);
			super.onMeasure(measureSpec, measureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setCircled(boolean circled) {
		this.circled = circled;
		invalidate();
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
		invalidate();
	}

	public void setPercentSuffix(String percentSuffix) {
		this.percentSuffix = percentSuffix;
		invalidate();
	}

	public void setPercentText(String text) {
		this.percentText = text;
		invalidate();
	}

	/**
	 * 文本动画
	 *
	 * @param text
	 */
	public void setPercentTextAnim(String text) {
		this.percentText = text;

		textAnimatorSet = new AnimatorSet();

		// Text grows from half to 1.2 times its size over 250 ms; the alpha animator runs from 1
		// to 1, so the text stays opaque.
		scaleAnimator = ValueAnimator.ofFloat(0.5f, 1.2f);
		scaleAnimator.setDuration(250);

		alphaAnimator = ValueAnimator.ofFloat(1f, 1f);
		alphaAnimator.setDuration(100);

		textAnimatorSet.play(scaleAnimator).with(alphaAnimator);
		textAnimatorSet.start();
		invalidate();
	}

	public void setProgress(float progress) {
		// Any running animation is stopped first, so a new one starts from the stored progress
		// value.
		if (progressAnimator != null) {
			progressAnimator.cancel();
			progressAnimator.end();
		}
		// Equal or lower values are ignored: at 0.5, setProgress(0.3) leaves 0.5;
		// setProgressDirect lowers it.
		if (progress > this.progress) {
			if (smoothed) {
				progressAnimator = ValueAnimator.ofFloat(this.progress, progress);
				progressAnimator.setDuration(200);
				progressAnimator.start();
			}
			this.progress = progress;
			this.postInvalidate();
		}
	}

	public void setSecond(float second) {
		this.secondProgress = second;
		this.postInvalidate();
	}

	public void setSmoothed(boolean smoothed) {
		this.smoothed = smoothed;
		invalidate();
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	public void setTextEnable(boolean enable) {
		this.textEnabled = enable;
		invalidate();
	}

	public void setTextSize(int textSize) {
		// Sizes of 1 or less are ignored, but the view still redraws.
		if (textSize > 1) {
			this.textSize = textSize;
		}
		invalidate();
	}

	public void setTextStyle(boolean bold) {
		this.textBold = bold;
		invalidate();
	}
}
