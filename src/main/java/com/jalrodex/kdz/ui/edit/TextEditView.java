/*
 * Draws one editable line of text: a checkbox square at the left, dashed connector lines above it
 * and, unless noBottomLine is set, below it, then the line's characters spaced by letterSpacing
 * with a blinking cursor bar before the selected character. A tap on the square toggles the
 * checked state, and a tap elsewhere is mapped from its x position to a character index and
 * selects that character. Typing goes through an external EditText: attachEditor loads it with the
 * line's editable text and installs an EditWatcher, which turns each insertion or deletion into
 * changes to line.chars. Backspace at the start and newline are passed on to the EditorListener.
 * Character widths are cached on each EditableChar by measureContent, so it has to run after the
 * content, text size or typeface changes and before drawing or hit testing relies on them.
 */
package com.jalrodex.kdz.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quaneto.tools.StringUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.log.Logger;

import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

public class TextEditView extends View {

    private static final Logger logger = Logger.forClass(TextEditView.class);
    /**
     * Static scratch buffer that every instance shares through filterChars; its capacity matches
     * the 100-character LengthFilter that attachEditor puts on the EditText.
     */
    private static final CharBuffer charBuffer = CharBuffer.allocate(100);
    /**
     * Characters that filterChars drops from inserted text; only the space is listed.
     */
    private static final char[] skipChars = new char[]{' '};
    /**
     * Its measured width becomes spaceWidth, the width that every symbol character is scaled to.
     */
    private static final char[] measureChars = {'我'};
    private final Path borderPath;
    private final Point cornerRadius;
    private final RectF boundsRect;
    private final EditWatcher watcher;
    private final Runnable blinkTask;
    private EditorListener listener;
    /**
     * Pixel gap between neighbouring characters, counted in measureContent, indexAt and the draw
     * advance; the cursor bar is drawn inside this gap.
     */
    private float letterSpacing = 10;
    private TextEditableLine line;
    /**
     * True while a blink tick is posted; cursorVisible flips on each tick.
     */
    private boolean blinking;
    private boolean cursorVisible;
    /**
     * Used twice horizontally: once before the checkbox square and again between the square and
     * the text, in both onDraw and indexAt.
     */
    private int leftPadding;
    private PathEffect dashEffect;
    private int borderColor = 0xff4c4b4b;
    private boolean noBottomLine;
    private float strokeWidth;
    private Paint strokePaint = new Paint();
    private TextPaint textPaint = new TextPaint();
    /**
     * Stays 0 until setTextSize or setTypeface runs, so until then measureContent gives symbols a
     * scale and a width of 0.
     */
    private float spaceWidth = 0f;

