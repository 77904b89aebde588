/*
 * Base for custom views that hold one Drawable; storing and drawing it is left to subclasses
 * through setDrawable and getDrawable.
 */
package com.quaneto.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public abstract class GlideTargetViewBase extends View {
	public GlideTargetViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setDrawable(Drawable drawable);

	public abstract Drawable getDrawable();
}
