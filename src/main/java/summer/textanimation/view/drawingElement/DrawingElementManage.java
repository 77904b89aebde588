/*
 * Drives a text animation by keeping TextElement objects in a doubly linked chain and drawing them
 * frame by frame over a replaceable background and an optional corner overlay bitmap. initSurface
 * must run first, because it creates the GL canvas and render target that the frame methods use. A
 * full frame draws the background, runs the current element's enter group, redraws earlier
 * elements that fall inside the canvas bounds, then draws the overlay. When the current element's
 * exit group reports completion, the next element becomes current. A frame counter at 33 ms per
 * frame supplies presentation times, and restart, clearElements and destroy rewind or free the
 * chain.
 */
package summer.textanimation.view.drawingElement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import com.chillingvan.canvasgl.a_2;
import com.chillingvan.canvasgl.b_2;
import com.jalrodex.kdz.ui.preview.GlSurface;

import summer.textanimation.view.drawingElement.animationAction.ClipRevealAction;
import summer.textanimation.view.drawingElement.animationAction.FlipRotateAction;
import summer.textanimation.view.drawingElement.animationAction.RandomMoveAction;
import summer.textanimation.view.drawingElement.animationAction.ScaleAction;
import summer.textanimation.view.drawingElement.animationAction.SlideAction;
import summer.textanimation.view.drawingElement.animationAction.TextRiseAction;

public class DrawingElementManage {
    /**
     * Gates draw(): SceneDraw is set when a new element becomes current, and draw() does not
     * advance again until that element's enter group completes and sets ElementDraw.
     */
    private enum DrawState {
        SceneDraw,
        ElementDraw
    }

    /**
     * A layer painted under or over the elements; release frees what it holds and is called
     * whenever the layer is replaced or destroyed.
     */
    public interface Background {
        b_2 draw(b_2 canvas_gl);

        void release();
    }

    private class ColorBackground implements Background {
        private int color;

        public ColorBackground(int color) {
            this.color = color;
        }

        @Override
        public b_2 draw(b_2 canvas_gl) {
            canvas_gl.a(color);
            return canvas_gl;
        }

        @Override
        public void release() {
        }
    }

    /**
     * Owns its bitmap: release recycles it, so a bitmap passed to setBackgroundBitmap or
     * setOverlay must not be used by the caller once the layer is replaced or destroyed.
     */
    private class BitmapBackground implements Background {
        private Bitmap bitmap;
        private RectF bounds;

        public BitmapBackground(Bitmap bitmap) {
            // Reads the outer surface size at construction, so these bounds stay fixed if
            // initSurface later runs with another size; before initSurface they are 0 by 0.
            this(bitmap, new RectF(0, 0, surfaceWidth, surfaceHeight));
        }

        public BitmapBackground(Bitmap bitmap, RectF bounds) {
            this.bitmap = bitmap;
            this.bounds = bounds;
        }

        @Override
        public b_2 draw(b_2 canvas_gl) {
            // A null bitmap, as from a failed decode in setBackgroundImage, leaves the frame with
            // no background drawn.
            if (bitmap == null)
                return canvas_gl;

            canvas_gl.a(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds);
            return canvas_gl;
        }

        @Override
        public void release() {
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }
    }

    protected a_2 glCanvas;
    private DrawState drawState = DrawState.ElementDraw;
    private Background background = new ColorBackground(Color.rgb(52, 52, 52));
    private boolean surfaceReady = false;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * frameCountBase records frameCount at the last setStartTime, so getCurrentTimeNanos counts
     * only the frames after it.
     */
    private long startTimeNanos = 0;
    private int frameCount = 0;
    private int frameCountBase = 0;

    private TextElement firstElement;
    private TextElement lastElement;
    /**
     * Null when the chain is empty or every element has finished, which makes frames draw only the
     * background and overlay checks stop early.
     */
    private TextElement currentElement;

    private Background overlay;

    private GlSurface renderTimer = new GlSurface();

    public void setBackgroundColor(int r, int g, int b) {
        if (background != null)
            background.release();
        background = new ColorBackground(Color.rgb(r, g, b));
    }

    public void setBackgroundBitmap(Bitmap b) {
        if (background != null)
            background.release();
        background = new BitmapBackground(b);
    }

