/*
 * Hosts a render surface beneath an overlay panel. rebuild creates either a SurfaceView or a
 * TextureView wrapper, chosen by wrapperType, and puts a PanelView on top. This container receives
 * whichever surface callbacks apply and forwards them to a SurfaceListener as available, updated,
 * redraw and destroyed events. The container measures itself to a fixed width-to-height ratio;
 * each child wrapper then sizes and translates itself from the container's measured size and its
 * own ratio: surfaceRatio for the render view, viewRatio for the panel. The ratio setters only
 * mark the layout dirty, so sizes change on the next measure pass.
 */
package com.quaneto.ui.custom.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalrodex.kdz.R;
import com.quaneto.tools.log.Logger;
import com.quaneto.ui.custom.PanelView;

public class SurfaceContainer extends RelativeLayout implements SurfaceHolder.Callback2, TextureView.SurfaceTextureListener {
    private static Logger log = Logger.forClass(SurfaceContainer.class);

    private int wrapperType = 2;

    private View renderView;
    private PanelView viewPanel;

    /**
     * Container ratio (width/height) used in onMeasure; -1 keeps the parent's height. surfaceRatio
     * and viewRatio start equal to it but are held separately.
     */
    private float ratio = 1f;
    private float surfaceRatio = 1f;
    /**
     * The render and panel scales are applied only once, when the wrappers are constructed.
     */
    private float renderScale = 1f;
    private float viewRatio = 1f;
    private float panelScale = 1f;

    /**
     * surfaceReady tracks whether a surface is currently usable; surfaceValid tells surfaceChanged
     * whether this is the first change after creation.
     */
    private boolean surfaceReady;
    private boolean surfaceValid;

    private SurfaceListener surfaceListener;

    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;

    private final Rect surfaceSize = new Rect();
    private int surfaceWidth, surfaceHeight;

    /**
     * surfaceOffset and panelOffset record the centring offset from the last measure; viewOffset
     * and panelTranslate are extra translations added on top of it.
     */
    private PointF surfaceOffset = new PointF();
    private PointF viewOffset = new PointF();
    private PointF panelOffset = new PointF();

    private PointF panelTranslate = new PointF();
    /**
     * When true, the wrappers fit the whole frame inside the container; when false, they fill the
     * width and crop vertically.
     */
    private boolean cropToFill;
    private Drawable background;

