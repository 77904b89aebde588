/*
 * Status view for loading more items: it inflates a layout holding a rotating icon and a text
 * label and switches among loading, failed, fully-loaded and reset displays. Each show method
 * starts from showEmpty, so at most one of the two parts is visible. The failed display is the
 * only one that turns clicking on; loading keeps whatever clickability was set before it.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.RotateImageView;

public class AutoLoadLayout extends FrameLayout implements LoadView {

	private RotateImageView loadingIcon;
	private TextView textView;
	private Drawable loadingDrawable;
	private String emptyText;
	private String retryText;

	public AutoLoadLayout(Context context) {
		this(context, null);
	}
	
	public AutoLoadLayout(Context context, AttributeSet atts) {
		super(context, atts);
		initViews();
	}

	public void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.ui_auto_loading_layout, this);
		textView = (TextView) this.findViewById(R.id.ui_tv_loading);
		loadingIcon = (RotateImageView) this.findViewById(R.id.ui_iv_loading);
		// At construction loadingDrawable has not been assigned yet, so the icon starts without an
		// image until setPlaceholder supplies one.
		loadingIcon.setImageDrawable(loadingDrawable);
		showReset();
	}

	@Override
	public void setPlaceholder(Drawable loading, String empty, String fail) {
		if(null != loading) {
			loadingDrawable = loading;
		}
		if(null != empty) {
			emptyText = empty;
		}
		if(null != fail) {
			retryText = fail;
		}
		if(null != loading) {
			loadingIcon.setImageDrawable(loadingDrawable);
		}
	}

	@Override
	public void showLoading() {
		showEmpty();
		loadingIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void showFailed() {
		showEmpty();
		textView.setText(retryText);
		textView.setVisibility(View.VISIBLE);
		setClickable(true);
	}

	@Override
	public void showFully() {
		showEmpty();
		textView.setText(emptyText);
		textView.setVisibility(View.VISIBLE);
		setClickable(false);
	}

	@Override
	public void showReset() {
		showEmpty();
		setClickable(false);
	}

	@Override
	public void showEmpty() {
		loadingIcon.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
	}

	@Override
	public View getView() {
		return this;
	}

}
