/*
 * Shows a text as a vertical list of editable lines over a background, scrolled by its own
 * gesture-driven container. setTextPackage fills the line adapter and background, and the style
 * setters change the package's style and then rebind the rows; all of them read textPackage, so it
 * must be set first. Row callbacks for selection, backspace at the start of a line and newline
 * reach LineAdapter, which merges or splits lines in both textPackage.lines and the adapter so the
 * two lists stay parallel, and reselects the line after a post. A hidden EditText is attached to
 * the row being edited, and ScrollContainer reports scroll position and scroll end to the
 * LineListener.
 */
package com.jalrodex.kdz.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.media.BitmapUtils;
import com.quaneto.tools.motion.GestureListener;
import com.quaneto.tools.motion.GeometryUtils;
import com.quaneto.tools.motion.TouchDispatcher;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.container.KeyboardLayout;
import com.quaneto.ui.custom.recycler.CheckMode;
import com.quaneto.ui.custom.recycler.ExpandRecyclerView;

import java.util.List;

/**
 * Listens for the soft keyboard so that the edited line is scrolled into view when the keyboard
 * appears.
 */
public class EditorPanel extends FrameLayout implements KeyboardLayout.SoftKeyboardListener {
    private LineAdapter adapter;
    private BackgroundView backgroundView;
    @SuppressWarnings("all")
    private EditText editText;
    @SuppressWarnings("all")
    private KeyboardLayout keyboardLayout;
    private int lineHeight = ViewUtils.percentToPx(getContext(), 50.0F);

    private LineListener lineListener;
    private ExpandRecyclerView recyclerView;

    @SuppressWarnings("all")
    private ScrollContainer scrollContainer;

    /**
     * While true, dispatchTouchEvent drops every touch; set by lockAndClearFocus and cleared only
     * by unlockTouch.
     */
    @SuppressWarnings("all")
    private boolean touchLocked;
    @SuppressWarnings("all")
    private TextPackage textPackage;

    public EditorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stays hidden at 1×1 and is handed to whichever row is being edited in onSelectChanged.
        editText = new EditText(context, attrs);
        editText.setVisibility(GONE);
        keyboardLayout = new KeyboardLayout(context);
        addView(keyboardLayout);
        keyboardLayout.setSoftKeyboardListener(this);

        addView(editText, 1, 1);

        backgroundView = new BackgroundView(context);
        addView(backgroundView, -1, -1);

