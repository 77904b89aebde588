package com.quaneto.tools;

import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public final class StringUtils {

    /**
     * The forms Color.parseColor reads as hex: #RRGGBB and #AARRGGBB.
     */
    private static final Pattern HEX_COLOR = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");

    private StringUtils() {
    }

    public static boolean isHexColor(String color) {
        return color != null && HEX_COLOR.matcher(color).matches();
    }

    /**
     * Keeps text of at most maxLength chars. Longer text keeps its head and its last tailLength
     * chars around the ellipsis, e.g. ("abcdefghij", 7, "..", 2) gives "abc..ij".
     */
    public static String ellipsizeMiddle(String text, int maxLength, String ellipsis, int tailLength) {
        if (text == null || text.length() <= maxLength) return text;
        int headLength = Math.max(0, maxLength - ellipsis.length() - tailLength);
        return text.substring(0, headLength) + ellipsis + text.substring(text.length() - tailLength);
    }

    /**
     * One entry per code point: a surrogate pair stays together as two chars.
     */
    public static List<char[]> splitCodePoints(char[] chars) {
        List<char[]> result = new ArrayList<>(chars.length);
        for (int i = 0; i < chars.length; ) {
            int count = Character.charCount(Character.codePointAt(chars, i));
            char[] point = new char[Math.min(count, chars.length - i)];
            System.arraycopy(chars, i, point, 0, point.length);
            result.add(point);
            i += point.length;
        }
        return result;
    }

    /**
     * Shows the text, cut to maxLength chars plus "..." when longer, or the placeholder when the
     * text is empty.
     */
    public static void setTextOrPlaceholder(TextView view, int maxLength, String text, String placeholder) {
        if (TextUtils.isEmpty(text)) {
            view.setText(placeholder);
        } else {
            view.setText(text.length() > maxLength ? text.substring(0, maxLength) + "..." : text);
        }
    }
}
