package com.quaneto.ui.custom.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrodex.kdz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	public static interface TabClickListener {
		public abstract void onTabClick(int position);
	}

	public static interface HeaderFooterListener {
		public abstract void onHeaderClick(int position);
		public abstract void onFooterClick(int position);
	}

	/**
	 * An adapter implementing this gets an icon tab for every page instead of a title.
	 */
	public static interface TabIconProvider {

		/**
		 * Provides the drawable icon resource by giving the <code>position</code> of tab.
		 *
		 * @param position position of the page
		 *
		 * @return drawable resource
		 */
		public int getPageIconResId(int position);
	}

	/**
	 * In icon-provider mode an iconResId of 0 means the item is shown by its title.
	 */
	public static final class TabItem {
		private String title;
		private int iconResId;

		public String getTitle() {
			return title;
		}

		public int getIconResId() {
			return iconResId;
		}
	}

	/**
	 * Only selectedPosition is saved. It is written after the parent state and must be read back
	 * in the same order.
	 */
	static class SavedState extends BaseSavedState {
		int savedPosition;

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			// 实现Parcelable.Creator
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			savedPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flag) {
			super.writeToParcel(out, flag);
			out.writeInt(savedPosition);
		}
	}

	public ViewPager.OnPageChangeListener pageChangeListener;

	private static final int[] textAttrs = new int[] { 
		android.R.attr.textSize,
		android.R.attr.textColor 
	};
	private HeaderFooterListener headerFooterListener;
	private float pageOffset;
	private int selectedTab;
	private boolean allCaps;
	private boolean cursorAlignText;
	private boolean cursorRoundCorner;
	private int cornerRadius;
	private boolean indicatorMatchHeight;
	private boolean smoothScroll;
	private int indicatorMinWidth;
	private int indicatorInset;
	/**
	 * ViewPager to bind this tabs.
	 */
	private ViewPager viewPager;

	/**
	 * Color of the Paging line.
	 */
	private int indicatorColor;
	/**
	 * Height of the Paging line in pixels.
	 */
	private int indicatorHeight;
	/**
	 * Color of the Underline which at the bottom of this View.
	 */
	private int underlineColor;
	/**
	 * Height of the Underline in pixels.
	 */
	private int underlineHeight;
	/**
	 * Color of the Divider which on the right of each Tab.
	 */
	private int dividerColor;
	/**
	 * Top and bottom padding of the Divider in pixels.
	 */
	private int dividerPadding;
	/**
	 * Width of the Divider in pixels.
	 */
	private float dividerWidth;
	/**
	 * Text size in pixels.
	 */
	private int textSize;
	/**
	 * Text color of each unselected Tab.
	 */
	private int textColor;
	/**
	 * {@link android.graphics.Typeface}.
	 */
	private Typeface typeface;
	/**
	 * {@link android.graphics.Typeface#getStyle()}.
	 */
	private int typefaceStyle;

	/**
	 * Background of the Tabs, declare it as a {@link android.graphics.drawable.StateListDrawable} with
	 * pressed and activated state, to make it response to press state.
	 */
	private int tabBackground;
	/**
	 * If <code>true</code>, the Tabs are stretched to share {@link #matchWidth} when there are
	 * at most {@link #maxMatchSize} of them.
	 */
	private boolean expandTabs;

	/**
	 * Padding in pixels for left and right on each Tab.
	 */
	private int tabPaddingLeftRight;
	/**
	 * Total width shared by matched Tabs; -1 means the measured width of this view.
	 */
	private int matchWidth;
	/**
	 * Maximum number of Tabs which should match the width of the parent.
	 */
	private int maxMatchSize;

	/**
	 * Offset in pixels subtracted from the scroll position when scrolling to a Tab.
	 */
	private int scrollOffset;



	private int lastScrollPosition;
	/**
	 * {@code selectedPosition} is to determine which tab to be selected.
	 * Since this is not bind to the {@link #currentPosition}, it help to calculate
	 * the scrolling position after {@link #currentPosition} is updated.
	 */
	private int selectedPosition;
	/**
	 * Position of the Tab the indicator is drawn from.
	 */
	private int currentPosition;

	private int tabCount;
	private Paint indicatorPaint;
	private Paint dividerPaint;

	/**
	 * Fixed last selected color.
	 */
	private int selectedTextColor;
	/**
	 * Makes the last-selected text appearing in bold.
	 */
	private boolean selectedTextBold;
	private Locale locale;
	private LinearLayout tabsContainer;
	private FrameLayout.LayoutParams tabLayoutParams;
	private FrameLayout.LayoutParams matchTabLayoutParams;
	private final PageChangeListener internalPageListener = new PageChangeListener();

	private final AdapterObserver adapterObserver = new AdapterObserver();
	private TabClickListener tabClickListener;
	/**
	 * Header tab items, needed only when tab text is a mixture
	 * of header and footer tabs that are not in the adapter.
	 */
	private List<TabItem> headerTabs = new ArrayList<TabItem>();
	/**
	 * Footer tab items, needed only when tab text is a mixture
	 * of header and footer tabs that are not in the adapter.
	 */
	private List<TabItem> footerTabs = new ArrayList<TabItem>();
	private RectF indicatorRect;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The container's width comes only from its own params; stretching to the parent is done
		// in onLayout when expandTabs is on.
		setFillViewport(false);
		// HorizontalScrollView is a ViewGroup and skips onDraw by default. The indicator,
		// underline and dividers are all drawn there.
		setWillNotDraw(false);

		// 设置初始值
		matchWidth = -1;
		pageOffset = 0;
		selectedTab = 0;
		allCaps = false;
		cursorAlignText = false;
		cursorRoundCorner = false;
		indicatorMatchHeight = false;
		smoothScroll = true;
		indicatorMinWidth = 0;
		indicatorInset = 0;

		//设置默认值
		scrollOffset = 52;
		indicatorHeight = 8;
		underlineHeight = 2;
		dividerPadding = 12;
		tabPaddingLeftRight = 0;
		dividerWidth = 1;
		textSize = 12;
		textColor = 0xFF666666;
		typeface = null;
		typefaceStyle = Typeface.NORMAL;
		indicatorColor = 0xFF666666;
		underlineColor = 0x1A000000;
		dividerColor = 0x1A000000;
		tabBackground = R.drawable.ui_background_tab;
		selectedTextColor = 0xFF666666;
		selectedTextBold = true;
		maxMatchSize = 3;

		currentPosition = 0;
		selectedPosition = 0;
		lastScrollPosition = 0;

		// 转换测量出来的值
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, displayMetrics);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, displayMetrics);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, displayMetrics);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, displayMetrics);
		tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, displayMetrics);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, displayMetrics);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics);

		// 在添加attrs属性时使用
		TypedArray attrsTypedArray = context.obtainStyledAttributes(attrs, textAttrs);
		textSize = attrsTypedArray.getDimensionPixelSize(0, textSize);
		textColor = attrsTypedArray.getColor(1, textColor);
		attrsTypedArray.recycle();

		// 为View创建属性
		attrsTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		textColor = attrsTypedArray.getColor(19, textColor);
		textSize = attrsTypedArray.getDimensionPixelOffset(20, textSize);
		indicatorColor = attrsTypedArray.getColor(6, indicatorColor);
		underlineColor = attrsTypedArray.getColor(22, underlineColor);
		dividerColor = attrsTypedArray.getColor(3, dividerColor);
		indicatorHeight = attrsTypedArray.getDimensionPixelSize(7, indicatorHeight);
		underlineHeight = attrsTypedArray.getDimensionPixelSize(23, underlineHeight);
		selectedTextColor = attrsTypedArray.getColor(14, selectedTextColor);
		dividerPadding = attrsTypedArray.getDimensionPixelSize(4, dividerPadding);
		dividerWidth = attrsTypedArray.getDimension(5, dividerWidth);
		tabPaddingLeftRight = attrsTypedArray.getDimensionPixelSize(18, tabPaddingLeftRight);
		tabBackground = attrsTypedArray.getResourceId(17, tabBackground);
		expandTabs = attrsTypedArray.getBoolean(16, expandTabs);
		scrollOffset = attrsTypedArray.getDimensionPixelSize(13, scrollOffset);
		allCaps = attrsTypedArray.getBoolean(21, allCaps);
		indicatorInset = attrsTypedArray.getDimensionPixelSize(24, indicatorInset);
		indicatorMinWidth = attrsTypedArray.getDimensionPixelSize(10, indicatorMinWidth);
		cursorAlignText = attrsTypedArray.getBoolean(1, cursorAlignText);
		cursorRoundCorner = attrsTypedArray.getBoolean(2, cursorRoundCorner);
		// This defaults to indicatorHeight, so it must stay after indicatorHeight is read from
		// attributes.
		cornerRadius = attrsTypedArray.getDimensionPixelSize(0, indicatorHeight);
		indicatorMatchHeight = attrsTypedArray.getBoolean(8, indicatorMatchHeight);
		smoothScroll = attrsTypedArray.getBoolean(12, smoothScroll);
		maxMatchSize = attrsTypedArray.getInt(11, maxMatchSize);
		selectedTextBold = attrsTypedArray.getBoolean(15, selectedTextBold);
		// matchWidth accepts either a dimension or a plain integer. Any other type keeps -1.
		TypedValue matchWidthValue = attrsTypedArray.peekValue(9);
		if (matchWidthValue != null) {
			if (matchWidthValue.type == TypedValue.TYPE_DIMENSION)
				matchWidth = attrsTypedArray.getDimensionPixelSize(9, matchWidth);
			else if (matchWidthValue.type == TypedValue.TYPE_INT_DEC)
				matchWidth = attrsTypedArray.getInt(9, matchWidth);
		}

		attrsTypedArray.recycle();

		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorRect = new RectF();

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// expandTabs is only read from attributes, so the container's width mode is fixed here.
		addView(tabsContainer, new FrameLayout.LayoutParams(expandTabs ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		tabLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		matchTabLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Set to the default locale if not set.
		if (locale == null)
			locale = getResources().getConfiguration().locale;
	}

	/**
	 * Called by populateTabs, to add an image tab to this view, by given it a resource id.
	 *
	 * @param position tab's position
	 * @param resId drawable id to create an {@link android.widget.ImageButton}.
	 */
	private void addIconTab(final int position, int resId) {
		ImageButton tab = new ImageButton(getContext());
		tab.setImageResource(resId);
		addTabView(position, tab);
	}

	/**
	 * Called by addIconTab and addTextTab in order to add a tab.
	 *
	 * @param position tab's position
	 * @param tab view to be set
	 */
	@SuppressLint("NewApi")
	private void addTabView(final int position, View tab) {
		tab.setFocusable(true);
		// The click handler captures the strip index, not a page index. Pager pages are reached by
		// subtracting the header count.
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabClickListener != null)
					tabClickListener.onTabClick(position);

				// Without a pager no page callbacks arrive, so the selection, scroll and styling
				// are updated here directly.
				if (viewPager == null) {
					selectedTab = currentPosition = selectedPosition = position;
					scrollToTab(position, 0);

					if (position < headerTabs.size()) {

						if (headerFooterListener != null)
							headerFooterListener.onFooterClick(position);

					} else {

						if (headerFooterListener != null)
							headerFooterListener.onHeaderClick(position - footerTabs.size());
					}

					updateTabStyles();
				} else {
					if (position < headerTabs.size()) {

						if (headerFooterListener != null)
							headerFooterListener.onFooterClick(position);

					} else if (position >= headerTabs.size() && 
							position < tabCount - footerTabs.size()) {

						viewPager.setCurrentItem(position - headerTabs.size(), smoothScroll);

					} else {
						if (headerFooterListener != null)
							headerFooterListener.onHeaderClick(position - footerTabs.size() - viewPager.getAdapter().getCount());
					}
				}
			}
		});

		tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
		// All tabs share one of two layout params instances. The match instance is used only while
		// expandTabs is on and there are at most maxMatchSize tabs; onLayout sets its width.
		tabsContainer.addView(tab, position, expandTabs && tabCount <= maxMatchSize ? matchTabLayoutParams : tabLayoutParams);
	}

	/**
	 * Called by populateTabs, to add a text tab to this view, by given it the text which is retrieved
	 * by using {@link android.support.v4.view.PagerAdapter#getPageTitle(int)}.
	 *
	 * @param position tab's position
	 * @param text new tab's text.
	 */
	private void addTextTab(final int position, String text) {
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();

		addTabView(position, tab);
	}



	/**
	 * Update the backgound, text and text's color of each tab.
	 */
	private void updateTabStyles() {
		// Assumes tabsContainer holds at least tabCount children, which populateTabs ensures.
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			v.setBackgroundResource(tabBackground);
			v.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);

			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// The general typeface is applied first, so the bold style for the selected tab
				// overrides it.
				tab.setTypeface(typeface, typefaceStyle);
				if (allCaps) {
					tab.setAllCaps(true);
				}

				if (selectedTab == i) {
					tab.setTextColor(selectedTextColor);
					if (selectedTextBold)
						tab.setTypeface(typeface, Typeface.BOLD);
				} else
					tab.setTextColor(textColor);
			}
		}
		// Text size and typeface can change tab widths, so layout is requested.
		requestLayout();
	}

	/**
	 * Scrolling {@link #tabsContainer} to the given position, by also adding <code>offset</code>
	 * to calculate the position to get the best scrolling experience. These 2 variables
	 * together help to achieve smooth scrolling when you clicking a tab.
	 *
	 * @param position tab's position
	 * @param offset i.e. current position offset.
	 */
	private void scrollToTab(int position, int offset) {
		if (tabCount == 0)
			return;

		int newScrollPos = tabsContainer.getChildAt(position).getLeft() + offset;
		// The first tab at rest scrolls to the very left edge. Any other target is pulled back by
		// scrollOffset so part of the previous tab stays visible. For example, a tab left of 300,
		// an offset of 50 and a scrollOffset of 104 give 246.
		if (position > 0 || offset > 0)
			newScrollPos -= scrollOffset;
		// Repeated calls with the same target, as happen on every drag frame, do not restart the
		// smooth scroll.
		if (newScrollPos != lastScrollPosition) {
			lastScrollPosition = newScrollPos;
			smoothScrollTo(newScrollPos, 0);
		}
	}

	/**
	 * Call this method when you finish configuring this PagerSlidingTabStrip, one important thing to do
	 * is using {@link #setViewPager(ViewPager)} method before calling this method.
	 */
	public void populateTabs() {
		// Tabs are laid out as header items first, then adapter pages, then footer items. tabCount
		// covers all three and must be set before the tabs are added, because addTabView reads it
		// to pick layout params.
		tabsContainer.removeAllViews();
		tabCount = (viewPager != null ? viewPager.getAdapter().getCount() : 0);
		tabCount += headerTabs.size() + footerTabs.size();

		for (int i = 0; i < tabCount; i++) {

			if (viewPager != null) {

				// With an icon-providing adapter, a header or footer item with iconResId 0 falls
				// back to its title. Otherwise an item with an empty title falls back to its icon.
				if (viewPager.getAdapter() instanceof TabIconProvider) {

					if (i < headerTabs.size()) {
						TabItem tabItem = headerTabs.get(i);
						if (tabItem.getIconResId() != 0) {
							addIconTab(i, tabItem.getIconResId());
						} else
							addTextTab(i, tabItem.getTitle());
					} else if (i < headerTabs.size() || i >= tabCount - footerTabs.size()) {
						TabItem tabItem = footerTabs.get(i + 1 - footerTabs.size() - viewPager.getAdapter().getCount());
						if (tabItem.getIconResId() != 0) {
							addIconTab(i, tabItem.getIconResId());
						} else
							addTextTab(i, tabItem.getTitle());
					} else {
						int iconResId = ((TabIconProvider) viewPager.getAdapter()).getPageIconResId(i - headerTabs.size());
						addIconTab(i, iconResId);
					}

				} else {

					if (i < headerTabs.size()) {
						TabItem tabItem = headerTabs.get(i);
						if (TextUtils.isEmpty(tabItem.getTitle())) {
							addIconTab(i, tabItem.getIconResId());
						} else
							addTextTab(i, tabItem.getTitle());
					} else if (i < headerTabs.size() || i >= tabCount - footerTabs.size()) {
						TabItem tabItem = footerTabs.get(i + 1 - footerTabs.size() - viewPager.getAdapter().getCount());
						if (TextUtils.isEmpty(tabItem.getTitle())) {
							addIconTab(i, tabItem.getIconResId());
						} else
							addTextTab(i, tabItem.getTitle());
					} else {
						// Adapter pages need a non-null title here because toString is called on
						// it.
						CharSequence title = viewPager.getAdapter().getPageTitle(i - headerTabs.size());
						addTextTab(i, title.toString());
					}
				}
			} else {

				if (i < headerTabs.size()) {
					TabItem tabItem = headerTabs.get(i);
					if (tabItem.getIconResId() != 0) {
						addIconTab(i, tabItem.getIconResId());
					} else
						addTextTab(i, tabItem.getTitle());
				} else {
					TabItem tabItem = footerTabs.get(i + 1 - footerTabs.size());
					if (tabItem.getIconResId() != 0) {
						addIconTab(i, tabItem.getIconResId());
					} else
						addTextTab(i, tabItem.getTitle());
				}
			}
		}

		updateTabStyles();

		// Child positions are known only after layout, so the initial scroll waits for the next
		// layout pass. The listener removes itself so it runs once per rebuild.
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// With a pager, the selection comes from its current item plus the header count.
				// Without one, the restored or clicked selectedPosition is kept.
				selectedPosition = PagerSlidingTabStrip.this.viewPager != null
						? PagerSlidingTabStrip.this.viewPager.getCurrentItem() + headerTabs.size()
								: selectedPosition;
						scrollToTab(selectedPosition, 0);
			}
		});
	}

	/**
	 * Set this paging tab strip's {@link android.graphics.Typeface} along with it style.
	 *
	 * @param typeface new typeface
	 * @param style new typeface's style, {@link android.graphics.Typeface#getStyle()}.
	 */
	public void setTypeface(Typeface typeface, int style) {
		this.typeface = typeface;
		this.typefaceStyle = style;
		updateTabStyles();
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	/**
	 * @see #dividerColor
	 * @return value of {@link #dividerColor}.
	 */
	public int getDividerColor() {
		return dividerColor;
	}

	/**
	 * @see #dividerPadding
	 * @return value of {@link #dividerPadding}.
	 */
	public int getDividerPadding() {
		return dividerPadding;
	}

	public float getDividerWidth() {
		return dividerWidth;
	}

	/**
	 * @see #indicatorColor
	 * @return value of {@link #indicatorColor}.
	 */
	public int getIndicatorColor() {
		return indicatorColor;
	}

	/**
	 * @see #indicatorHeight
	 * @return value of  {@link #indicatorHeight}.
	 */
	public int getIndicatorHeight() {
		return indicatorHeight;
	}

	/**
	 * @return value of {@link #matchWidth}.
	 */
	public int getMatchWidth() {
		return matchWidth;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	/**
	 * @see #selectedTextColor
	 * @return value of {@link #selectedTextColor}.
	 */
	public int getSelectedTextColor() {
		return selectedTextColor;
	}

	/**
	 * @see #tabBackground
	 * @return value of {@link #tabBackground}.
	 */
	public int getTabBackground() {
		return tabBackground;
	}

	/**
	 * @see #tabPaddingLeftRight
	 * @return value of {@link #tabPaddingLeftRight}.
	 */
	public int getTabPaddingLeftRight() {
		return tabPaddingLeftRight;
	}

	/**
	 * @see #textColor
	 * @return value of {@link #textColor}.
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * @see #textSize
	 * @return value of {@link #textSize}.
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * @see #underlineColor
	 * @return value of {@link #underlineColor}.
	 */
	public int getUnderlineColor() {
		return underlineColor;
	}

	/**
	 * @see #underlineHeight
	 * @return value of {@link #underlineHeight}.
	 */
	public int getUnderlineHeight() {
		return underlineHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode() || tabCount == 0)
			return;

		int height = getHeight();



		indicatorPaint.setColor(indicatorColor);

		// default: line below current tab
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		if (pageOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();

			// This is a linear blend between the two tabs. For example, with the current tab at
			// 0..100, the next at 100..220 and an offset of 0.25, the line spans 25..130.
			lineRight = (pageOffset * nextTabRight + (1f - pageOffset) * lineRight);
			lineLeft = (pageOffset * nextTabLeft + (1f - pageOffset) * lineLeft);
		}

		// When indicatorMinWidth is set and the tab is wider than it, the indicator is narrowed to
		// that width and centred. For example, a 120 px span with a 40 px minimum gives an inset
		// of 40 on each side. A span that is not wider falls through to the full-width drawing
		// below.
		if (indicatorMinWidth != 0 && lineRight - lineLeft > indicatorMinWidth) {

			if (cursorAlignText & !cursorRoundCorner) {

				// Only this combination draws square corners. Every other combination in this
				// branch uses cornerRadius.
				float inset = (lineRight - lineLeft - indicatorMinWidth) / 2;
				// With indicatorMatchHeight the indicator fills from the top padding down.
				// Otherwise it is indicatorHeight tall, raised by indicatorInset above the bottom
				// padding.
				float top = indicatorMatchHeight ? getPaddingTop() : height - indicatorHeight - indicatorInset - getPaddingBottom();
				canvas.drawRect(lineLeft + inset, 
						top, 
						lineRight - inset, 
						height - indicatorInset - getPaddingBottom(),
						indicatorPaint);

			} else if (!cursorAlignText & cursorRoundCorner) {

				float inset = (lineRight - lineLeft - indicatorMinWidth) / 2;
				float top = indicatorMatchHeight ? getPaddingTop() : height - getPaddingBottom() - indicatorHeight - indicatorInset;
				indicatorRect.set(lineLeft + inset, 
						top, 
						lineRight - inset,
						height - indicatorInset - getPaddingBottom());
				canvas.drawRoundRect(indicatorRect, 
						cornerRadius, cornerRadius, 
						indicatorPaint);



			} else if (cursorAlignText & cursorRoundCorner) {

				float inset = (lineRight - lineLeft - indicatorMinWidth) / 2;
				float top = indicatorMatchHeight ? getPaddingTop() : height - getPaddingBottom() - indicatorHeight - indicatorInset;
				indicatorRect.set(lineLeft + inset,
						top, 
						lineRight - inset,
						height - indicatorInset - getPaddingBottom());
				canvas.drawRoundRect(indicatorRect, 
						cornerRadius, cornerRadius, 
						indicatorPaint);

			} else {

				float inset = (lineRight - lineLeft - indicatorMinWidth) / 2;
				float top = indicatorMatchHeight ? getPaddingTop() : height - getPaddingBottom() - indicatorHeight - indicatorInset;
				indicatorRect.set(lineLeft + inset, 
						top, 
						lineRight - inset,
						height - indicatorInset - getPaddingBottom());
				canvas.drawRoundRect(indicatorRect, 
						cornerRadius, cornerRadius, 
						indicatorPaint);

			}

		} else {

			// Here cursorAlignText trims the indicator by tabPaddingLeftRight on both sides so it
			// spans the tab's text area. indicatorInset also trims the right edge and raises the
			// top.
			if (cursorAlignText & !cursorRoundCorner) {

				float top = indicatorMatchHeight ? getPaddingTop() : height - indicatorHeight - indicatorInset;
				canvas.drawRect(lineLeft + tabPaddingLeftRight, 
						top, 
						lineRight - indicatorInset - tabPaddingLeftRight, 
						height - getPaddingBottom(),
						indicatorPaint);

			} else if (!cursorAlignText & cursorRoundCorner) {

				float top = indicatorMatchHeight ? getPaddingTop() : height - indicatorHeight - indicatorInset;
				indicatorRect.set((int)lineLeft, 
						top, 
						(int)(lineRight - indicatorInset),
						height - getPaddingBottom());
				canvas.drawRoundRect(indicatorRect,
						cornerRadius, cornerRadius, 
						indicatorPaint);

			} else if (cursorAlignText & cursorRoundCorner) {

				float top = indicatorMatchHeight ? getPaddingTop() : height - indicatorHeight - indicatorInset;
				indicatorRect.set((int)(lineLeft + tabPaddingLeftRight),
						top, 
						(int)(lineRight - indicatorInset - tabPaddingLeftRight),
						height - getPaddingBottom());
				canvas.drawRoundRect(indicatorRect, 
						cornerRadius, cornerRadius,
						indicatorPaint);

			} else {

				float top = indicatorMatchHeight ? getPaddingTop() : height - indicatorHeight - indicatorInset;
				canvas.drawRect(lineLeft,
						top, 
						lineRight - indicatorInset,
						height - getPaddingBottom(),
						indicatorPaint);

			}
		}



		// draw underline
		if (underlineHeight > 0) {
			indicatorPaint.setColor(underlineColor);

			// The underline spans the whole tabs container, including tabs scrolled out of view,
			// not just the visible width.
			canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, indicatorPaint);
		}



		// draw divider
		dividerPaint.setColor(dividerColor);
		dividerPaint.setStrokeWidth(dividerWidth);
		// Dividers are drawn only between tabs, at each tab's right edge, so the last tab has
		// none.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			// The divider stops above the indicator unless the indicator fills the height.
			canvas.drawLine(tab.getRight(), dividerPadding + getPaddingTop(), 
					tab.getRight(), indicatorMatchHeight ? height - dividerPadding : height - dividerPadding 
					- indicatorHeight 
					- getPaddingBottom(), dividerPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// With no tabs the split below would divide by zero, so layout stops here.
		if (tabCount <= 0)
			return;

		// The -1 sentinel is resolved to the measured width on the first layout with tabs and then
		// stays fixed.
		matchWidth = -1 == matchWidth ? getMeasuredWidth() : matchWidth;

		// Each matched tab gets an equal share. For example, 1080 px across 3 tabs gives 360 px.
		matchTabLayoutParams.width = matchWidth / tabCount;

		// This only acts when the first tab's width differs from its share, so the requestLayout
		// below does not repeat on every pass.
		if (expandTabs && tabCount <= maxMatchSize && matchTabLayoutParams.width != tabsContainer.getChildAt(0).getMeasuredWidth()) {
			tabsContainer.getLayoutParams().width = matchWidth;

			for (int i = 0; i < tabCount; i++)
				tabsContainer.getChildAt(i).setMinimumWidth(matchTabLayoutParams.width);
			tabsContainer.requestLayout();
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The state must be the SavedState produced by onSaveInstanceState. The restored position
		// is applied by the next populateTabs layout pass.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		selectedPosition = savedState.savedPosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.savedPosition = selectedPosition;
		return savedState;
	}

	/**
	 * Enable or disable uniform uppercased text.
	 *
	 * Note: Setting custom typeface with {@link #setTypeface(Typeface, int)} call
	 * after this one.
	 *
	 * @param allCaps the flag to set allCaps.
	 */
	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
		updateTabStyles();
	}

	/**
	 * Set the color of the Divider which shows on the right of each Tab.
	 *
	 * @param dividerColor new color.
	 */
	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * Set the color resource of the Divider which shows on the right of each Tab.
	 *
	 * @param dividerColorResId color resource.
	 */
	public void setDividerColorResource(int dividerColorResId) {
		dividerColor = getResources().getColor(dividerColorResId);
		invalidate();
	}

	/**
	 * Set the padding value of the Divider which shows on the right of this Tab.
	 *
	 * @param dividerPadding new padding value.
	 */
	public void setDividerPadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
		invalidate();
	}

	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
		invalidate();
	}

	/**
	 * Set a listener to handle the click of the buttons which are not actual tabs.
	 *
	 * @param headerFooterListener Listener.
	 */
	public void setHeaderFooterClickListener(HeaderFooterListener headerFooterListener) {
		this.headerFooterListener = headerFooterListener;
	}

	/**
	 * Set the color of the Line which shows below the currenet Tab.
	 *
	 * @param indicatorColor new color.
	 */
	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * Set the color resource of the Line which shows below the currenet Tab.
	 *
	 * @param indicatorColorResId color resource.
	 */
	public void setIndicatorColorResource(int indicatorColorResId) {
		indicatorColor = getResources().getColor(indicatorColorResId);
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setIsCursorAlignText(boolean cursorAlignText) {
		this.cursorAlignText = cursorAlignText;
		updateTabStyles();
	}

	public void setIsCursorRoundCorner(boolean cursorRoundCorner) {
		this.cursorRoundCorner = cursorRoundCorner;
		updateTabStyles();
	}

	public void setIsIndicatorMatchHeight(boolean indicatorMatchHeight) {
		this.indicatorMatchHeight = indicatorMatchHeight;
		updateTabStyles();
	}

	public void setMatchWidth(int matchWidth) {
		// Passing -1 resolves at once to the current measured width, which is 0 before the first
		// measure. The tabs are then rebuilt.
		if (this.matchWidth != matchWidth) {
			this.matchWidth = -1 == matchWidth ? getMeasuredWidth() : matchWidth;
			populateTabs();
		}
	}

	public void setMaxMatchSize(int maxMatchSize) {
		if (this.maxMatchSize != maxMatchSize) {
			this.maxMatchSize = maxMatchSize;
			populateTabs();
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * The new offset is used by the next scrollToTab call.
	 */
	public void setScrollOffset(int scrollOffsetPx) {
		scrollOffset = scrollOffsetPx;
		invalidate();
	}

	/**
	 * Set the color of the last selected Tab.
	 *
	 * @param selectedTextColor new color.
	 */
	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	/**
	 * Set the color resource of the last selected Tab.
	 *
	 * @param selectedTextColorResId color resource.
	 */
	public void setSelectedTextColorResource(int selectedTextColorResId) {
		selectedTextColor = getResources().getColor(selectedTextColorResId);
		updateTabStyles();
	}

	/**
	 * Set background of each Tab.
	 *
	 * @param resId resource id of the new background
	 */
	public void setTabBackground(int resId) {
		tabBackground = resId;
	}

	/**
	 * Set a listener to handle your action when a Tab's being clicked.
	 *
	 * @param tabClickListener Listener.
	 */
	public void setTabClickListener(TabClickListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}

	/**
	 * Set the left-right padding on each Tab. 
	 *
	 * @param paddingPx padding value in pixels.
	 */
	public void setTabPaddingLeftRight(int paddingPx) {
		this.tabPaddingLeftRight = paddingPx;
		updateTabStyles();
	}

	/**
	 * Set the color of the text which will be shown on each Tab. 
	 *
	 * @param textColor new color.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	/**
	 * Set the color resource of the text which will be shown on each Tab. 
	 *
	 * @param textColorResId color resource.
	 */
	public void setTextColorResource(int textColorResId) {
		textColor = getResources().getColor(textColorResId);
		updateTabStyles();
	}

	/**
	 * Set the text size of each Tab.
	 *
	 * @param textSizePx new text size.
	 */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	/**
	 * Set the color of the Line which shows one the bottom of each Tab.
	 *
	 * @param underlineColor new color.
	 */
	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	/**
	 * Set the color resource of the Line which shows one the bottom of each Tab.
	 *
	 * @param underlineColorResId color resource.
	 */
	public void setUnderlineColorResource(int underlineColorResId) {
		underlineColor = getResources().getColor(underlineColorResId);
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		underlineHeight = underlineHeightPx;
		invalidate();
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// When the pager settles, the strip snaps to the final page's tab with no offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToTab(viewPager.getCurrentItem() + headerTabs.size(), 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		/**
		 * Called for every frame of a drag. The pager position is shifted by the number of header
		 * tabs to get the strip index, and the indicator is drawn between currentPosition and the
		 * next tab.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The direction is found by comparing with the previous frame's offset. Forward drags
			// select the next tab at exactly 0.5, backward drags only above 0.5. For example, with
			// one header, position 2 and offset 0.5 forward gives currentPosition 3 and selected
			// tab 4.
			boolean isScrollForward = positionOffset > pageOffset ? true : false;

			selectedPosition = currentPosition = position + headerTabs.size();
			if (isScrollForward ? positionOffset >= 0.5f : positionOffset > 0.5f) {
				selectedPosition = selectedPosition + 1;
			}



			// The container can hold fewer tabs than the pager reports when pages were added
			// without a rebuild. The strip is rebuilt before getChildAt(currentPosition) is used
			// below.
			if (tabsContainer.getChildCount() <= currentPosition)
				populateTabs();

			pageOffset = positionOffset;
			// The scroll follows the drag by the same fraction of the current tab's width. For
			// example, offset 0.25 on a 200 px tab adds 50 px.
			scrollToTab(currentPosition, (int) (positionOffset * tabsContainer.getChildAt(currentPosition).getWidth()));

			invalidate();

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			// The selection is restyled on every frame, so the highlighted text moves at the
			// halfway point rather than on settle.
			selectedTab = selectedPosition;
			updateTabStyles();
		}

		@Override
		public void onPageSelected(int position) {

			// The outer listener receives the strip index (page plus header count), not the pager
			// position.
			selectedTab = position + headerTabs.size();
			updateTabStyles();

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(selectedTab);
			}
		}
	}

	private final class AdapterObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			super.onChanged();
			populateTabs();
		}
	}

	/**
	 * Set the pager to which this tabs were bind.
	 *
	 * <p>This should be called before {@link #populateTabs()}; it calls {@link #populateTabs()} itself.</p>
	 * @param viewPager Pager which is going to be used.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (viewPager.getAdapter() != null) {
			viewPager.getAdapter().registerDataSetObserver(adapterObserver);
		} else {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager.addOnPageChangeListener(internalPageListener);
		populateTabs();
	}

}
