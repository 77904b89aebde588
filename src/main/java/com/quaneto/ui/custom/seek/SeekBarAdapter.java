/*
 * Attaches to a SeekBarView by registering a panel item that records the measured width and
 * height. The item's draw only reads the content length, and it consumes no touches.
 */
package com.quaneto.ui.custom.seek;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.quaneto.ui.custom.PanelView;

public class SeekBarAdapter  {

    private SeekBarView seekBar;
    private int viewWidth, viewHeight;

    /**
     * Called from SeekBarView.setAdapter; each call registers another panel item.
     */
    void attach(SeekBarView view){
        seekBar = view;
        seekBar.addItem(new PanelCallbacks());
    }

    private class PanelCallbacks implements PanelView.PanelItem{

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        @Override
        public void draw(Canvas canvas) {
            seekBar.getContentLength();
        }

        @Override
        public boolean onTouch(MotionEvent event) {
            return false;
        }
    }
}
