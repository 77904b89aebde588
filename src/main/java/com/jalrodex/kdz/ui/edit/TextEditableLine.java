/*
 * Holds one editable caption line as a list of timed characters, ending in a line-return sentinel
 * whose time is -1 and whose text is a newline. size() leaves the sentinel out, and split, merge
 * and clear keep a sentinel at the end while moving characters between lines under the MAX_LENGTH
 * cap. A line built from a recognized piece copies that piece's per-character timeline and its
 * start and end. Other lines take start and end from their characters or from values TextPackage
 * assigns. Selection lives in transient per-character flags, and willSelected is a one-shot
 * pending selection.
 */
package com.jalrodex.kdz.ui.edit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import third.asr.xunfei.Sentence;

public class TextEditableLine implements Serializable, Cloneable {

    /**
     * Pending selection index, or -1 when there is none; it is transient and reset in readObject,
     * so a deserialized line has no pending selection.
     */
    private transient int willSelected = -1;
    final List<EditableChar> chars;
    private boolean checked;
    private boolean rotated;
    public static final int MAX_LENGTH = 8;
    /**
     * -1 means unset; getStart and getEnd then fall back to the piece or to the character times.
     */
    int start = -1;
    int end = -1;
    public final Sentence.Piece piece;

    /**
     * The given list is kept, not copied, and gets a sentinel appended when it does not already
     * end with one.
     */
    TextEditableLine(List<EditableChar> chars) {
        this.piece = null;
        this.chars = chars;
        if (this.chars.isEmpty() || !chars.get(chars.size() - 1).isRL()) this.chars.add(createRL());
    }

    TextEditableLine(Sentence.Piece piece) {
        this.piece = piece;
        this.start = piece.getStart();
        this.end = piece.getEnd();
        char[] cha = piece.getText().toCharArray();
        this.chars = new ArrayList<>(cha.length);
        this.chars.clear();
        for (int i = 0, s = cha.length; i < s; i++) {
            chars.add(new EditableChar(piece.getTimeline(i), cha[i]));
        }
        this.chars.add(createRL());
    }

    public static EditableChar createRL() {
        return new EditableChar(-1);
    }

    public static EditableChar newChar(int i, char[] chars) {
        return new EditableChar(i, chars);
    }

    public static TextEditableLine newLine(List<EditableChar> chars) {
        return new TextEditableLine(chars);
    }

    public void clear() {
        chars.clear();
        chars.add(createRL());
    }

    int clearSelect() {
        for (int i = 0; i < chars.size(); i++) {
            if (chars.get(i).selected) {
                chars.get(i).selected = false;
                return i;
            }
        }
        return -1;
    }

    int getEditSelect() {
        // Returns an offset in the flattened text where a symbol counts as several chars. With a,
        // bc (a symbol) and d, and bc selected, l is 1 and the result is 1 + 2 - 1 = 2; with
        // nothing selected, it is the total length including the sentinel.
        int l = 0;
        for (int i = 0; i < chars.size(); i++) {
            EditableChar editableChar = chars.get(i);
            if (editableChar.selected) return l + editableChar.character.length - 1;
            l += editableChar.character.length;
        }
        return l;
    }

    String getEditable() {
        StringBuilder sb = new StringBuilder(chars.size() + 1);
        // Starts with a newline, and the sentinel adds another at the end: for chars a and b the
        // result is newline, a, b, newline.
        sb.append((char) 10);
        for (EditableChar ec : chars) {
            sb.append(ec.character);
        }
        return sb.toString();
    }

    public int getEnd() {
        if (-1 == end) {
            if (piece != null) return piece.getEnd();
            if (!isEmpty())
                for (int i = chars.size() - 1; i >= 0; i--) {
                    EditableChar ec = chars.get(i);
                    if (-1 != ec.time) return ec.time;
                }
        }
        return end;
    }

    int getSelect() {
        for (int i = 0; i < chars.size(); i++) if (chars.get(i).selected) return i;
        return -1;
    }

    public int getStart() {
        if (-1 == start) {
            if (piece != null) return piece.getStart();
            if (!isEmpty())
                for (EditableChar ec : chars) {
                    if (-1 != ec.time) return ec.time;
                }
        }
        return start;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder(chars.size());
        for (EditableChar ec : chars) {
            if (!ec.isRL()) sb.append(ec.character);
        }
        return sb.toString();
    }

