/*
 * Checks HymnalDao's queries against the app's own database under Robolectric. With empty tables,
 * every list and lyrics call returns null rather than an empty value, and checkAuto is true. After
 * inserts, the lists, lookups, substring searches and favourite flag follow what the rows hold.
 * Each test opens a DAO before and closes it after. The static exec helper opens its own DAO, so
 * other tests can seed rows before they build a screen.
 */
package app.prinotro.harpchristcorinho.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.prinotro.harpchristcorinho.data.model.Book;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HymnalDaoTest {
    private HymnalDao dao;

    /** Runs one statement with bound values on the app's own database. */
    public static void exec(String sql, Object... values) {
        // Opens and closes per call, so it can run before any activity exists and leaves no
        // connection held while the screen under test runs.
        HymnalDao dao = new HymnalDao(RuntimeEnvironment.getApplication());
        dao.openDB();
        dao.dbhymnal.execSQL(sql, values);
        dao.close();
    }

    @Before
    public void openDao() {
        dao = new HymnalDao(RuntimeEnvironment.getApplication());
        dao.openDB();
    }

    @After
    public void closeDao() {
        dao.close();
    }

    @Test
    public void emptyTablesGiveNullListsAndCheckAutoTrue() {
        assertTrue(dao.checkAuto());
        // Null, not an empty list, is the empty-table result; callers such as the home fragment
        // must handle it.
        assertNull(dao.listAllHymn());
        assertNull(dao.listAllCorinho());
        assertNull(dao.listAllFavorite());
        assertNull(dao.letterHymn(1));
        // Updating an id that has no row changes 0 rows and returns 0.
        assertEquals(0, dao.updateFavorite(1, 1));
        assertFalse(dao.checkFavorite(1));
    }

    @Test
    public void callsReadWhatTheTablesHold() {
        // Hymn 7 gets fav 2 so the favourite checks below can show that only the value 1 counts.
        dao.dbhymnal.execSQL("insert into hc (id, titulo, texto, fav) values (?, ?, ?, ?), (?, ?, ?, ?)",
                new Object[]{3, "Cristo voltará", "letra tres", 0, 7, "Glória", "letra sete", 2});
        dao.dbhymnal.execSQL("insert into corinho (id, corinho, text, fav) values (?, ?, ?, ?)",
                new Object[]{4, "Alegria", "texto quatro", 0});
        dao.dbhymnal.execSQL("insert into Chords (id, objectid, chord) values (?, ?, ?)",
                new Object[]{645, "c", "<b>Ré</b>"});

        // Once any row exists, checkAuto turns false.
        assertFalse(dao.checkAuto());
        List<Book> hymns = dao.listAllHymn();
        assertEquals(2, hymns.size());
        // The second inserted row, id 7, comes back at index 1, and its cap is the id as a string.
        assertEquals("7", hymns.get(1).getCap());
        assertEquals("Glória", hymns.get(1).getBook());
        assertEquals("Alegria", dao.listAllCorinho().get(0).getBook());
        assertEquals("letra sete", dao.letterHymn(7));
        assertEquals("texto quatro", dao.letterCorinho(4));
        assertEquals("<b>Ré</b>", dao.letterChord(645));
        // No corinho has id 3, so the lookup gives null; a hymn with that id does not count.
        assertNull(dao.letterCorinho(3));

        // "isto" matches inside "Cristo voltará", so the search matches a substring of the title,
        // not only its start.
        assertEquals("3", dao.searchHymn("isto").get(0).getCap());
        assertNull(dao.searchHymn("Salmo"));
        assertEquals("4", dao.searchCorinho("legr").get(0).getCap());
        assertNull(dao.searchCorinho("Glória"));

        // Only fav == 1 counts: 2 is not a favourite.
        assertNull(dao.listAllFavorite());
        assertFalse(dao.checkFavorite(7));
        assertEquals(1, dao.updateFavorite(3, 1));
        assertTrue(dao.checkFavorite(3));
        assertEquals("3", dao.listAllFavorite().get(0).getCap());
        dao.updateFavorite(3, 0);
        assertFalse(dao.checkFavorite(3));
    }
}
