/*
 * Inflates every layout id read by reflection from R.layout into a new FrameLayout, using an
 * inflater built on the launched main screen so that screen's theme applies. A layout that throws
 * fails the test under its own name, as does one that adds no child to the parent.
 */
package com.jalrodex.kdz;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.ui.main.ActMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class LayoutsTest {
    /** Every layout inflates, with the app's views and attrs, in the theme of the screens. */
    @Test
    public void everyLayoutInflates() throws Exception {
        ActMain screen = Jobs.launchMain();
        LayoutInflater inflater = LayoutInflater.from(screen);
        Field[] layouts = R.layout.class.getFields();
        for (Field layout : layouts) {
            FrameLayout parent = new FrameLayout(screen);
            try {
                // Attaching to the parent (true) gives the root layout params a real parent. A
                // RuntimeException is rethrown as an AssertionError whose message names the
                // layout.
                inflater.inflate(layout.getInt(null), parent, true);
            } catch (RuntimeException e) {
                throw new AssertionError("R.layout." + layout.getName(), e);
            }
            assertTrue(layout.getName(), parent.getChildCount() > 0);
        }
    }
}
