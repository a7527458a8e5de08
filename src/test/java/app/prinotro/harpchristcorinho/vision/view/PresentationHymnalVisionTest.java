/*
 * Tests the home activity. Start-up shows an empty title and the home fragment, and shows the ad
 * banner only while a network is active. The hymn list is built from table hc and tapping a row
 * sends the hymn's intent. On first run the bundled database is copied. The tests also cover the
 * radio player bar and the forwarding of activity results to fragments. The helpers goOffline,
 * icon and capturePlayers are reused by the lyrics-screen test.
 */
package app.prinotro.harpchristcorinho.vision.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prinotro.harpchristcorinho.R;
import app.prinotro.harpchristcorinho.data.dao.HymnalDao;
import app.prinotro.harpchristcorinho.data.dao.HymnalDaoTest;
import app.prinotro.harpchristcorinho.data.model.Radio;
import app.prinotro.harpchristcorinho.vision.fragment.PresentationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PresentationHymnalVisionTest {

    static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network is how both screens are made to see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static int icon(View button) {
        // Returns the drawable resource id the button image was created from, so icons can be
        // compared as R.drawable ids.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    /** Runs AsyncTasks on the calling thread and hands back each MediaPlayer the app creates. */
    static MediaPlayer[] capturePlayers() {
        // The inline executor runs each AsyncTask's background work on the calling thread; the
        // tests then idle the main looper before checking the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A one-element array lets the listener lambda overwrite the slot, which always holds the
        // latest player created.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        return player;
    }

    @Test
    public void startShowsHomeAndBannerOnlyWhileConnected() {
        PresentationHymnalVision home = Robolectric.setupActivity(PresentationHymnalVision.class);
        assertEquals("", home.getSupportActionBar().getTitle().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PresentationFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        // R.id.linear is the player bar; it stays gone until the radio entry is tapped.
        assertEquals(View.GONE, home.findViewById(R.id.linear).getVisibility());

        goOffline();
        home = Robolectric.setupActivity(PresentationHymnalVision.class);
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void hymnListOpensTheTappedHymn() {
        ListView list = Robolectric.setupActivity(PresentationHymnalVision.class).findViewById(R.id.listHymn);
        // Table hc starts empty here, so the list has no rows until rows are inserted.
        assertEquals(0, list.getCount());

        HymnalDaoTest.exec("insert into hc (id, titulo, texto, fav) values (?, ?, ?, ?), (?, ?, ?, ?)",
                2, "Chuvas de graça", "letra dois", 0, 5, "Saudosa lembrança", "letra cinco", 0);
        PresentationHymnalVision home = Robolectric.setupActivity(PresentationHymnalVision.class);
        list = home.findViewById(R.id.listHymn);
        assertEquals(2, list.getCount());
        // A row reads cap, two tabs, then title, so "5\t\tSaudosa lembrança" is hymn 5.
        assertEquals("5\t\tSaudosa lembrança", list.getItemAtPosition(1));

        // Tapping position 1 sends hymn 5's title, number 5 as an int and type 0; the lyrics
        // screen built from that intent then shows "letra cinco".
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(LetterHymnalVison.class.getName(), open.getComponent().getClassName());
        assertEquals("Saudosa lembrança", open.getStringExtra("hymn"));
        assertEquals(5, open.getIntExtra("numnerhymn", -1));
        assertEquals(0, open.getIntExtra("typehymn", -1));
        LetterHymnalVison letter = Robolectric.buildActivity(LetterHymnalVison.class, open).setup().get();
        assertEquals("letra cinco", ((TextView) letter.findViewById(R.id.txtletter)).getText().toString());
    }

    @Test
    public void firstRunCopiesTheBundledDatabase() throws Exception {
        // Deleting the file makes dbExists false, so starting the home must copy asset hymnal.jpg
        // byte for byte into this folder.
        File dir = new File("/data/data/app.prinotro.harpchristcorinho/databases");
        File db = new File(dir, "hymnal.jpg");
        dir.mkdirs();
        db.delete();
        // The finally block removes the copy and its folders so later tests go back to the usual
        // database.
        try {
            Robolectric.setupActivity(PresentationHymnalVision.class);
            try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("hymnal.jpg")) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(db.toPath()));
            }
            SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            HymnalDao dao = new HymnalDao(RuntimeEnvironment.getApplication());
            dao.openDB();
            for (String table : new String[]{"hc", "corinho", "Chords"}) {
                // The CREATE statements of the three tables must match between the copy and the
                // database the DAO opens.
                assertEquals(schema(dao.dbhymnal, table), schema(copy, table));
            }
            assertEquals(1, copy.getVersion());
            copy.close();
            assertTrue(dao.dbExists());
            dao.close();
        } finally {
            db.delete();
            dir.delete();
            dir.getParentFile().delete();
        }
    }

    private static String schema(SQLiteDatabase db, String table) {
        // sqlite_master holds each table's CREATE statement; the method returns null when the
        // table is absent.
        try (Cursor c = db.rawQuery("select sql from sqlite_master where name = ?", new String[]{table})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void radioPlaysPausesAndStopsOnBack() {
        MediaPlayer[] player = capturePlayers();
        PresentationHymnalVision home = Robolectric.setupActivity(PresentationHymnalVision.class);
        // Registered after the home starts but before the tap, since the radio source is only set
        // when the entry is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Radio.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View entry = home.findViewById(R.id.txtRadioEntry);
        assertEquals(Radio.radio, ((TextView) entry).getText().toString());
        View play = home.findViewById(R.id.btn_play);

        entry.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear).getVisibility());
        assertEquals(Radio.radio, ((TextView) home.findViewById(R.id.txtRadio)).getText().toString());
        // While loading, progress is visible and the play button is gone; after the looper idles,
        // progress hides and the button shows pause.
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(Radio.url), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
        assertEquals(R.drawable.ic_pause, icon(play));

        play.performClick();
        assertFalse(player[0].isPlaying());
        assertEquals(R.drawable.ic_play, icon(play));
        play.performClick();
        assertTrue(player[0].isPlaying());

        // Back hides the toolbar and the player bar, returns the player to IDLE, and finishes the
        // home.
        home.onBackPressed();
        assertEquals(View.GONE, PresentationHymnalVision.toolbar.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linear).getVisibility());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player[0]).getState());
        assertTrue(home.isFinishing());

        goOffline();
        home = Robolectric.setupActivity(PresentationHymnalVision.class);
        home.findViewById(R.id.txtRadioEntry).performClick();
        assertEquals(home.getString(R.string.no_conecte), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radioThatFailsOrIsLeftWhileLoadingNeverStarts() {
        MediaPlayer[] player = capturePlayers();
        PresentationHymnalVision home = Robolectric.setupActivity(PresentationHymnalVision.class);
        View entry = home.findViewById(R.id.txtRadioEntry);
        String live = Radio.url;
        // Radio.url is static, so the test points it at a failing address and restores it
        // afterwards for the next case.
        Radio.url = "http://radio.example/down";
        ShadowMediaPlayer.addException(DataSource.toDataSource(Radio.url), new IOException("unreachable"));
        entry.performClick();
        shadowOf(player[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_play, icon(home.findViewById(R.id.btn_play)));

        Radio.url = live;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(60000, 0));
        entry.performClick();
        shadowOf(player[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Back is pressed while the live stream is still loading; after idling, the player must
        // not be playing and the icon stays on play.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player[0].isPlaying());
        assertEquals(R.drawable.ic_play, icon(home.findViewById(R.id.btn_play)));
    }

    @Test
    public void resultsReachTheFragments() {
        PresentationHymnalVision home = Robolectric.setupActivity(PresentationHymnalVision.class);
        ResultFragment fragment = new ResultFragment();
        // Adds a fragment without a view, then calls onActivityResult on the activity directly;
        // the fragment must receive the same intent, so the activity passes results on to its
        // fragments.
        home.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        Intent data = new Intent().putExtra("resposta", 1);
        home.onActivityResult(7, android.app.Activity.RESULT_OK, data);
        assertEquals(data, fragment.data);
    }

    public static class ResultFragment extends Fragment {
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.data = data;
        }
    }
}
