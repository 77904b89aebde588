/*
 * Holds the sentences of one recognition result in order and joins their text, timed pieces and
 * formatted output. ResultParser adds each sentence with newSentence, fills it through getCurrent,
 * and then calls reformat. reformat numbers every sentence's split pieces one after another across
 * the whole result.
 */
package third.asr.xunfei;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecognizeResult implements Serializable {

    private static final long serialVersionUID = 4023646706363158601L;
    private final List<Sentence> sentences = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;
        if (obj instanceof RecognizeResult) {
            RecognizeResult that = (RecognizeResult) obj;
            // Two results are equal when their sentence lists are equal, compared sentence by
            // sentence.
            return that.sentences.size() == sentences.size() && that.sentences.equals(sentences);
        }
        return false;
    }

    Sentence getCurrent() {
        // Throws IndexOutOfBoundsException while no sentence exists, so newSentence must be called
        // first.
        return sentences.get(sentences.size() - 1);
    }

    public String getFormatPieces() {
        String pieces = "";
        for (Sentence sentence : sentences) {
            pieces += sentence.getFormatPieces();
        }
        return pieces;
    }

    /**
     * Gathers only the split pieces produced by reformat, in sentence order. The list stays empty
     * until reformat has run.
     */
    public List<Sentence.Piece> getPieces() {
        ArrayList<Sentence.Piece> list = new ArrayList<>();
        for (Sentence sentence : sentences) {
            list.addAll(sentence.finalPieces);
        }
        return list;
    }

    public String getPurePieces() {
        String pieces = "";
        for (Sentence sentence : sentences) {
            pieces += sentence.getPurePieces();
        }
        return pieces;
    }

    public String getTotalSentence() {
        String result = "";
        for (Sentence sentence : sentences) {
            result += sentence.getFormatSentence();
        }
        return result;
    }

    /**
     * True when every sentence has no text outside separators. That includes having no sentences
     * at all.
     */
    public boolean isEmpty() {
        for (Sentence sentence : sentences) {
            if (!TextUtils.isEmpty(sentence.getPurePieces())) {
                return false;
            }
        }

        return true;
    }

    /**
     * A sentence's index is its position in the list.
     */
    Sentence newSentence() {
        Sentence s = new Sentence(sentences.size());
        sentences.add(s);
        return s;
    }

    /**
     * Passes the running piece count as the offset so numbering continues across sentences. For
     * example, sentences with 3 and 2 pieces get indices 0 to 2 and 3 to 4.
     */
    public void reformat() {
        int index = 0;
        for (Sentence sentence : sentences) {
            sentence.reformat(index);
            index += sentence.finalPieces.size();
        }
    }

    /**
     * Threads the word list through the sentences. Each call returns the words left after its own
     * text, which the next sentence starts from.
     */
    public void reformat(List<String> list) {
        int index = 0;
        for (Sentence sentence : sentences) {
            list = sentence.reformat(index, list);
            index += sentence.finalPieces.size();
        }
    }

    @Override
    public String toString() {
        return "RecognizeResult{" +
                "sentences=" + sentences +
                '}';
    }
}
