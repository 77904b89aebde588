/*
 * Holds one line of text rendered once into its own ARGB bitmap, plus the geometry used to draw
 * that bitmap as it animates. bounds is the unrotated layout box that actions move, rotate about a
 * point or scale; drawnBounds is the axis-aligned box covering it after the accumulated rotation.
 * Enter and leave actions go into the enter group, applied by drawEnter; exit actions follow an
 * initial pause in the exit group, applied by drawExit. prev and next link elements into the
 * manager's chain, and reset restores the laid-out state.
 */
package summer.textanimation.view.drawingElement;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.view.drawingElement.animationAction.AnimationAction;
import summer.textanimation.view.drawingElement.animationAction.AnimationGroup;
import summer.textanimation.view.drawingElement.animationAction.PauseAction;

public class TextElement {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Text size
     */
    public final int textSize;

    /**
     * Text string
     */
    public final String text;

    /**
     * Outer frame of text
     */
    public final RectF bounds = new RectF();

    /**
     * Actual drawing range;
     */
    public final RectF drawnBounds = new RectF();

    private TextElement prev;
    private TextElement next;


    private final Point origin;

    public final Bitmap bitmap;

    public final Canvas canvas;

    /**
     * Animation duration, 165 by default
     */
    public long durationMs = 330 / 2;

    private int rotationDeg = 0;

    private float scale = 1f;

    private final AnimationGroup enterActions = new AnimationGroup();
    private final AnimationGroup exitActions = new AnimationGroup();

    public TextElement(String text, Point origin, int color,
                       int textSize, long durationAfter, Typeface typeface, long durationMs) {
        this.textSize = textSize;
        this.text = text;
        paint.setColor(color);
        paint.setDither(true);
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT_BOLD);
        // int division by the character count means text must be non-empty; the factory's 648 for
        // a 1080 px canvas with "HELLO" gives 129.
        paint.setTextSize(textSize / text.length());
        this.origin = origin;


        if (durationMs > 0)
            this.durationMs = durationMs;

        //calculating the text's bounds
        layout(this.origin);

        // Sized once from the truncated layout box and never resized by later scaling or rotation.
        bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        //render text to bitmap;
        renderText();



        //sets the exit action of the animation to a pause
        exitActions.addAction(new PauseAction(durationAfter));
    }

    private void layout(Point origin) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full glyph height, less leading.
        float height = (fm.descent - fm.ascent) - fm.leading;
        float len = paint.measureText(text);
        float x = origin.x, y;
        // Centres the box vertically on origin.y: height 150 at origin (216, 960) puts the top at
        // 885.
        y = origin.y - height / 2;
        bounds.set(0, 0, len, height);
        bounds.offsetTo(x, y);
        drawnBounds.set(bounds);
    }

    private void renderText() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // The baseline sits descent above the bottom so descenders fit; the clear first wipes any
        // earlier text.
        canvas.drawText(text, 0, bounds.height() - paint.descent(), paint);
    }

    /**
     * how much the text should be moved up or down before arriving to its final destination
     */
    public float getStackHeight() {
        // Needs a previous element; heights 150 and 100 give 125.
        return (bounds.height() + prev.bounds.height()) / 2;
    }

    /**
     * moves the current TextElement up or down
     */
    public void translateY(float y) {
        bounds.offset(0, y);
        drawnBounds.offset(0, y);
    }

    /**
     * rotates the current TextElement
     */
    public void rotate(float offsetDeg, PointF center) {
        // Truncated to int and kept within ±360 with the sign preserved: 350 + 30 gives 20, and
        // -400 gives -40.
        rotationDeg = (int) ((rotationDeg + offsetDeg) % 360);

        RectF temp = new RectF();
        Matrix rotMatrix = new Matrix();
        rotMatrix.setRotate(offsetDeg, center.x, center.y);
        rotMatrix.mapRect(temp, bounds);

        //keeps the size and moves the bounds' center to the rotated position
        float left = temp.centerX() - bounds.width() / 2;
        float top = temp.centerY() - bounds.height() / 2;
        bounds.offsetTo(left, top);

        rotMatrix = new Matrix();
        //the same rotation but with the initial bounds
        rotMatrix.setRotate(rotationDeg, bounds.centerX(), bounds.centerY());
        // The box around bounds turned by the whole accumulated angle, which scale later starts
        // from.
        rotMatrix.mapRect(drawnBounds, bounds);
    }

    public void setPrev(TextElement prev) {
        this.prev = prev;
    }

    public TextElement getPrev() {
        return prev;
    }

    public void setNext(TextElement next) {
        this.next = next;
    }

    public TextElement getNext() {
        return next;
    }

    public void addEnterAction(AnimationAction action) {
        // Goes through setAction, while addLeaveAction appends to this same enter group, so leave
        // actions run through drawEnter rather than drawExit.
        enterActions.setAction(action);
    }

    public void addLeaveAction(AnimationAction action) {
        enterActions.addAction(action);
    }

    public void addExitAction(AnimationAction action) {
        exitActions.addAction(action);
    }

    public boolean drawEnter(b_2 canvas_gl) {
        return enterActions.apply(canvas_gl, this);
    }

    public boolean drawExit(b_2 canvas_gl) {
        return exitActions.apply(canvas_gl, this);
    }

    public void draw(b_2 canvas_gl) {
        canvas_gl.a();

        canvas_gl.a(rotationDeg, bounds.centerX(), bounds.centerY());

        canvas_gl.a(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds);

        canvas_gl.b();
    }

    public boolean renderToBitmap(b_2 canvas_gl) {
        canvas_gl.a();

        // The exit group runs first, and its result, not the drawing, decides whether the manager
        // moves on.
        boolean result = drawExit(canvas_gl);

        canvas_gl.a(bitmap);

        draw(canvas_gl);

        canvas_gl.b();

        return result;
    }

    public void reset() {
        rotationDeg = 0;
        scale = 1;
        enterActions.reset();
        exitActions.reset();
        // Laying out again from the stored origin undoes every translation, rotation and scale of
        // both boxes.
        layout(origin);
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }


    public void scale(float scale, PointF center) {
        // The argument is a growth delta: 0.1 scales by 1.1, and 0 leaves the boxes unchanged.
        scale += 1;
        this.scale *= scale;

        //the scaling animation
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale, center.x, center.y);
        scaleMatrix.mapRect(drawnBounds);

        //the final stable state after the scaling
        scaleMatrix = new Matrix();
        // Rotating the scaled box back by rotationDeg yields an unrotated bounds again.
        scaleMatrix.setRotate(-rotationDeg, drawnBounds.centerX(), drawnBounds.centerY());
        scaleMatrix.mapRect(bounds, drawnBounds);
    }

    public boolean intersects(RectF rect) {
        RectF temp = new RectF();
        Matrix rotMatrix = new Matrix();
        rotMatrix.setRotate(rotationDeg, bounds.centerX(), bounds.centerY());
        // intersect trims temp only, leaving the caller's rect as it was.
        rotMatrix.mapRect(temp, bounds);

        return temp.intersect(rect);
    }
}
