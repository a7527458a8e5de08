/*
 * Verse record extended with a start and end verse number, rendered as a passage reference.
 */
package app.prinotro.harpchristcorinho.data.model;

import java.io.Serializable;

public class Reading extends Bible implements Serializable {

    private int begVes;
    private int endVes;

    public int getBegVes() {
        return begVes;
    }

    public void setBegVes(int begVes) {
        this.begVes = begVes;
    }

    public int getEndVes() {
        return endVes;
    }

    public void setEndVes(int endVes) {
        this.endVes = endVes;
    }

    @Override
    public String toString() {
        // Book "Psalms", chapter 23, begVes 1, endVes 6 gives "Psalms 23 - 1 : 6". When both are
        // 1, the result is "Psalms 23 - 1".
        String finalVerse = getBook() + " " + getChapter() + " - " + begVes;
        if (begVes != endVes) finalVerse += " : " + endVes;
        return finalVerse;
    }

    /**
     * Always omits endVes, even when it differs from begVes.
     */
    public String toSearchString() {
        return getBook() + " " + getChapter() + " - " + begVes;
    }
}
