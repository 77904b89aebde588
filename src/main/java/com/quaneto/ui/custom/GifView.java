package com.quaneto.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.jalrodex.kdz.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a Movie from a raw resource or stream, or draws a cover bitmap when no movie is set.
 * Measurement always yields a square view.
 */
public class GifView extends View {
    /**
     * The movie to display
     */
    private Movie movie;
    private ShowType showType = ShowType.FitCenter;
    private Paint paint = new Paint();
    /**
     * Current playback position within the movie, in milliseconds
     */
    private int movieTime;
    /**
     * Position for drawing animations.
     */
    private float offsetX;
    private float offsetY;
    /**
     * The scale is used to configure the original size.
     */
    private float scale;
    /**
     * Whether the current view is visible
     */
    private boolean visible = true;
    /**
     * Loop flag read from the styled attributes.
     */
    private boolean loop = true;
    /**
     * Fraction of the view left after padding, used to offset the drawing
     */
    private float paddingRatio;
    private int movieResId;
    private volatile boolean paused;
    /**
     * Uptime at which playback started; reset relative to movieTime when unpaused.
     */
    private long mMovieStart;
    private int viewWidth;
    private int viewHeight;
    private Bitmap cover;

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget_GifView);
        // The indices follow the order of the GifView styleable: resource, paused, loop. A
        // resource id of -1 means no movie is decoded.
        movieResId = a.getResourceId(0, -1);
        paused = a.getBoolean(1, false);
        loop = a.getBoolean(2, loop);
        a.recycle();
        if (movieResId != -1) {
            movie = decodeRawMovie(movieResId);
        }

    }

    private Movie decodeRawMovie(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    private void postInvalidateIfVisible() {

        if (visible) {
            postInvalidateOnAnimation();
        }

    }

    private void drawCover(Canvas canvas) {
        if (cover != null) {
            canvas.save();
            canvas.scale(scale * paddingRatio, scale * paddingRatio);

            // Divide the offsets by the scale so the padding offset is kept
            canvas.drawBitmap(cover, offsetX / (scale * paddingRatio), offsetY / (scale * paddingRatio), paint);
            canvas.restore();
        }
    }

    /**
     * Update the current frame time
     */
    private void updateFrameTime() {
        long currSysTime = SystemClock.uptimeMillis();
        // Start time not set yet
        if (mMovieStart == 0)
            mMovieStart = currSysTime;
        int dur = movie.duration();
        // A zero duration would make the modulo below divide by zero, so one second is used
        // instead.
        if (dur == 0)
            dur = 1000;
        // For example, 2500 ms elapsed with a 1000 ms movie gives frame time 500.
        movieTime = (int) ((currSysTime - mMovieStart) % dur);

    }

    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale * paddingRatio, scale * paddingRatio);

        // Divide the offsets by the scale so the padding offset is kept
        movie.draw(canvas, offsetX / (scale * paddingRatio), offsetY / (scale * paddingRatio));
        canvas.restore();

    }

    /**
     * Requests a layout pass on the UI thread
     */
    private void postRelayout() {
        post(this::relayout);
    }

    private void relayout() {
        requestLayout();
    }

    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) { // draw the cover only
            drawCover(canvas);
        } else if (paused) { // Paused state, draw only to the most recent stop position
            // The frame stays at movieTime, which setMovieTime can move while paused.
            drawMovie(canvas);
        } else { // always plays
            updateFrameTime();
            drawMovie(canvas);
            // Each frame schedules the next, so the animation stops once visible turns false.
            postInvalidateIfVisible();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This centres the shrunken drawing. A 200 px view with ratio 0.9 gets an offset of 10 px.
        offsetX = getMeasuredWidth() * (1 - paddingRatio) / 2;
        // Width serves both offsets because onMeasure always sets a square size.
        offsetY = getMeasuredWidth() * (1 - paddingRatio) / 2;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cover != null) {
            // If a movie is also set, its own scale replaces this one below.
            scale = 1.0f / Math.max(cover.getWidth() * 1.0f / MeasureSpec.getSize(widthMeasureSpec), cover.getHeight() * 1.0f / MeasureSpec.getSize(heightMeasureSpec));
        }
        if (movie != null) {
            int realWidth = movie.width();
            int realHeight = movie.height();
            // To calculate scale, see MeasureSpec's javadoc for details.
            scale = 1.0f / Math.max((MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) ? (realWidth * 1.0f / MeasureSpec.getSize(widthMeasureSpec)) : 1.0f, (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) ? (realHeight * 1.0f / MeasureSpec.getSize(heightMeasureSpec)) : 1.0f);
            switch (this.showType) {
                case FitCenter:
                case MatchView:
                    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
                    break;
                case AdjustGif:
                    viewWidth = (int) (realWidth * scale);
                    viewHeight = (int) (realHeight * scale);
                    break;
            }
            // The smaller side wins for every show type, keeping the view square.
            viewWidth = viewHeight = Math.min(viewHeight, viewWidth);
            setMeasuredDimension(viewWidth, viewHeight);
        } else { // without a movie, use a square of the suggested minimum size
            int desired = Math.min(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
            setMeasuredDimension(desired, desired);
        }
        // This uses the new measured size. For example, 20 px of total padding on a 200 px
        // side gives a ratio of 0.9.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            paddingRatio = 1 - Math.max((getPaddingTop() * 1.0f + getPaddingBottom()) / getMeasuredHeight(), (getPaddingLeft() * 1.0f + getPaddingRight()) / getMeasuredWidth());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // With the screen off, visible is false and the redraw chain stops after its current
        // frame.
        visible = screenState == SCREEN_STATE_ON;
        postInvalidateIfVisible();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        postInvalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        postInvalidateIfVisible();
    }


    public void setMovie(Movie movie) {
        this.movie = movie;
        postRelayout();
    }

    public void setMovieResource(int movieResource) {
        movieResId = movieResource;
        movie = decodeRawMovie(movieResId);
        postRelayout();
    }

    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }

    /**
     * Set whether paused or not
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Back-dating the start by movieTime resumes playback where it stopped: paused at 400
            // ms, it continues from 400.
            mMovieStart = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    public void setShowType(ShowType type) {
        showType = type;
    }

    public void setStream(InputStream is) {
        movie = Movie.decodeStream(is);
        postRelayout();
    }

    public void setmCover(InputStream is) {
        cover = BitmapFactory.decodeStream(is);
        postRelayout();
    }


    public enum ShowType {
        FitCenter,
        MatchView,
        AdjustGif
    }

}
