/*
 * Bundles a recognition result with the editable lines built from it, one per recognized piece,
 * along with the audio path, background music and text style. Lines created later while editing
 * have no piece. recaclLineTimestamps gives them times by spreading the span that starts at the
 * preceding piece-backed line over all the characters in the group. doDefaultCheckLine, clearFocus
 * and setRotateLine change the line list or its lines in place.
 */
package com.jalrodex.kdz.ui.edit;

import com.quaneto.tools.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import third.asr.xunfei.RecognizeResult;
import third.asr.xunfei.Sentence;

public class TextPackage implements Serializable {

    public boolean firstPrepare = true;

    public final RecognizeResult result;
    public final List<TextEditableLine> lines;
    public String audioPath;
    private String bgmPath;
    private String bgmName;
    private TextStyle style;

    public TextPackage(String audioPath, RecognizeResult result) {
        this.audioPath = audioPath;
        this.result = result;
        this.lines = new ArrayList<>(result.getPieces().size());
        for (Sentence.Piece piece : result.getPieces()) {
            lines.add(new TextEditableLine(piece));
        }
        this.style = new TextStyle();
    }

    private boolean sameAs(TextPackage tp) {
        if (lines.size() != tp.lines.size()) return false;
        for (int i = 0, s = lines.size(); i < s; i++) {
            if (!lines.get(i).sameAs(tp.lines.get(i))) return false;
        }
        return true;
    }

    int clearFocus() {
        for (int i = 0, ss = lines.size(); i < ss; i++) {
            // Clears the first selected char in the first line that has one and returns that
            // line's index, or -1.
            if (lines.get(i).clearSelect() >= 0) return i;
        }
        return -1;
    }

    public void doDefaultCheckLine(int interval) {
        // Only non-empty lines are counted: interval 2 gives thresh 3, so the 3rd, 6th and 9th
        // counted lines are checked and the rest unchecked. Interval 0 checks none, and empty
        // lines keep their flag.
        int thresh = interval + 1;
        int counter = 0;
        for (TextEditableLine line : lines) {
            if (line.isForceRotated()) continue;
            counter++;
            if (thresh > 1 && 0 == counter % thresh) line.setChecked(true);
            else line.setChecked(false);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) return true;
        if (!(o instanceof TextPackage)) return false;
        TextPackage tp = (TextPackage) o;
        // The bgm fields and the result are not compared.
        return sameAs(tp) && tp.style.equals(style) && tp.audioPath.equals(audioPath);
    }

    public String getBgm() {
        return bgmPath;
    }

    public String getBgmName() {
        return bgmName;
    }

    public TextStyle getStyle() {
        return style;
    }

    public boolean hasCheckLine() {
        for (TextEditableLine line : lines) {
            if (line.isChecked()) return true;
        }
        return false;
    }

    void recaclLineTimestamps() {
        int offset = 0;
        int duration = 0;
        TextEditableLine cur;
        TextEditableLine next;
        TextEditableLine pivot = null;
        for (int i = 0, size = lines.size(); i < size; i++) {
            cur = lines.get(i);
            next = i < size - 1 ? lines.get(i + 1) : null;
            // A group starts when a piece-backed line is followed by pieceless lines; j runs to
            // the next piece-backed line while summing character counts.
            if (null != cur.piece && null != next && null == next.piece) {
                int bt = cur.piece.getStart();
                int et = cur.piece.getEnd();
                int wordCount = cur.size();
                int j = i + 1;
                while (j < size) {
                    next = lines.get(j);
                    if (null != next.piece) break;
                    wordCount += next.size();
                    j++;
                }
                Sentence.Piece piece = null;
                if (null != next.piece) piece = MiscUtils.getPrevious(result.getPieces(), next.piece);
                // The group ends at the end of the piece MiscUtils.getPrevious returns for that
                // next piece. Failing that, it stays at cur's own piece end unless j stopped at
                // the last index, where the last recognized piece's end is used.
                if (null == piece || piece == next.piece) {
                    if (j == size - 1)
                        et = result.getPieces().get(result.getPieces().size() - 1).getEnd();
                } else et = piece.getEnd();
                if (wordCount > 0) {
                    // Integer time per character: bt 1000, et 3000 and 4 + 6 chars give 200, so
                    // cur gets 1000 to 1800 and the next line gets 1800 to 3000.
                    duration = (et - bt) / wordCount;
                    pivot = cur;
                } else duration = 0;
            } else if (null != cur.piece) duration = 0;

            // offset counts the characters already placed in the current group and restarts at
            // each piece-backed line.
            if (null != cur.piece) offset = 0;

            if (0 != duration) {
                cur.start = pivot.piece.getStart() + offset * duration;
                cur.end = cur.start + cur.size() * duration;
                offset += cur.size();
            }
        }

    }

    public void setBgm(String path) {
        this.bgmPath = path;
    }

    public void setBgmName(String bgmName) {
        this.bgmName = bgmName;
    }

    public void setRotateLine(int position) {
        // Inserts an empty, sentinel-only line at position, which pushes the rotated line to
        // position + 1. A line already rotated returns early, so this call adds at most one empty
        // line per line.
        TextEditableLine line = lines.get(position);
        if (line.isRotated()) return;
        line.setRotated(true);
        List<TextEditableLine.EditableChar> chars = new ArrayList<>(1);
        chars.add(TextEditableLine.createRL());
        lines.add(position, TextEditableLine.newLine(chars));
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }
}
