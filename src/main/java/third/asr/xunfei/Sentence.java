/*
 * Parses one recognized sentence from JSON. It records its words, a time for each non-separator
 * character, and the runs of text between separators. It then splits those runs into timed pieces.
 * setOrigin must run first because it fills CHARS, wordList, pieces and slices, which both
 * reformat methods read. reformat cuts runs longer than MAX_PIECE_LEN into shorter pieces, using
 * getSplitIdx to prefer ending on word boundaries, and appends them to finalPieces numbered from
 * the given offset. Piece holds text with the times of its first and last character and
 * interpolates times for the characters in between.
 */
package third.asr.xunfei;

import android.text.TextUtils;

import com.quaneto.tools.data.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sentence implements Serializable {

    /**
     * Matches a single separator: Chinese or ASCII comma, full stop, question mark and exclamation
     * mark, the enumeration comma, or a run of whitespace. It is used to test whole words, single
     * characters, and to split the text.
     */
    private static final String SEPARATOR = "，|。|、|！|？|,|\\?|\\.|\\s+";
    private int end, start;
    private String[] slices;
    /**
     * One entry per non-separator character of origin, in order, paired with its time. A character
     * position in the slice text indexes straight into this list.
     */
    private List<KeyValuePair<Character, Integer>> CHARS = new ArrayList<>();
    private static final int MAX_PIECE_LEN = 8;

    /**
     * Pieces after long slices are cut, filled by reformat. The pieces field below holds the uncut
     * slices instead.
     */
    final List<Piece> finalPieces = new ArrayList<>();
    private final int index;

    private String origin = "";

    /**
     * The uncut runs between separators, numbered from 0 and filled by setOrigin.
     */
    private final List<Piece> pieces = new ArrayList<>();
    private ArrayList<String> wordList = new ArrayList<>();

    Sentence(int index) {
        this.index = index;
    }

    /**
     * Adding finalPieces.size() to the sentence offset keeps numbering continuous. startIndex is
     * the character position, so the piece gets the times of its first and last character.
     */
    private Piece getPiece(int index, int startIndex, String text) {
        return new Piece(index + finalPieces.size(),
                CHARS.get(startIndex).value,
                CHARS.get(startIndex + text.length() - 1).value,
                text);
    }

    // Returns the index of the last character of the next piece, -1 if startPos lies past all words.
    private int getSplitIdx(int startPos, int endPos, List<String> list) {
        if (list.size() <= 1) {
            // With at most one word there is nothing to align to, so a random value from 2 to 5 is
            // chosen: 2 plus a value from 0 to 3, rounded.
            return (int) Math.round(2 + Math.random() * (MAX_PIECE_LEN - 4 - 1));
        }
        int charCount = list.size();
        int len = 0;
        for (int i = 0; i < charCount; i++) {
            String token = list.get(i);
            len += token.length();
            // Sums word lengths to find the word that contains character startPos.
            if (len > startPos) {
                int count = token.length() - 1;
                int index = i;
                // Adds following words while the count stays under 4, stopping when a word would
                // reach MAX_PIECE_LEN or no words are left. Words "ab", "cde" from startPos 0 give
                // 1 + 3 = 4, so the piece is five characters.
                while (count < 4) {
                    index += 1;
                    if (index >= charCount)
                        return count;
                    int len2 = list.get(index).length();
                    if (count + len2 >= MAX_PIECE_LEN)
                        return count;
                    // Past endPos the count stops growing, and the loop only walks the remaining
                    // words until one of the return checks fires.
                    if (startPos + count < endPos) {
                        count += len2;
                    }
                }
                return count;
            }
        }
        return -1;
    }

    /**
     * Length of the text without separators, and 0 before setOrigin has run.
     */
    private int getTextLength() {
        if (slices == null)
            return 0;
        int length = 0;
        for (String slice : slices) length += slice.length();
        return length;
    }


    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;
        if (obj instanceof Sentence) {
            Sentence that = (Sentence) obj;
            // Compares index, both times and finalPieces. origin and slices are left out.
            return that.index == index && that.start == start && that.end == end
                    && that.finalPieces.equals(finalPieces);
        }
        return false;
    }

    String getFormatPieces() {
        String result = "";
        for (Piece piece : finalPieces) {
            result += piece.toString() + "\n";
        }

        return result;
    }

    String getFormatSentence() {
        return origin;
    }

    /**
     * Joins the uncut slices, which gives the sentence text with separators removed.
     */
    String getPurePieces() {
        String pieces = "";
        for (Piece piece : this.pieces) {
            pieces += piece.text;
        }
        return pieces;
    }

    List<String> reformat(int offset, List<String> list) {
        int textLength = getTextLength();
        if (textLength <= 0) {
            return list;
        }
        int start = 0;
        int end = 0;
        for (String token : slices) {
            int tokenLen = token.length();
            end += tokenLen;
            // A slice of at most MAX_PIECE_LEN characters becomes one piece. Longer slices are cut
            // below.
            if (tokenLen > MAX_PIECE_LEN) {
                int splitIdx = getSplitIdx(start, end, list);
                int wordLen = tokenLen;
                do {
                    // Takes splitIdx+1 characters (MAX_PIECE_LEN when no word is left), but no
                    // more than remain. For example, splitIdx 3 with 12 left takes 4.
                    int amount = Math.min(splitIdx < 0 ? MAX_PIECE_LEN - 1 : splitIdx, wordLen - 1) + 1;
                    String word = token.substring(tokenLen - wordLen, tokenLen - wordLen + amount);
                    finalPieces.add(getPiece(offset, start, word));
                    start += amount;
                    wordLen -= amount;
                    splitIdx = getSplitIdx(start, end, list);
                } while (wordLen > splitIdx && wordLen > MAX_PIECE_LEN);
                if (wordLen > 0) {
                    String word = token.substring(tokenLen - wordLen, tokenLen);
                    finalPieces.add(getPiece(offset, start, word));
                    start += wordLen;
                }
            } else if (tokenLen > 0) {
                finalPieces.add(getPiece(offset, start, token));
                start += tokenLen;
            }
        }

        int index = 0;
        int len = 0;
        String lastToken = "";
        for (String token : list) {
            index ++;
            len += token.length();
            // Stops on the first word that reaches the end of this sentence's text. The returned
            // words start after that one.
            if (len >= textLength) {
                lastToken = token;
                break;
            }
        }

        // the remaining words start with the part of the crossing word past this sentence
        lastToken = lastToken.substring(lastToken.length() - Math.max(0, len - textLength));
        // subList is a view backed by the caller's list, so inserting at index 0 also inserts into
        // that list. The next sentence receives the view.
        List<String> result = list.subList(index, list.size());
        result.add(0, lastToken);

        return result;
    }

    /**
     * Cuts slices the same way as reformat(int, List), but aligns the cuts to the words this
     * sentence read in setOrigin.
     */
    void reformat(int offset) {
        if (getTextLength() <= 0) {
            return;
        }
        int start = 0;
        int end = 0;
        for (String token : slices) {
            int tokenLen = token.length();
            end += tokenLen;
            if (tokenLen > MAX_PIECE_LEN) {
                int splitIdx = getSplitIdx(start, end, wordList);
                int wordLen = tokenLen;
                do {
                    int amount = Math.min(splitIdx, wordLen - 1) + 1;
                    String word = token.substring(tokenLen - wordLen, tokenLen - wordLen + amount);
                    finalPieces.add(getPiece(offset, start, word));
                    start += amount;
                    wordLen -= amount;
                    splitIdx = getSplitIdx(start, end, wordList);
                } while (wordLen > splitIdx && wordLen > MAX_PIECE_LEN);
                if (wordLen > 0) {
                    String word = token.substring(tokenLen - wordLen, tokenLen);
                    finalPieces.add(getPiece(offset, start, word));
                    start += wordLen;
                }
            } else if (tokenLen > 0) {
                finalPieces.add(getPiece(offset, start, token));
                start += tokenLen;
            }
        }
    }

    void setOrigin(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // st.bg is the sentence's start offset, which is added to every character time below.
        start = json.getJSONObject("st").optInt("bg");
        end = json.getJSONObject("st").optInt("ed");
        JSONArray array = json.getJSONObject("st").getJSONArray("rt");
        wordList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONArray ws = array.getJSONObject(i).getJSONArray("ws");
            for (int j = 0; j < ws.length(); j ++) {
                int wb = ws.getJSONObject(j).getInt("wb");
                int we = ws.getJSONObject(j).getInt("we");
                JSONArray cw = ws.getJSONObject(j).getJSONArray("cw");
                // Only the first candidate of each word is used.
                String tgt = cw.getJSONObject(0).getString("w");
                // Separator words stay out of wordList but are still added to origin.
                if (!tgt.matches(SEPARATOR))
                    wordList.add(tgt);

                origin += tgt;
                char[] chars = tgt.toCharArray();
                for (int k = 0; k < chars.length; k ++) {
                    String text = String.valueOf(chars[k]);
                    if (text.matches(SEPARATOR))
                        continue;
                    // Spreads the characters evenly over the word's wb to we span, multiplies by
                    // 10 and adds the sentence start. With wb 10, we 30, two characters and start
                    // 500, k=0 gives 600 and k=1 gives ((20·1/2)+10)·10+500 = 700.
                    int time = ((we - wb) * k / chars.length + wb) * 10 + start;
                    KeyValuePair<Character, Integer> pair = new KeyValuePair<>(chars[k], time);
                    CHARS.add(pair);
                }
            }
        }

        // Splitting origin on separators gives the slices. CHARS also omits separator characters,
        // so index stays aligned with each slice's text.
        String[] tokens = origin.split(SEPARATOR);
        int index = 0;
        List<String> list = new ArrayList<>(tokens.length);
        for (String token : tokens) {
            token = token.trim();
            if (TextUtils.isEmpty(token))
                continue;
            list.add(token);
            pieces.add(new Piece(pieces.size(), CHARS.get(index).value,
                    CHARS.get(index + token.length() - 1).value, token));
            index += token.length();
        }

        // slices keeps only the non-empty trimmed runs, in order.
        slices = list.toArray(new String[list.size()]);
    }

    @Override
    public String toString() {
        return "index=" + index + ", start=" + start + ", end=" + end + ";" + Arrays.toString(slices);
    }

    /**
     * A run of text with the times of its first and last character. Pieces are numbered by index
     * within the whole result.
     */
    public static class Piece implements Serializable, Cloneable {
        public final int index;
        private String text;
        private int start, end;

        Piece(int index, int start, int end, String text) {
            this.index = index;
            this.start = start;
            this.end = end;
            this.text = text;
        }

        private float interval() {
            // Time per character. end is the time of the last character, not the end of it.
            return 1.0f * duration() / text.length();
        }

        public int duration() {
            return end - start;
        }

        @Override
        public boolean equals(Object obj) {
            if (super.equals(obj))
                return true;
            if (obj instanceof Piece) {
                Piece that = (Piece) obj;
                return that.index == index && that.start == start && that.end == end
                        && that.text.equals(text);
            }
            return false;
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }

        public String getText() {
            return text;
        }

        public int getTimeline(int charIndex) {
            // For example, start 600, end 900 and three characters give an interval of 100, so
            // character 2 is at 800.
            return start + Math.round(interval() * charIndex);
        }

        @Override
        public String toString() {
            return "[" + start + "," + end + "," + text + "],";
        }
    }


}