    int getWillSelected() {
        // Reading consumes the pending value, so a second call returns -1.
        int i = willSelected;
        if (i >= 0) willSelected = -1;
        return i;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        willSelected = -1;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEmpty() {
        // A line counts as empty when its first entry is the sentinel.
        return chars.isEmpty() || chars.get(0).isRL();
    }

    public boolean isForceRotated() {
        return chars.get(0).isRL();
    }

    public boolean isRotated() {
        return rotated;
    }

    boolean merge(TextEditableLine line) {
        // When this line is already full it takes nothing, and it returns true only if the other
        // line has nothing to give.
        if (size() >= MAX_LENGTH) return line.isEmpty();
        List<EditableChar> s = new ArrayList<>(line.chars.subList(0, Math.min(line.size(), MAX_LENGTH - size())));
        // The split point never passes line.size(), so the donor keeps its sentinel. Example: this
        // line has 5 chars and line has 6, so 3 move and line keeps 3 plus its sentinel.
        List<EditableChar> t = new ArrayList<>(line.chars.subList(Math.min(line.size(), MAX_LENGTH - size()), line.chars.size()));
        line.chars.clear();
        line.chars.addAll(t);
        // Inserting at size() puts the moved chars before this line's sentinel.
        this.chars.addAll(size(), s);
        return true;
    }

    boolean sameAs(TextEditableLine line) {
        // Compares piece, the two flags and each char's time and text; start, end, sizeScale and
        // selection are ignored.
        if (super.equals(line)) return true;
        if (!(line instanceof TextEditableLine)) return false;
        if ((line.piece != piece && (line.piece == null || !line.piece.equals(piece)))
                || line.checked != checked
                || line.rotated != rotated) return false;
        if (size() != line.size()) return false;
        for (int i = 0, s = size(); i < s; i++) {
            if (!chars.get(i).sameAs(line.chars.get(i))) return false;
        }
        return true;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    int setWillSelected(int pos) {
        // Positions at or beyond the list size are ignored, and the previous pending value is
        // returned.
        if (pos < chars.size()) willSelected = pos;
        return willSelected;
    }

    public int size() {
        return chars.size() - 1;
    }

    List<EditableChar> split(int i) {
        // Example: for a b c d plus the sentinel, split(2) returns c, d and the old sentinel, and
        // this line keeps a, b and a new sentinel. It returns null for an empty line or an index
        // outside the list.
        if (size() <= 0 || i >= this.chars.size() || i < 0) return null;
        List<EditableChar> newChars = new ArrayList<>(this.chars.subList(i, this.chars.size()));
        List<EditableChar> oldChars = new ArrayList<>(this.chars.subList(0, i));
        oldChars.add(createRL());
        this.chars.clear();
        this.chars.addAll(oldChars);
        return newChars;
    }

    @Override
    public String toString() {
        return "TextEditableLine{" +
                "piece=" + piece +
                ", chars=" + getEditable() +
                ", checked=" + checked +
                ", rotated=" + rotated +
                ", selected=" + getSelect() +
                '}';
    }

    static class EditableChar implements Serializable, Cloneable {
        final int time;
        final char[] character;
        /**
         * Persists with the line, unlike the transient width and selection.
         */
        float sizeScale = 1;
        transient float width;
        transient boolean selected;

        private EditableChar(int time, char[] character) {
            this.time = time;
            this.character = character;
        }

        private EditableChar(int time, char character) {
            this.time = time;
            this.character = new char[]{character};
        }

        private EditableChar(int time) {
            this.time = time;
            this.character = new char[]{'\n'};
        }

        private boolean sameAs(Object o) {
            if (super.equals(o)) return true;
            if (!(o instanceof EditableChar)) return false;
            EditableChar ec = (EditableChar) o;
            return ec.time == time && Arrays.equals(ec.character, character);
        }

        boolean isRL() {
            // Also requires time -1, so a timed newline is an ordinary character.
            return -1 == time && '\n' == character[0];
        }

        boolean isSymbol() {
            return character.length > 1;
        }
    }
}