        // The adapter and recyclerView are created inside this constructor, so neither exists
        // before this line.
        scrollContainer = new ScrollContainer(context, attrs);
        // Added last, with match-parent width and wrap-content height, so it draws over the
        // background and gets touches first.
        addView(scrollContainer, -1, -2);
        // The children built from attrs share this panel's id, so none may save or restore its
        // state under it; the lines are rebuilt from the text package.
        setSaveFromParentEnabled(false);
    }

    /**
     * Uses the first checked row and scrolls only if its line holds a selection index of 0 or
     * more; a checked row 4 animates to 4 × lineHeight.
     */
    private void scrollToFirstSelected() {
        List<Integer> selected = adapter.getCheckedPositions();
        if (!selected.isEmpty() && adapter.getItem(selected.get(0)).getSelect() >= 0) {
            scrollContainer.scrollToAndNotify(0, selected.get(0) * lineHeight, true);
        }
    }

    /**
     * A result of 0 or more is used as an adapter position and only that row is rebound.
     */
    void lockAndClearFocus() {
        touchLocked = true;
        int pos = textPackage.clearFocus();
        if (pos >= 0) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Clears the check and hides the keyboard, then scans from the last line back for the latest
     * line whose start is positive and not after time. With starts 0, 1000 and 3000 and time 2000,
     * row 1 is chosen and shown without animation; if no line matches, the scroll stays where it
     * is.
     */
    @SuppressWarnings("all")
    void scrollToStartTime(long time) {
        adapter.uncheckAll();
        SystemUtils.hideSoftInput(getContext(), editText);
        List<TextEditableLine> lines = adapter.getItems(false);
        for (int i = lines.size() - 1; i >= 0; i--) {
            TextEditableLine item = lines.get(i);
            if (item.getStart() > 0 && time >= item.getStart()) {
                scrollContainer.scrollToAndNotify(0, i * lineHeight, false);
                return;
            }
        }
    }

    @Override
    public void onKeyboardStateChanged(boolean shown) {
        if (shown) {
            scrollToFirstSelected();
        }
    }

    public void unlockTouch() {
        touchLocked = false;
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A locked panel returns false, so no child sees the event.
        return !touchLocked && super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the background in the style, then picks a drawable by priority: resource id, then
     * texture file, then colour. When all three are unset, the drawable shown before is kept.
     */
    public void setBackground(TextBackground background) {
        textPackage.getStyle().setBackground(background);
        if (background.getBgResId() != 0) {
            backgroundView.setDrawable(getResources().getDrawable(background.getBgResId()));
        } else if (background.getTexture() != null) {
            // The texture is decoded against the screen width; a failed decode shows a transparent
            // colour instead.
            Bitmap bitmap = BitmapUtils.decodeFile(background.getTexture().imagePath,
                    SystemUtils.getScreenWidth(getContext()));
            if (!BitmapUtils.areBitmapsValid(bitmap)) {
                backgroundView.setDrawable(new ColorDrawable(Color.TRANSPARENT));
                return;
            }
            backgroundView.setDrawable(new BitmapDrawable(getResources(), BitmapUtils.decodeFile(
                    background.getTexture().imagePath, SystemUtils.getScreenWidth(getContext()))));
        } else if (background.getBgColor() != 0) {
            backgroundView.setDrawable(new ColorDrawable(background.getBgColor()));
        }
    }

    /**
     * bindItemAt and onCheckedChanged use the key colour for the checked row and the plain colour
     * for the others, so every row is rebound.
     */
    public void setKeyTextColor(final int textColor) {
        textPackage.getStyle().setKeyTextColor(textColor);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("all")
    void setLineListener(LineListener lineListener) {
        this.lineListener = lineListener;
    }

    /**
     * Replaces the whole style, so the background is applied from the new style as well.
     */
    public void setStyle(TextStyle style) {
        textPackage.setStyle(style);
        adapter.notifyDataSetChanged();
        setBackground(style.getBackground());
    }

    public void setTextColor(final int textColor) {
        textPackage.getStyle().setTextColor(textColor);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lines go in at adapter index 0, and the edit callbacks later keep adapter order and
     * textPackage.lines in step.
     */
    public void setTextPackage(TextPackage textPackage) {
        this.textPackage = textPackage;
        adapter.addItems(0, textPackage.lines);
        setBackground(textPackage.getStyle().getBackground());
    }

    public void setTypeface(String path) {
        textPackage.getStyle().setTypeface(path);
        adapter.notifyDataSetChanged();
    }

    /**
     * scrollHeight is always the container's maxScrollY.
     */
    public interface LineListener {
        void onScrollChanged(boolean scrolling, int scrollY, int scrollHeight);

        void onScrollEnd(boolean scrolling);
    }

    /**
     * Single check mode keeps at most one checked row, which is the line being edited.
     */
    @SuppressWarnings("all")
    class LineAdapter extends BaseRecyclerAdapter<TextEditableLine, LineAdapter.LineHolder>
            implements TextEditView.EditorListener {
        private Typeface typeface = Typeface.DEFAULT_BOLD;

        private int letterSpacing;

        private int leftPadding;

        private int textSize;

        LineAdapter(UiHost host) {
            super(host);
            setCheckMode(CheckMode.Single, 1);
            letterSpacing = ViewUtils.percentToPx(EditorPanel.this.getContext(), 1.0F);
            leftPadding = ViewUtils.percentToPx(EditorPanel.this.getContext(), 10.0F);
            textSize = ViewUtils.percentToPx(EditorPanel.this.getContext(), 35.0F);
        }

        /**
         * Stores the caret index as pending, then checks the line; bindItemAt applies the pending
         * index once the row is checked.
         */
        private void selectLine(final TextEditableLine line, int pos) {
            line.setWillSelected(pos);
            checkIndexOf(line);
        }

        /**
         * Checks the row after pos, which is where onNewline inserts the new line, with its
         * pending caret at index 0.
         */
        private void clearSelectionAt(TextEditableLine newLine, int pos) {
            newLine.setWillSelected(0);
            checkPosition(pos + 1);
        }

        @Override
        protected void bindItemAt(LineHolder host, TextEditableLine data, int position) {
            super.bindItemAt(host, data, position);
            TextStyle style = textPackage.getStyle();
            int itemCount = getDataCount();
            // The last row is flagged to its view.
            host.lineView.setLine(data, position == itemCount - 1);
            host.lineView.setTextColor(data.isChecked() ? style.getKeyTextColor() : style.getTextColor());
            logger.debug("setTypeface:" + style.getTypeface());
            host.lineView.setTypeface(FontManager.getTypeface(style.getTypeface()));
            // The pending caret index is applied only to the checked row and only when it is 0 or
            // more.
            int select = data.getWillSelected();
            if (isChecked(position) && select >= 0) {
                host.lineView.selectChar(select);
            }
        }

        @Override
        public void onSelectChanged(TextEditView view, int select) {
            if (select >= 0) {
                view.attachEditor(editText);
                scrollToFirstSelected();
                AnalyticsKit.onEvent("edit_TryEditing", "点击文本行编辑", null);
            } else {
                view.detachEditor(editText);
            }
        }

        @Override
        public void onCheckedChanged(TextEditView lineView, boolean checked) {
            TextStyle style = textPackage.getStyle();
            lineView.setTextColor(checked ? style.getKeyTextColor() : style.getTextColor());
        }

        /**
         * Any non-null line is accepted for checking.
         */
        public boolean accept(TextEditableLine item, int position, boolean check) {
            super.accept(item, position, check);
            return item != null;
        }

        @Override
        public boolean onBackspaceAtStart(final TextEditView lineView) {
            final TextEditableLine current = lineView.getLine();
            TextEditableLine previous = MiscUtils.getPrevious(textPackage.lines, lineView.getLine());
            TextEditableLine next = MiscUtils.getNext(textPackage.lines, lineView.getLine());
            if (previous == null) return false;
            // Length before the merge, which is where the caret goes at the join: previous "ab"
            // (2) merged with "cd" puts the caret at 2.
            final int size = previous.size();
            if (!previous.merge(current)) return false;

            final Runnable r;
            // When the merge emptied the current line, it is dropped from the package now and from
            // the adapter after the post, and the previous line is selected at the join.
            if (current.isEmpty()) {
                textPackage.lines.remove(current);
                lineView.clearSelection();
                final TextEditableLine p = previous;
                r = () -> {
                    removeItem(current);
                    p.setWillSelected(size);
                    checkIndexOf(p);
                };
            } else {
                lineView.clearSelection();
                // Otherwise the previous line's own selection index is kept, and the current row
                // and the one after it are rebound.
                int select = previous.getSelect();
                previous.clearSelect();
                adapter.notifyItemRangeChanged(adapter.indexOfItem(lineView.getLine()), 2);
                final TextEditableLine p = previous;
                r = () -> selectLine(p, select);
            }

            // Adapter changes and reselection are queued on the row, so they run after this
            // callback returns.
            lineView.post(r);
            return true;
        }

        @Override
        protected LineHolder createHolder(View itemView, int viewType) {
            return new LineHolder(itemView, (UiHost) EditorPanel.this.getContext());
        }

        /**
         * A click on a row checks it, which moves the single check to it.
         */
        protected void onBindItemAt(LineHolder host, TextEditableLine data, int position) {
            super.onBindItemAt(host, data, position);
            checkPosition(position);
        }

        @Override
        public void onSelectionChanged(TextEditableLine item, int position, boolean selected) {
            super.onSelectionChanged(item, position, selected);
            if (!selected) {
                LineHolder holder = (LineHolder) findHolderByPosition(position);
                if (holder != null) {
                    holder.lineView.clearSelection();
                }
                item.clearSelect();
            }
        }

        @Override
        public boolean onNewline(final TextEditView lineView, int pos) {
            TextEditableLine previous = MiscUtils.getPrevious(textPackage.lines, lineView.getLine());
            TextEditableLine next = MiscUtils.getNext(textPackage.lines, lineView.getLine());
            if (previous != null && previous.isEmpty() && pos == 0) {
                return false;
            }
            if (next != null && next.isEmpty() && pos == lineView.getLine().chars.size() - 1) {
                return false;
            }
            String s = lineView.getLine().toString();
            List<TextEditableLine.EditableChar> newChars = lineView.getLine().split(pos);
            if (newChars == null) return false;
            final TextEditableLine newLine = TextEditableLine.newLine(newChars);
            logger.debug("onSplitLine--->\n" + "from:" + s + "\n" + " to \n(" + lineView.getLine() + " \n" + "and\n " + newLine);

            // The new line goes in at position + 1 in both the adapter and textPackage.lines,
            // keeping the two in the same order.
            final int position = indexOfItem(lineView.getLine());
            addItem(position + 1, newLine);
            newLine.clearSelect();
            textPackage.lines.add(position + 1, newLine);
            lineView.clearSelection();
            // After the post the new line is checked with its caret at index 0.
            lineView.post(() -> clearSelectionAt(newLine, position));
            return true;
        }

        @Override
        protected View createView(int viewType) {
            // Rows are built in code, with this adapter as their listener, so edit callbacks from
            // every row land here.
            final TextEditView textEditView = new TextEditView(EditorPanel.this.getContext(), this);
            textEditView.setTextColor(Color.WHITE);
            textEditView.setTextSize(textSize);
            textEditView.setLeftPadding(leftPadding);
            textEditView.setLetterSpacing(letterSpacing);
            textEditView.setTypeface(typeface);
            return textEditView;
        }

        @Override
        protected int getItemLayout(int viewType) {
            return 0;
        }

        class LineHolder extends BaseViewHolder<TextEditableLine> {
            @SuppressWarnings("all")
            private TextEditView lineView;

            LineHolder(View itemView, UiHost host) {
                super(itemView, host);
                lineView = (TextEditView) itemView;
            }
        }
    }

    /**
     * Draws a ColorDrawable as a full fill and a BitmapDrawable as a bitmap; any other drawable
     * type draws nothing.
     */
    private class BackgroundView extends View {
        private Drawable drawable;
        private Paint paint = new Paint();
        private Rect srcRect = new Rect();
        private Rect dstRect = new Rect();

        private BackgroundView(Context context) {
            super(context);
            paint.setFilterBitmap(true);
        }

        void setDrawable(Drawable drawable) {
            // Only a different instance triggers a redraw.
            if (this.drawable != drawable) {
                this.drawable = drawable;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (drawable instanceof ColorDrawable) {
                canvas.drawColor(((ColorDrawable) drawable).getColor());
            } else if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                dstRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                // dstRect is both the bounds passed in and the rectangle written back for drawing.
                GeometryUtils.fitRectInside(srcRect, dstRect, dstRect);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
    }

    /**
     * Scrolls its single child vertically only; scrollBy and scrollTo force x to 0, and scrollTo
     * clamps y to 0 through maxScrollY. Fling and smooth scroll are both advanced in
     * computeScroll.
     */
    @SuppressWarnings("all")
    private class ScrollContainer extends FrameLayout implements GestureListener {
        @SuppressWarnings("all")
        private Scroller flingScroller;
        @SuppressWarnings("all")
        private Scroller smoothScroller;
        private TouchDispatcher gestureHandler;
        @SuppressWarnings("all")
        private boolean scrolling;

        public ScrollContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
            flingScroller = new Scroller(context);
            smoothScroller = new Scroller(context, new LinearInterpolator());
            gestureHandler = new TouchDispatcher(context, this);
            recyclerView = new ExpandRecyclerView(context, attrs);
            // Assigns the outer panel's adapter field.
            recyclerView.setAdapter(adapter = new LineAdapter((UiHost) context));
            addView(recyclerView, -1, -2);
            setClickable(true);
        }

        private boolean isAnimating() {
            // A fling is running or a gesture is still in progress, since the touch handler keeps
            // a last event.
            return !flingScroller.isFinished() || gestureHandler.getLastEvent() != null;
        }

        private int maxScrollY() {
            // Lets the last row reach the top: 10 rows of 50px give a height of 500 and a maximum
            // of 450. A negative result clamps every scroll to 0.
            return recyclerView.getMeasuredHeight() - lineHeight;
        }

        public void startFling(float velocityX, float velocityY) {
            flingScroller.abortAnimation();
            smoothScroller.abortAnimation();
            // Fling bounds reach three times past the range, but scrollTo clamps every step, so
            // the view never leaves 0 to maxScrollY.
            flingScroller.fling(getScrollX(), getScrollY(), Math.round(velocityX), Math.round(velocityY), 0, 0,
                    -maxScrollY() * 3, maxScrollY() * 3);
            invalidate();
        }

        public void startSmoothScroll(int dX, int dY) {
            flingScroller.abortAnimation();
            smoothScroller.abortAnimation();
            smoothScroller.startScroll(getScrollX(), getScrollY(), dX, dY);
            invalidate();
        }

        /**
         * dX and dY are absolute targets, turned into deltas from the current scroll. An animated
         * scroll also posts a notice carrying the target y rather than the current one.
         */
        public void scrollToAndNotify(final int dX, final int dY, boolean animate) {
            if (animate) {
                startSmoothScroll(dX - getScrollX(), dY - getScrollY());
            } else {
                scrollBy(dX - getScrollX(), dY - getScrollY());
            }

            if (animate && lineListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        lineListener.onScrollChanged(true, dY, maxScrollY());
                    }
                });
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only vertical velocity is used, negated because scroll y runs opposite to the
            // finger.
            startFling(0, -velocityY);
            return true;
        }

        @Override
        public boolean onTapEvent(MotionEvent event, boolean longPress, boolean doubleTap) {
            return !longPress && !doubleTap;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollBy(0, Math.round(distanceY));
            return true;
        }

        @Override
        public void computeScroll() {
            super.computeScroll();

            if (flingScroller.computeScrollOffset()) {
                scrolling = true;
                scrollTo(flingScroller.getCurrX(), flingScroller.getCurrY());
                invalidate();
                return;
            }
            if (smoothScroller.computeScrollOffset()) {
                scrollTo(smoothScroller.getCurrX(), smoothScroller.getCurrY());
                invalidate();
            }

            if (gestureHandler.getLastEvent() == null && scrolling && lineListener != null) {
                scrolling = false;
                lineListener.onScrollEnd(true);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // If the gesture handler claims the event, the container takes the touch from the
            // rows.
            boolean result = gestureHandler.processTouch(ev, false, false, false);
            if (!result) result = super.onInterceptTouchEvent(ev);
            if (lineListener != null) lineListener.onScrollChanged(true, getScrollY(), maxScrollY());
            return result;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Bottom padding lets the last line scroll up to the top of the panel
            setPadding(0, 0, 0, EditorPanel.this.getMeasuredHeight() - lineHeight);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = gestureHandler.processTouch(event, false, false, false);
            if (result) {
                scrolling = true;
                if (lineListener != null) lineListener.onScrollChanged(true, getScrollY(), maxScrollY());
            } else result = super.onTouchEvent(event);

            // With no fling running, a finger lift ends the scroll at once; a running fling ends
            // it later through computeScroll.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && !flingScroller.computeScrollOffset()) {
                scrolling = false;
                if (lineListener != null) lineListener.onScrollEnd(true);
            }
            return result;
        }

        @Override
        public void scrollBy(int x, int y) {
            // A direct scroll cancels both animations and ignores x; the view's scrollBy goes
            // through the clamped scrollTo.
            smoothScroller.abortAnimation();
            flingScroller.abortAnimation();
            super.scrollBy(0, y);
        }

        @Override
        public void scrollTo(int x, int y) {
            // With a maximum of 450, y = 600 becomes 450 and y = -20 becomes 0.
            y = Math.max(0, Math.min(maxScrollY(), y));
            super.scrollTo(0, y);
            if (lineListener != null) lineListener.onScrollChanged(isAnimating(), y, maxScrollY());
        }
    }
}