    public TextEditView(Context context, EditorListener listener) {
        super(context);
        blinkTask = this::blinkTick;
        boundsRect = new RectF();
        this.listener = listener;
        this.watcher = new EditWatcher();
        textPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2f);
        // The corner radius, 2 percent through percentToPx, also sets the dash and gap lengths of
        // the connector lines.
        float pathCornerRadius = ViewUtils.percentToPx(context, 2.f);
        dashEffect = new DashPathEffect(new float[]{pathCornerRadius, pathCornerRadius, pathCornerRadius, pathCornerRadius}, 1);
        cornerRadius = new Point((int) pathCornerRadius, (int) pathCornerRadius);
        strokeWidth = 2f;
        borderPath = new Path();
    }

    /**
     * Treats any x left of leftPadding plus the square's width as a hit on the checkbox, including
     * the padding before it; returning false tells onTouchEvent to treat the tap as a text tap
     * instead.
     */
    private boolean toggleChecked(float x) {
        if (x >= leftPadding + boundsRect.width()) {
            return false;
        }
        line.setChecked(!line.isChecked());
        listener.onCheckedChanged(this, line.isChecked());
        invalidate();
        return true;
    }


    /**
     * Maps a tap x to the index of the character the cursor should sit before. Text starts at
     * 2*leftPadding plus the square width, and each character's midpoint is compared with x.
     * Example: with leftPadding 10, square 20, characters 30 wide and spacing 10, the first
     * character spans 40 to 70, so x=60 passes its midpoint at 55 and the loop returns 1 at the
     * next midpoint, 95.
     */
    private int indexAt(float x) {
        if (line.chars.isEmpty()) return 0;
        float offset, contentWidth;
        offset = leftPadding * 2 + boundsRect.width();
        // Also refreshes every cached width, so hit testing uses the current paint.
        contentWidth = measureContent();
        if (x < offset + line.chars.get(0).width / 2.f) {
            return 0;
        }
        // A tap past the content end, minus half of the first character's width, selects the last
        // index.
        if (x > offset + contentWidth - line.chars.get(0).width / 2.f) {
            return line.chars.size() - 1;
        }
        int size = line.chars.size();
        for (int i = 0; i < size; i++) {
            TextEditableLine.EditableChar editable = line.chars.get(i);
            if (x < offset + editable.width / 2.f) {
                return i;
            }
            offset += letterSpacing + editable.width;
        }
        return 0;
    }

    /**
     * Flips the cursor phase. While a character is selected it reposts itself after 500 ms,
     * removing any pending post first so that only one tick is ever queued. With no selection it
     * ends blinking.
     */
    private void toggleBlink() {
        cursorVisible ^= true;
        if (line.getSelect() >= 0) {
            blinking = true;
            removeCallbacks(blinkTask);
            postDelayed(blinkTask, 500);
            invalidate();
        } else {
            stopBlink();
        }
    }

    /**
     * toggleBlink flips the phase and schedules the next tick; cursorVisible is then forced true
     * so the cursor shows at once, whatever its previous phase.
     */
    private void startBlink() {
        toggleBlink();
        cursorVisible = true;
    }

    /**
     * Does nothing unless blinking, so repeated calls don't redraw or touch the callback queue.
     */
    private void stopBlink() {
        if (blinking) {
            cursorVisible = false;
            blinking = false;
            removeCallbacks(blinkTask);
            invalidate();
        }
    }

    /**
     * Returns the total content width and stores each character's width on it. A symbol gets
     * sizeScale = spaceWidth / natural width, so its stored width equals spaceWidth. Spacing is
     * added between characters but not after the last one: three 20-pixel characters with spacing
     * 10 give 80.
     */
    private float measureContent() {
        float width = 0f;
        if (line != null && !line.chars.isEmpty())
            for (int i = 0; i < line.size(); i++) {
                TextEditableLine.EditableChar editable = line.chars.get(i);
                editable.width = textPaint.measureText(String.valueOf(editable.character));
                if (editable.isSymbol()) {
                    editable.sizeScale = spaceWidth / editable.width;
                    editable.width *= editable.sizeScale;
                }
                width += editable.width;
                if (i < line.chars.size() - 1) {
                    width += letterSpacing;
                }
            }
        return width;
    }

    private void blinkTick() {
        toggleBlink();
    }

    /**
     * Clears the old selection first, which reports -1 to the listener only if something was
     * selected, then marks the character at index, reports it, and restarts the cursor with it
     * shown.
     */
    int selectChar(int index) {
        clearSelection();
        if (line.getSelect() != index) {
            line.chars.get(index).selected = true;
            listener.onSelectChanged(this, index);
        }
        startBlink();
        return line.getSelect();
    }

    void clearSelection() {
        // The old selection is read before clearSelect so the listener hears -1 only when a
        // selection actually existed.
        int selected = line.getSelect();
        line.clearSelect();
        stopBlink();
        if (selected >= 0) {
            listener.onSelectChanged(this, -1);
        }
    }

    /**
     * The EditText is shared: its tag holds whichever watcher was last attached, so that watcher
     * is removed before this view's own one is added.
     */
    void attachEditor(EditText editor) {
        EditWatcher oldWatcher = (EditWatcher) editor.getTag();
        editor.setVisibility(VISIBLE);
        editor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editor.removeTextChangedListener(oldWatcher);
        // Removing this view's own watcher as well avoids registering it twice when the same view
        // is attached again.
        editor.removeTextChangedListener(watcher);
        // setText runs before the watcher is added, so loading the text does not feed back into
        // line.
        editor.setText(line.getEditable());
        // Places the caret one past the index getEditSelect returns.
        editor.setSelection(line.getEditSelect() + 1);
        editor.addTextChangedListener(watcher);
        editor.setTag(watcher);
        watcher.editText = editor;
        editor.requestFocus();
        SystemUtils.ensureSoftInputVisible(getContext(),editor);
    }

    void setLine(TextEditableLine line, boolean noBottomLine) {
        this.line = line;
        this.noBottomLine = noBottomLine;
        // Widths are measured at once so that indexAt and onDraw have them before the next layout.
        measureContent();
        invalidate();
    }

    void detachEditor(EditText editor) {
        editor.removeTextChangedListener(watcher);
        // The tag still points at this watcher, and the next attachEditor removes it from there.
        watcher.editText = null;
        editor.setVisibility(GONE);
    }

    TextEditableLine getLine() {
        return line;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*frame*/
        canvas.save();
        canvas.translate(leftPadding, 0);
        strokePaint.setPathEffect(null);
        // A checked box is filled with the text color; an unchecked one is outlined in borderColor
        // with a light shadow.
        if (line.isChecked()) {
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(textPaint.getColor());
        } else {
            strokePaint.setShadowLayer(1, 1, 2, 0xa0ffffff);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(borderColor);
        }

        canvas.drawRoundRect(boundsRect, cornerRadius.x, cornerRadius.y, strokePaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(dashEffect);
        strokePaint.setColor(borderColor);
        strokePaint.setShadowLayer(1, 1, 2, 0x4f000000);
        // borderPath runs down the square's centre from y 0 to the square's top.
        canvas.drawPath(borderPath, strokePaint);
        if (!noBottomLine) {
            // Shifting by boundsRect.bottom moves the path to span bottom to bottom+top, which
            // equals the view height because top = (height - size) / 2. Example: height 150 gives
            // top 50 and bottom 100, so the lower line runs from 100 to 150.
            canvas.translate(0, boundsRect.bottom);
            canvas.drawPath(borderPath, strokePaint);
            canvas.translate(0, -boundsRect.bottom);
        }
      /*end frame*/

      /*content drawing*/
        canvas.translate(leftPadding + boundsRect.width(), 0);

        if (!line.chars.isEmpty()) {
            if (line.getSelect() >= 0) {
                strokePaint.setStrokeWidth(strokeWidth);
                // Starts blinking when a selection exists but no tick is pending.
                if (!blinking) {
                    startBlink();
                }
            }
            // Moves the baseline so the text is centred vertically in the measured height.
            canvas.translate(0, ViewUtils.getTextVerticalOffset(textPaint) + getMeasuredHeight() / 2);
            float textSize;
            for (int i = 0, size = line.chars.size(); i < size; i++) {
                TextEditableLine.EditableChar editable = line.chars.get(i);
                textPaint.setShadowLayer(2, 0, 1, 0x7f000000);
                // The cursor is drawn in the spacing gap just left of the selected character and
                // runs from ascent to descent: first a translucent rectangle 1 pixel larger on
                // each side as a shadow, then the bar in the text color.
                if (editable.selected && cursorVisible) {
                    float top = textPaint.ascent();
                    float bottom = top + (textPaint.descent() - textPaint.ascent());

                    int color = textPaint.getColor();
                    textPaint.setColor(0x3f000000);
                    canvas.drawRect(-letterSpacing - 1, top - 1, 1, bottom + 1, textPaint);
                    textPaint.setColor(color);

                    canvas.drawRect(-letterSpacing, top, 0, bottom, textPaint);
                }
                // A character whose isRL() is true is neither drawn nor advanced over.
                if (!editable.isRL()) {
                    textSize = textPaint.getTextSize();
                    // The base size is multiplied by sizeScale, so symbols draw at spaceWidth, and
                    // is restored afterwards so the next character starts from the base size.
                    textPaint.setTextSize(textSize * editable.sizeScale);
                    canvas.drawText(editable.character, 0, editable.character.length, 0, 0, textPaint);
                    textPaint.setTextSize(textSize);
                    // Advances by the same width plus spacing that measureContent counted.
                    canvas.translate(letterSpacing + editable.width, 0);
                }
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly 50 percent through percentToPx and lets the width follow
        // the parent's spec.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(ViewUtils.percentToPx(getContext(), 50.f), MeasureSpec.EXACTLY));
        // The checkbox side is a third of the height, centred vertically at x 0. Height 150 gives
        // the rectangle (0, 50, 50, 100).
        int size = getMeasuredHeight() / 3;
        int top = (getMeasuredHeight() - size) / 2;
        boundsRect.set(0, top, size, top + size);
        borderPath.reset();
        // The connector path follows the square's centre x from the top of the view down to the
        // square.
        borderPath.moveTo(boundsRect.centerX(), 0);
        borderPath.lineTo(boundsRect.centerX(), boundsRect.top);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event makes sure ACTION_UP is delivered; only the up event
        // acts, and only once a line is set.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (line != null && !toggleChecked(event.getX())) {
                performClick();
                selectChar(indexAt(event.getX()));
            }
        }
        return true;
    }

    void setLeftPadding(int leftPadding) {
        if (this.leftPadding != leftPadding) {
            this.leftPadding = leftPadding;
            invalidate();
        }
    }

    void setLetterSpacing(float letterSpacing) {
        if (this.letterSpacing != letterSpacing) {
            this.letterSpacing = letterSpacing;
            invalidate();
        }
    }

    /**
     * The int is stored as the float strokeWidth, which onDraw applies again whenever a selection
     * is drawn.
     */
    void setStrokeWidth(int width) {
        if (strokeWidth != width) {
            strokeWidth = width;
            strokePaint.setStrokeWidth(strokeWidth);
            invalidate();
        }
    }

    void setTextColor(int textColor) {
        if (textPaint.getColor() != textColor) {
            textPaint.setColor(textColor);
            invalidate();
        }
    }

    void setTextSize(int textSize) {
        // Both spaceWidth and the cached widths depend on the paint, so they are recomputed
        // together.
        if (textPaint.getTextSize() != textSize) {
            textPaint.setTextSize(textSize);
            spaceWidth = textPaint.measureText(measureChars,0,1);
            measureContent();
            invalidate();
        }
    }

    void setTypeface(Typeface typeface) {
        // The typeface is compared by reference, so an equal but different Typeface instance still
        // triggers a re-measure.
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            spaceWidth = textPaint.measureText(measureChars,0,1);
            measureContent();
            invalidate();
        }
    }

    /**
     * The boolean callbacks report whether the host handled the edit; false makes the watcher
     * restore the EditText from the line.
     */
    interface EditorListener {
        void onSelectChanged(TextEditView view, int index);

        void onCheckedChanged(TextEditView view, boolean checked);

        boolean onBackspaceAtStart(TextEditView view);

        boolean onNewline(TextEditView v, int index);
    }

    private class EditWatcher implements TextWatcher {
        private EditText editText;
        /**
         * Set by resetEditor so that the onTextChanged fired by its own setText is ignored once.
         */
        private boolean skipNext;
        /**
         * The text as it stood before the change, set in beforeTextChanged; deletions read the
         * removed characters from it.
         */
        private CharSequence lastText;


        /**
         * Makes the EditText match the line again after an edit was refused or only partly
         * applied.
         */
        private void resetEditor() {
            skipNext = true;
            editText.setText(line.getEditable());
            editText.setSelection(line.getEditSelect() + 1);
        }

        /**
         * Collects the characters not in skipChars and returns them as a new array, or null when
         * none remain (for example when only spaces were typed), which the caller treats as a
         * refused insert.
         */
        private char[] filterChars(char[] buffer) {
            ((Buffer) charBuffer).clear();
            for (char character : buffer) {
                boolean allowChar = true;
                for (char skip : skipChars) {
                    if (character == skip) {
                        allowChar = false;
                        break;
                    }
                }
                if (allowChar) charBuffer.put(character);
            }
            char[] resultChars = null;
            // Position equals the number of characters put, so rewinding to 0 lets get copy
            // exactly those.
            if (charBuffer.position() > 0) {
                resultChars = new char[charBuffer.position()];

                ((Buffer) charBuffer).position(0);
                charBuffer.get(resultChars);
            }
            return resultChars;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s.subSequence(0, s.length());
        }

        /**
         * A shorter text is handled as a deletion, a longer one as an insertion, and an equal
         * length is ignored. Any exception clears the line, selects index 0 and resyncs the
         * editor.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if (skipNext) {
                    skipNext = false;
                    return;
                }
                if (count < before) {
                    // The character just before the cursor is the one a backspace removes.
                    int deleteIndex = line.getSelect() - 1;
                    /*判断是否在最前面*/
                    if (deleteIndex < 0) {
                        if (!listener.onBackspaceAtStart(TextEditView.this)) {
                            resetEditor();
                        }
                        return;
                    }
                    int deleteCount = before - count;
                    // Removing several chars at once, such as a surrogate pair, drops one
                    // EditableChar per code point from deleteIndex backwards. A symbol is removed alone
                    // and the editor is resynced.
                    if (deleteCount <= 1) {
                        line.chars.remove(deleteIndex);
                    } else {
                        TextEditableLine.EditableChar selected = line.chars.get(deleteIndex);
                        if (selected.isSymbol()) {
                            line.chars.remove(deleteIndex);
                            resetEditor();
                        } else {
                            // Example: deleting one surrogate pair gives deleteCount 2 but a
                            // single code point, so only the EditableChar at deleteIndex is
                            // removed.
                            final char[] currentSubsequence = lastText.subSequence(start, start + deleteCount).toString().toCharArray();
                            List<char[]> currentCodePoints = StringUtils.splitCodePoints(currentSubsequence);
                            List<TextEditableLine.EditableChar> currentChars = new ArrayList<>(currentCodePoints.size());
                            for (int i = 0, size = currentCodePoints.size(); i < size; i++) {
                                currentChars.add(line.chars.get(deleteIndex - i));
                            }
                            line.chars.removeAll(currentChars);
                        }
                    }
                } else if (count > before) {
                    final int selectIndex = line.getSelect();
                    // Only the net added characters are read from start; replacing 1 character
                    // with 3 reads 2.
                    char[] buffer = s.subSequence(start, start + (count - before)).toString().toCharArray();
                    if ((buffer = filterChars(buffer)) == null) {
                        resetEditor();
                        return;
                    }
                    List<char[]> currentCodePoints = StringUtils.splitCodePoints(buffer);
                    // Only the first code point is checked for a newline; in that case none of the
                    // inserted text is added to line.
                    if (currentCodePoints.get(0)[0] == '\n') {
                        if (!listener.onNewline(TextEditView.this, selectIndex)) {
                            resetEditor();
                        }
                        //增加Editor
                    } else {
                        // At most 9 minus the current size are inserted. Example: 6 characters and
                        // 5 new code points give min(5, 3) = 3, so only the first three are added.
                        // Going backwards while inserting at the same selectIndex keeps them in
                        // typed order.
                        for (int i = Math.min(currentCodePoints.size(), 9 - line.chars.size()) - 1; i >= 0; i--) {
                            line.chars.add(selectIndex, TextEditableLine.newChar(-1, currentCodePoints.get(i)));
                        }
                        // After the insert, a line holding exactly 8 characters has its editor
                        // text reset from the line.
                        if (line.size() == 8) {
                            resetEditor();
                        }
                    }
                    // Deletions skip this step because the widths of the remaining characters are
                    // already cached.
                    measureContent();
                } else {
                    return;
                }
                invalidate();
            } catch (Throwable error) {
                logger.errorWithStack(error);
                line.clear();
                selectChar(0);
                resetEditor();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