    public void initSurface(Surface surface, boolean opaque,int w,int h) {
        this.surfaceWidth = w;
        this.surfaceHeight =h;
        renderTimer.create(surface, !opaque);
        renderTimer.makeCurrent();
        glCanvas = new a_2();
        glCanvas.a(w, h);
        this.surfaceReady = true;
    }

    public void setBackgroundImage(String backGroundImgPath) {
        Bitmap bitmap = null;
        try {
            // decodeFile reports an unreadable file by returning null rather than throwing, so
            // such a file still replaces the background with an empty bitmap layer.
            bitmap = BitmapFactory.decodeFile(backGroundImgPath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (background != null)
            background.release();
        background = new BitmapBackground(bitmap);
    }

    public void addElement(TextElement element) {
        // Whenever no element is current, the new one becomes both first and current; otherwise it
        // is only appended after lastElement.
        if (currentElement == null) {
            currentElement = element;
            firstElement = element;
        }
        element.setPrev(lastElement);
        if (lastElement != null)
            lastElement.setNext(element);
        lastElement = element;
    }

    private static long frameTimeNanos(int frameC) {
        // frameC is widened to long before the product, so frame 3 gives 99,000,000 ns without int
        // overflow.
        return frameC * 33000000L;
    }

    private void drawElements(b_2 canvas_gl) {
        canvas_gl.a();

        if (currentElement.drawEnter(canvas_gl)) //The scene drawing has ended
            drawState = DrawState.ElementDraw;

        //draws the previous elements
        TextElement el = currentElement;
        // Walks back to the oldest element, nearest predecessor first; elements whose rotated
        // bounds miss TextElementFactory.canvasBounds are skipped, so configure must have run.
        while ((el = el.getPrev()) != null)
            if (el.intersects(new RectF(TextElementFactory.canvasBounds)))
                el.draw(canvas_gl);

        canvas_gl.b();
    }

    private void updateCurrentElement(b_2 canvas_gl) {
        // True means the exit group has finished; the next element (null after the last) becomes
        // current and SceneDraw holds it until its enter group ends.
        if (currentElement.renderToBitmap(canvas_gl)) {
            drawState = DrawState.SceneDraw;
            currentElement = currentElement.getNext();
        }
    }

    public b_2 draw(b_2 canvas_gl) {
        glCanvas.c();

        background.draw(canvas_gl);
        if (currentElement == null)
            return canvas_gl;

        drawElements(canvas_gl);

        if (overlay != null) {
            canvas_gl.a();
            overlay.draw(canvas_gl);
            canvas_gl.b();
        }

        // While SceneDraw is set, the current element's exit group is not started.
        if(drawState == DrawState.SceneDraw) return canvas_gl;

        updateCurrentElement(canvas_gl);

        return canvas_gl;
    }

    /**
     * The first element is skipped because getStackHeight reads the previous element's bounds.
     */
    public void startElementAnimation(TextElement element, boolean onlyFlip) {
        if (element == null || element.getPrev() == null)
            return;

        if (onlyFlip) {
            element.addEnterAction(new SlideAction(element.getStackHeight(), element.durationMs));
            element.addLeaveAction(new FlipRotateAction(element, element.durationMs));
            return;
        }

        // Math.random() * 100 lies in [0, 100), and % 10 then the int cast give 0 to 9, e.g. 47.3
        // gives 7.3 and then 7. Values 0, 1, 2, 4, 5, 7 and 9 (default) pick the random move, so
        // it is chosen 7 times in 10; 3, 6 and 8 each add a different exit action.
        int randomCase = (int) ((Math.random() * 100) % 10);
        switch (randomCase) {
            case 0:
            case 1:
            case 2:
            case 5: {
                element.addEnterAction(new SlideAction(element.getStackHeight(), element.durationMs));
                element.addLeaveAction(new RandomMoveAction(element, element.durationMs));
            }
            break;
            case 3: {
                element.addEnterAction(new SlideAction(element.getStackHeight(), element.durationMs));
                element.addExitAction(new ClipRevealAction(element.bounds.width(), element.durationMs));
            }
            break;
            case 4: {
                element.addEnterAction(new SlideAction(element.getStackHeight(), element.durationMs));
                element.addLeaveAction(new RandomMoveAction(element, element.durationMs));
            }
            break;
            case 6: {
                element.addEnterAction(new SlideAction(element.getStackHeight(), element.durationMs));
                element.addExitAction(new ScaleAction(element.durationMs));
            }
            break;
            case 8: {
                element.addEnterAction(new SlideAction(element.getStackHeight(), element.durationMs));
                element.addExitAction(new TextRiseAction(element.bounds.height(), element.durationMs));
            }
            break;

            default:
            case 7: {
                element.addEnterAction(new SlideAction(element.getStackHeight(), element.durationMs));
                element.addLeaveAction(new RandomMoveAction(element, element.durationMs));
            }
            break;
        }
    }

    /**
     * Unlike draw(), this updates the current element without checking drawState. The counter
     * advances even when no element is current; that early return sets no presentation time, but
     * the finally block still swaps when releaseAfter is true.
     */
    public void renderFrame(boolean releaseAfter) {
        try {
            frameCount++;

            background.draw(glCanvas);
            if (currentElement == null)
                return;

            drawElements(glCanvas);

            if (overlay != null) {
                glCanvas.a();
                overlay.draw(glCanvas);
                glCanvas.b();
            }

            updateCurrentElement(glCanvas);
            renderTimer.setPresentationTime(frameTimeNanos(frameCount));
        } finally {
            if (releaseAfter)
                renderTimer.swapBuffers();
        }
    }

    public boolean isFinished() {
        return frameCount == 0;
    }

    /**
     * Draws only background and overlay. Starting from a zero counter with end 1,000,000,000 ns,
     * frame 30 (990,000,000) returns true and frame 31 (1,023,000,000) returns false.
     */
    public boolean stepOverlayFrame(long end) {
        background.draw(glCanvas);

        if (overlay != null) {
            glCanvas.a();
            overlay.draw(glCanvas);
            glCanvas.b();
        }

        frameCount++;
        renderTimer.setPresentationTime(frameTimeNanos(frameCount));
        renderTimer.swapBuffers();
        return frameCount * 33000000L < end;
    }

    public void setOverlay(Bitmap bmp) {
        if (overlay != null)
            overlay.release();

        // A 110 by 41 box, 30 px from the right and 100 px from the bottom; on a 1080 by 1920
        // surface it spans 940,1779 to 1050,1820. A null bmp removes the overlay.
        final int bW = 110, bH = 41;
        final int left = surfaceWidth - bW - 30, top = surfaceHeight - bH - 100;
        overlay = bmp == null ? null : new BitmapBackground(bmp, new RectF(left, top, left + bW, top + bH));
    }

    public boolean hasElements() {
        return currentElement != null;
    }

    /**
     * No overlay and no exit update here, so the current element never advances.
     */
    public boolean stepElementFrame(long end) {
        background.draw(glCanvas);

        if (currentElement != null)
            drawElements(glCanvas);

        frameCount++;
        renderTimer.setPresentationTime(frameTimeNanos(frameCount));
        renderTimer.swapBuffers();

        return frameCount * 33000000L < end;
    }

    public long getCurrentTimeNanos() {
        // With start 1,000,000,000 set at frame 10, frame 13 gives 1,099,000,000 ns.
        return startTimeNanos + frameTimeNanos(frameCount - frameCountBase);
    }

    public void setStartTime(long startTime) {
        this.startTimeNanos = startTime;
        frameCountBase = frameCount;
    }

    public void releaseRenderer() {
        renderTimer.swapBuffers();
    }

    public void restart() {
        frameCount = 0;
        frameCountBase = 0;
        startTimeNanos = 0;
        TextElement el = firstElement;
        currentElement = el;
        while (el != null) {
            el.reset();
            el = el.getNext();
        }
    }

    public void release() {
        clearElements();
        renderTimer.release();
    }

    /**
     * Bitmaps are recycled before the links are dropped; unlike restart, frameCountBase is left
     * unchanged.
     */
    public void clearElements() {
        frameCount = 0;
        startTimeNanos = 0;
        //releases the allocated memory at first
        TextElement el = firstElement;
        while (el != null) {
            el.recycle();
            el = el.getNext();
        }

        //reset
        firstElement = lastElement = currentElement = null;
    }

    public void releaseAnimations() {
        FlipRotateAction.resetDirection();
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    /**
     * Afterwards background and glCanvas are null, so the manager cannot draw again.
     */
    public void destroy() {
        if (background != null) {
            background.release();
            background = null;
        }

        if (overlay != null) {
            overlay.release();
            overlay = null;
        }

        clearElements();
        renderTimer.release();
        glCanvas = null;
    }
}
