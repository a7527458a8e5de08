/*
 * Pins the text forms of Reading and the parsing in Book. For Reading, toString shows a verse
 * range such as "16 : 18" only while the begin and end verses differ. Setting both to 16 falls
 * back to the single-verse form. Book splits its second argument at the dash into adv and cap, and
 * an argument without a dash throws.
 */
package app.prinotro.harpchristcorinho.data.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModelsTest {

    @Test
    public void textForms() {
        Reading r = new Reading();
        r.setId(16);
        r.setBook("Jo");
        r.setChapter(3);
        r.setNumverse(16);
        r.setVerse("Porque Deus amou");
        r.setBegVes(16);
        r.setEndVes(18);
        assertEquals("16 Porque Deus amou", r.toVerse());
        assertEquals("16\tPorque Deus amou\nJo\t3:16", r.toSearch());
        assertEquals("Jo\t3:16", r.toPassage());
        assertEquals("Jo 3 - 16 : 18", r.toString());
        assertEquals("Jo 3 - 16", r.toSearchString());
        r.setEndVes(16);
        assertEquals("Jo 3 - 16", r.toString());
    }

    @Test
    public void bookSplitsAdvAtTheDash() {
        Book b = new Book("Gênesis", "A-5");
        assertEquals("A", b.getAdv());
        assertEquals("5", b.getCap());
        assertEquals("Gênesis", b.getBook());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void bookWithoutDashThrows() {
        new Book("Gênesis", "A5");
    }
}
