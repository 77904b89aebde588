/*
 * Builds TextElements from static settings: configure stores the canvas bounds and an origin at
 * one fifth of the width and half the height, and create throws until configure has run. Each
 * element gets its own copy of origin and a text size of three fifths of the width.
 */
package summer.textanimation.view.drawingElement;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextElementFactory {

	public static boolean notConfigured = true;
	public static Rect canvasBounds;
	public static Point origin;

	public static TextElement create(String text, int color, int pauseAfter,
									 Typeface typeface, long durationMs) {
		if (notConfigured)
			throw new RuntimeException("TextElementBuild no initialization configuration! need call config().");

		return new TextElement(text, new Point(origin), color, canvasBounds.width() * 3 / 5, pauseAfter, typeface, durationMs);
	}

	public static void configure(int width, int height) {
		canvasBounds = new Rect(0, 0, width, height);
		origin = new Point(width / 5, height / 2);
		notConfigured = false;
	}
}