    public SurfaceContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClipChildren(false);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SurfaceContainer);

        wrapperType = array.getInt(3, wrapperType);
        cropToFill = array.getBoolean(2, cropToFill);
        background = array.getDrawable(1);

        // Attribute enum: 0 means a free ratio (-1) and 1–4 are fixed ratios, with 1 (1x1) as the
        // default; any other value leaves ratio at 1f.
        int ratioIndex = array.getInt(0, 1);
        switch (ratioIndex) {
            case 1: ratio = AspectRatio.Ratio_1x1.getRatio(); break;
            case 2: ratio = AspectRatio.Ratio_4x3.getRatio(); break;
            case 3: ratio = AspectRatio.Ratio_16x9.getRatio(); break;
            case 4: ratio = AspectRatio.Ratio_9x16.getRatio(); break;
            case 0: ratio = -1f; break;
        }

        viewRatio = surfaceRatio = ratio;
        array.recycle();

        rebuild();
    }

    /**
     * Drops any held SurfaceTexture or holder reference before a new render view is created; the
     * panel instance survives rebuilds.
     */
    private void rebuild() {
        surfaceReady = false;
        surfaceTexture = null;
        surfaceHolder = null;

        if (background != null) {
            setBackground(background);
        } else {
            setBackgroundColor(0xFF000000);
        }

        // Children are re-added render view first and panel second, and bringChildToFront keeps
        // the panel drawn above the surface.
        removeAllViews();

        if (null == viewPanel) {
            viewPanel = new PanelWrapper(getContext());
        }

        setGravity(Gravity.START | Gravity.TOP);
        // 1: SurfaceView, 2: TextureView
        if (1 == wrapperType) {
            renderView = new SurfaceWrapper(getContext());
            ((SurfaceView)renderView).getHolder().addCallback(this);
        } else if (2 == wrapperType) {
            renderView = new TextureWrapper(getContext());
            ((TextureView)renderView).setSurfaceTextureListener(this);
        }

        addView(renderView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPanel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bringChildToFront(viewPanel);

        requestLayout();
    }

    /**
     * Requests a layout pass when none is pending, and each child is always marked to remeasure,
     * because the wrappers derive their size from surfaceRatio in onMeasure.
     */
    private void refreshLayout() {
        if (!isLayoutRequested()) {
            requestLayout(); // 必要时刷新内容view
        }

        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            child.forceLayout();
        }
    }

    public SurfaceContainer setSurfaceRatio(float ratio) {
        surfaceRatio = ratio;
        refreshLayout();
        return this;
    }

    public SurfaceContainer setSurfaceRatio(AspectRatio ratio) {
        surfaceRatio = ratio.ratio;
        refreshLayout();
        return this;
    }

    public SurfaceContainer setSurfaceListener(SurfaceListener listener) {
        surfaceListener = listener;
        return this;
    }

    public boolean isSurfaceView() {
        return renderView instanceof SurfaceView;
    }

    public float getRatio() {
        return ratio;
    }

    public View getRenderView() {
        return renderView;
    }

    /**
     * The TextureView path wraps the stored texture in a new Surface on every call; that texture
     * is null until onSurfaceTextureAvailable and again after destroy.
     */
    public Surface getSurface() {
        if (isSurfaceView()) {
            return getSurfaceHolder().getSurface();
        } else {
            return new Surface(getSurfaceTexture());
        }
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public float getSurfaceRatio() {
        return surfaceRatio;
    }

    /**
     * Returns the live field, which the callbacks update only while a listener is set.
     */
    public Rect getSurfaceSize() {
        return surfaceSize;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public PanelView getViewPanel() {
        return viewPanel;
    }

    public float getViewRatio() {
        return viewRatio;
    }

    /**
     * The measured size is set before super.onMeasure because the wrappers read this container's
     * measured width and height while RelativeLayout measures them. Example: width 1080 with ratio
     * 16/9 gives height 607, after int truncation.
     */
    @Override
    protected void onMeasure(int w, int h) {
        int sw = MeasureSpec.getSize(w);
        if (ratio > 0) {
            h = MeasureSpec.makeMeasureSpec((int)(sw/ratio), MeasureSpec.EXACTLY);
            setMeasuredDimension(sw, (int)(sw/ratio));
        } else {
            int hw = MeasureSpec.getSize(h);
            setMeasuredDimension(sw, hw);
        }

        super.onMeasure(w, h);
    }

    /**
     * Stores the texture and size and marks the surface ready; surfaceSize and the listener are
     * updated only when a listener is set, each time with a new Surface that wraps the texture.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        surfaceTexture = surface;
        surfaceWidth = w;
        surfaceHeight = h;
        surfaceReady = true;

        if (null != surfaceListener) {
            log.error("onSurfaceAvailable-->" + surface + ": " + w + "; " + h);
            surfaceSize.set(0, 0, surfaceWidth, surfaceHeight);
            surfaceListener.onSurfaceAvailable(this, new Surface(surface), w, h);
        }
    }

    /**
     * Follows TextureView's contract: true lets the TextureView release the texture itself, and
     * false leaves the release to the caller. With a listener set, this always returns false and
     * releases the texture here, unless the listener's onSurfaceDestroyed returns true.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;

        if (null != surfaceListener) {
            log.error("onSurfaceDestroy-->" + surface);
            if (!surfaceListener.onSurfaceDestroyed(this, new Surface(surface))) {
                surface.release();
            }
            surfaceReady = false;
            return false;
        }
        surfaceReady = false;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        surfaceTexture = surface;
        surfaceWidth = w;
        surfaceHeight = h;

        if (null != surfaceListener) {
            log.debug("onSurfaceUpdate-->" + surface + ": " + w + "; " + h);
            surfaceSize.set(0, 0, surfaceWidth, surfaceHeight);
            surfaceListener.onSurfaceUpdated(this, new Surface(surface), w, h);
        }
    }

    /**
     * Called for each new frame; the listener hears only when a different texture instance
     * arrives, and it receives the last stored width and height.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (surfaceTexture != surface) {
            surfaceTexture = surface;

            if (null != surfaceListener) {
                surfaceListener.onSurfaceUpdated(this, new Surface(surfaceTexture), surfaceWidth, surfaceHeight);
            }
        }
    }

    /**
     * Rebuilds only when the type actually changes, since rebuild removes the existing render view
     * and its surface.
     */
    public void setWrapperType(int wrapperType) {
        if (this.wrapperType != wrapperType) {
            this.wrapperType = wrapperType;
            rebuild();
        }
    }

    /**
     * Sizes are known here rather than in surfaceCreated, so the first change after creation is
     * reported as available and later ones as updates; surfaceValid is set after either branch and
     * cleared in surfaceDestroyed.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        surfaceHolder = holder;

        if (surfaceListener != null) {
            if (surfaceValid) {
                log.error("onSurfaceUpdate-->" + ": " + w + "; " + h);
                surfaceListener.onSurfaceUpdated(this, holder.getSurface(), w, h);
            } else {
                log.error("onSurfaceAvailable-->" + ": " + w + "; " + h);
                surfaceReady = true;
                surfaceSize.set(0, 0, w, h);
                surfaceListener.onSurfaceAvailable(this, holder.getSurface(), w, h);
            }
        }
        surfaceValid = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = holder;
        surfaceValid = false;

        if (surfaceListener != null) {
            log.error("onSurfaceDestroy-->" + holder.getSurface());
            surfaceListener.onSurfaceDestroyed(this, holder.getSurface());
        }
        surfaceReady = false;
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        surfaceHolder = holder;

        if (surfaceListener != null) {
            log.debug("onSurfaceRedraw-->" + holder.getSurface());
            surfaceListener.onSurfaceRedraw(this, holder.getSurface());
        }
    }

    /**
     * SurfaceView child sized from surfaceRatio, using the same measure logic as TextureWrapper.
     */
    private final class SurfaceWrapper extends SurfaceView {
        private Rect clipRect = new Rect();
        public SurfaceWrapper(Context context) {
            super(context);

            setScaleX(renderScale);
            setScaleY(renderScale);

            // The TRANSLUCENT format gives the surface an alpha channel.
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        @Override
        protected void onMeasure(int w, int h) {
            // A negative ratio leaves measuring to the layout params, which rebuild sets to
            // MATCH_PARENT.
            if (surfaceRatio < 0) {
                super.onMeasure(w, h);
                return;
            }

            int cw = SurfaceContainer.this.getMeasuredWidth();
            int ch = SurfaceContainer.this.getMeasuredHeight();
            if (cropToFill) {
                // 按比例完整显示在窗口内并居中
                int fw, fh;
                int x = 0, y = 0;

                // Fit case: a 1080x1920 container with ratio 16/9 gives 0.5625 < 1.78, so the
                // frame is 1080x607 with y = (1920-607)/2 = 656; a wider container fills its
                // height and centres horizontally instead.
                if (1f * cw / ch < surfaceRatio) {// 按宽度填满
                    fw = cw;
                    fh = (int)(fw / surfaceRatio);
                    y = (ch - fh) / 2;
                }else {// 按高填满
                    fh = ch;
                    fw = (int) (fh * surfaceRatio);
                    x = (cw - fw) / 2;
                }
                surfaceOffset.set(x, y);

                setTranslationX(x + viewOffset.x);
                setTranslationY(y + viewOffset.y);
                w = MeasureSpec.makeMeasureSpec(fw, MeasureSpec.EXACTLY);
                h = MeasureSpec.makeMeasureSpec(fh, MeasureSpec.EXACTLY);
                super.onMeasure(w, h);

            } else {
                // 按照一定的比例填充，超出屏幕的裁剪
                int ww = cw;
                // The width always fills the container, and the height follows the ratio and may
                // exceed the container. Example: a 1080x600 container with ratio 1 gives height
                // 1080 and y = -240, so the view shifts up by 240.
                int wh = (int) (ww / surfaceRatio);
                // The layout param height is updated as well, so the later layout pass places the
                // view at this height rather than at MATCH_PARENT.
                getLayoutParams().height = wh;

                int y = (ch - wh) / 2;
                surfaceOffset.set(0, y);
                setTranslationX(viewOffset.x);
                setTranslationY(viewOffset.y + y);
                h = MeasureSpec.makeMeasureSpec(wh, MeasureSpec.EXACTLY);
                super.onMeasure(w, h);

                // API 18+
                if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Rect r = null;
                    // For a negative offset, the clip keeps only rows -y to ch-y (240..840 in the
                    // example), which is exactly the container's visible height; otherwise null
                    // removes any clipping.
                    if (y < 0) {
                        clipRect.set(0, -y, getMeasuredWidth(), ch - y);
                        r = clipRect;
                    }
                    setClipBounds(r);
                }
            }
        }
    }

    /**
     * Applies the same fit and crop logic as SurfaceWrapper, to the TextureView.
     */
    private final class TextureWrapper extends TextureView {
        private Rect clipRect = new Rect();

        public TextureWrapper(Context context) {
            super(context);

            setScaleX(renderScale);
            setScaleY(renderScale);
        }

        @Override
        protected void onMeasure(int w, int h) {
            if (surfaceRatio < 0) {
                super.onMeasure(w, h);
                return;
            }

            int cw = SurfaceContainer.this.getMeasuredWidth();
            int ch = SurfaceContainer.this.getMeasuredHeight();
            if (cropToFill) {
                // 按比例完整显示在窗口内并居中
                int fw, fh;
                int x = 0, y = 0;

                if (1f * cw / ch < surfaceRatio) {// 按宽度填满
                    fw = cw;
                    fh = (int)(fw / surfaceRatio);
                    y = (ch - fh) / 2;
                }else {// 按高填满
                    fh = ch;
                    fw = (int) (fh * surfaceRatio);
                    x = (cw - fw) / 2;
                }
                surfaceOffset.set(x, y);

                setTranslationX(x + viewOffset.x);
                setTranslationY(y + viewOffset.y);
                w = MeasureSpec.makeMeasureSpec(fw, MeasureSpec.EXACTLY);
                h = MeasureSpec.makeMeasureSpec(fh, MeasureSpec.EXACTLY);
                super.onMeasure(w, h);

            } else {
                // 按照一定的比例填充，超出屏幕的裁剪
                int ww = cw;
                int wh = (int) (ww / surfaceRatio);
                getLayoutParams().height = wh;

                int y = (ch - wh) / 2;
                surfaceOffset.set(0, y);
                setTranslationX(viewOffset.x);
                setTranslationY(viewOffset.y + y);
                h = MeasureSpec.makeMeasureSpec(wh, MeasureSpec.EXACTLY);
                super.onMeasure(w, h);

                // API 18+
                if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Rect r = null;
                    if (y < 0) {
                        clipRect.set(0, -y, getMeasuredWidth(), ch - y);
                        r = clipRect;
                    }

                    setClipBounds(r);
                }
            }
        }
    }

    /**
     * Overlay panel sized like the render wrappers but from viewRatio; it records its centring
     * offset in panelOffset and adds panelTranslate.
     */
    private final class PanelWrapper extends PanelView {
        private Rect clipRect = new Rect();

        public PanelWrapper(Context context) {
            super(context);

            setScaleX(panelScale);
            setScaleY(panelScale);
        }

        @Override
        protected void onMeasure(int w, int h) {
            // A negative viewRatio, which comes from the free-ratio attribute, skips fitting and
            // measures normally.
            if (viewRatio < 0) {
                super.onMeasure(w, h);
                return;
            }

            int cw = SurfaceContainer.this.getMeasuredWidth();
            int ch = SurfaceContainer.this.getMeasuredHeight();
            if (cropToFill) {
                // 按比例完整显示在窗口内并居中
                int fw, fh;
                int x = 0, y = 0;

                if (1f * cw / ch < viewRatio) {// 按宽度填满
                    fw = cw;
                    fh = (int)(fw / viewRatio);
                    y = (ch - fh) / 2;
                }else {// 按高填满
                    fh = ch;
                    fw = (int) (fh * viewRatio);
                    x = (cw - fw) / 2;
                }
                panelOffset.set(x, y);

                setTranslationX(x + panelTranslate.x);
                setTranslationY(y + panelTranslate.y);
                w = MeasureSpec.makeMeasureSpec(fw, MeasureSpec.EXACTLY);
                h = MeasureSpec.makeMeasureSpec(fh, MeasureSpec.EXACTLY);
                super.onMeasure(w, h);

            } else {
                // 按照一定的比例填充，超出屏幕的裁剪
                int ww = cw;
                int wh = (int) (ww / viewRatio);
                getLayoutParams().height = wh;

                int y = (ch - wh) / 2;
                panelOffset.set(0, y);
                setTranslationX(panelTranslate.x);
                setTranslationY(panelTranslate.y + y);
                h = MeasureSpec.makeMeasureSpec(wh, MeasureSpec.EXACTLY);
                super.onMeasure(w, h);

                // API 18+
                if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Rect r = null;
                    if (y < 0) {
                        clipRect.set(0, -y, getMeasuredWidth(), ch - y);
                        r = clipRect;
                    }

                    setClipBounds(r);
                }
            }
        }
    }

    /**
     * Callbacks from the container. Only onSurfaceAvailable must be implemented; on the
     * SurfaceView path, the return value of onSurfaceDestroyed is ignored.
     */
    public abstract static class SurfaceListener {
        public abstract void onSurfaceAvailable(View view, Surface surface, int width, int height);
        public boolean onSurfaceDestroyed(View view, Surface surface) {
            return false; // false: the container releases the surface texture
        }
        public void onSurfaceUpdated(View view, Surface surface, int width, int height) {}
        public void onSurfaceRedraw(View view, Surface surface) {}
    }
}
