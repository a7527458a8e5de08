/*
 * Drives the lyrics screen through intents built by screen. Before each test it seeds rows for
 * number 12: a hymn, a corinho and chord 652. The cases show how typehymn chooses the source
 * table, the title form and which buttons are visible. They also cover favourite, font size, night
 * colours, share, recorded playback, back, and the storage permission request. Playback tests run
 * AsyncTasks inline and capture each MediaPlayer through helpers shared with the home-screen test.
 */
package app.prinotro.harpchristcorinho.vision.view;

import static app.prinotro.harpchristcorinho.vision.view.PresentationHymnalVisionTest.capturePlayers;
import static app.prinotro.harpchristcorinho.vision.view.PresentationHymnalVisionTest.goOffline;
import static app.prinotro.harpchristcorinho.vision.view.PresentationHymnalVisionTest.icon;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.prinotro.harpchristcorinho.R;
import app.prinotro.harpchristcorinho.data.dao.HymnalDaoTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LetterHymnalVisonTest {

    @Before
    public void rows() {
        // The hymn and the corinho share number 12, so the type alone decides which text appears.
        HymnalDaoTest.exec("insert into hc (id, titulo, texto, fav) values (?, ?, ?, ?)", 12, "Hino doze", "letra doze", 0);
        HymnalDaoTest.exec("insert into corinho (id, corinho, text, fav) values (?, ?, ?, ?)", 12, "Corinho doze", "texto corinho", 0);
        // Stored with HTML bold tags and id 652; opening type 2 with number 12 shows it as "Dó
        // maior", so the screen maps the number to this chord row and renders the markup.
        HymnalDaoTest.exec("insert into Chords (id, objectid, chord) values (?, ?, ?)", 652, "c", "<b>Dó</b> maior");
    }

    static ActivityController<LetterHymnalVison> screen(int type, int number, int fav) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LetterHymnalVison.class)
                .putExtra("hymn", "Título").putExtra("numnerhymn", number)
                .putExtra("typehymn", type).putExtra("fav", fav);
        // setup runs create through resume, so the view tree and any permission request already
        // exist when the controller is returned.
        return Robolectric.buildActivity(LetterHymnalVison.class, intent).setup();
    }

    static LetterHymnalVison open(int type, int number, int fav) {
        return screen(type, number, fav).get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lyricsFollowTheType() {
        // type, title, lyrics, play shown, favourite shown
        Object[][] cases = {
                {0, "Título", "letra doze", View.VISIBLE, View.VISIBLE},
                {5, "12\t\tTítulo", "letra doze", View.VISIBLE, View.VISIBLE},
                {1, "12\t\tTítulo", "texto corinho", View.GONE, View.GONE},
                {2, "Título", "Dó maior", View.VISIBLE, View.GONE},
                {3, "12\t\tTítulo", "", View.VISIBLE, View.VISIBLE},
        };
        // Each case opens a fresh screen for number 12. Types 5, 1 and 3 prefix the number and two
        // tabs to the title, and type 3 shows empty lyrics. Only type 1 hides play, and types 1
        // and 2 hide favourite.
        for (Object[] c : cases) {
            LetterHymnalVison a = open((Integer) c[0], 12, 0);
            assertEquals(c[1], text(a, R.id.txtTitle));
            assertEquals(c[2], text(a, R.id.txtletter));
            assertEquals(c[3], a.findViewById(R.id.imgPlay).getVisibility());
            assertEquals(c[4], a.findViewById(R.id.imgFav).getVisibility());
        }
        // Number 99 has no hymn or chord row, so missing text shows as an empty string instead of
        // failing.
        for (int type : new int[]{0, 2}) assertEquals("", text(open(type, 99, 0), R.id.txtletter));
    }

    @Test
    public void favouriteIsStoredAndShown() {
        LetterHymnalVison a = open(0, 12, 0);
        // icon compares the drawable resource id the button image was created from.
        assertEquals(R.drawable.ic_action_fav_false, icon(a.findViewById(R.id.imgFav)));
        a.findViewById(R.id.imgFav).performClick();
        assertEquals(R.drawable.ic_action_fav_true, icon(a.findViewById(R.id.imgFav)));
        // A newly opened screen shows the flag as true, so the tap wrote to the database and did
        // not just swap the icon.
        assertEquals(R.drawable.ic_action_fav_true, icon(open(0, 12, 0).findViewById(R.id.imgFav)));
        a.findViewById(R.id.imgFav).performClick();
        // A second tap on the first screen clears the flag, and a third screen reads it back as
        // not favourite.
        assertEquals(R.drawable.ic_action_fav_false, icon(open(0, 12, 0).findViewById(R.id.imgFav)));
    }

    @Test
    public void fontSizeStaysWithinItsLimits() {
        LetterHymnalVison a = open(0, 12, 0);
        TextView letter = a.findViewById(R.id.txtletter);
        float size = letter.getTextSize();
        a.findViewById(R.id.imgPlus).performClick();
        // One plus tap multiplies the size by 1.1; for example, 40 px would become 44 px.
        assertEquals(size * 1.1f, letter.getTextSize(), 0.01);
        for (int i = 0; i < 10; i++) a.findViewById(R.id.imgPlus).performClick();
        // Together the two checks mean growth stops at the last size below MAX_FONT_SIZE: one more
        // step of 1.1 would reach or pass the limit.
        assertTrue(letter.getTextSize() < LetterHymnalVison.MAX_FONT_SIZE);
        assertTrue(letter.getTextSize() * 1.1f >= LetterHymnalVison.MAX_FONT_SIZE);
        size = letter.getTextSize();
        a.findViewById(R.id.imgmenor).performClick();
        // Minus scales by 0.95 and, after thirty taps, settles at the last size above
        // MIN_FONT_SIZE.
        assertEquals(size * 0.95f, letter.getTextSize(), 0.01);
        for (int i = 0; i < 30; i++) a.findViewById(R.id.imgmenor).performClick();
        assertTrue(letter.getTextSize() > LetterHymnalVison.MIN_FONT_SIZE);
        assertTrue(letter.getTextSize() * 0.95f <= LetterHymnalVison.MIN_FONT_SIZE);
    }

    @Test
    public void lightTogglesNightColours() {
        LetterHymnalVison a = open(0, 12, 0);
        View light = a.findViewById(R.id.imgLight);
        TextView letter = a.findViewById(R.id.txtletter);
        // Each row is the state after one more tap. The first tap gives ic_night with colours
        // branco and backblackline. The second restores ic_action_light with preto and backcline.
        int[][] expected = {
                {R.drawable.ic_night, R.color.branco, R.color.backblackline},
                {R.drawable.ic_action_light, R.color.preto, R.color.backcline},
        };
        for (int[] e : expected) {
            light.performClick();
            assertEquals(e[0], icon(light));
            assertEquals(a.getColor(e[1]), letter.getCurrentTextColor());
            // Reading the background as a ColorDrawable requires the screen to set a plain colour
            // on R.id.linear.
            assertEquals(a.getColor(e[2]), ((ColorDrawable) a.findViewById(R.id.linear).getBackground()).getColor());
        }
    }

    @Test
    public void shareHandsTitleAndLyricsToTheChooser() {
        LetterHymnalVison a = open(0, 12, 0);
        a.findViewById(R.id.imgshared).performClick();
        // The share tap starts a chooser intent; the ACTION_SEND intent that carries the text is
        // nested in its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(a.getString(R.string.txtshared), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text is the title, a blank line, the lyrics and a trailing blank line.
        assertEquals("Título\n\nletra doze\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recordingPlaysPausesResetsAndStops() {
        // player[0] is overwritten each time the app creates a MediaPlayer, so after playback
        // restarts it points at the new player.
        MediaPlayer[] player = capturePlayers();
        String url = "http://audio.example/hymnal/hymn_mp3/hino12.mp3";
        // Gives the hino12 source a 60000 ms duration and no preparation delay, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<LetterHymnalVison> screen = screen(0, 12, 0);
        LetterHymnalVison a = screen.get();
        View play = a.findViewById(R.id.imgPlay);

        play.performClick();
        // The progress view shows right after the tap; the player is only checked once the main
        // looper idles and the loading result is delivered.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        assertEquals(R.drawable.ic_pause_menu, icon(play));
        play.performClick();
        assertFalse(player[0].isPlaying());
        assertEquals(R.drawable.ic_play_menu, icon(play));
        play.performClick();
        assertTrue(player[0].isPlaying());

        // Completion resets the icon to play. The next tap then creates a new player instead of
        // restarting the finished one, which the check on first below confirms.
        shadowOf(player[0]).invokeCompletionListener();
        assertEquals(R.drawable.ic_play_menu, icon(play));
        MediaPlayer first = player[0];
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0] != first && player[0].isPlaying());

        // Back stops the player and finishes the screen; destroying the activity then releases the
        // player, so the shadow reaches END.
        a.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player[0]).getState());
        assertTrue(a.isFinishing());
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

        // With no active network, tapping play shows only the no_conecte toast.
        goOffline();
        open(0, 12, 0).findViewById(R.id.imgPlay).performClick();
        assertEquals(a.getString(R.string.no_conecte), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingThatFailsOrIsLeftWhileLoadingNeverStarts() {
        MediaPlayer[] player = capturePlayers();
        // The hino13 source throws IOException on load. ASSERT then turns any call made on the
        // player in an invalid state into a failure, and the icon must stay on play.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://audio.example/hymnal/hymn_mp3/hino13.mp3"), new IOException("unreachable"));
        LetterHymnalVison a = open(0, 13, 0);
        a.findViewById(R.id.imgPlay).performClick();
        shadowOf(player[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_play_menu, icon(a.findViewById(R.id.imgPlay)));

        String url = "http://audio.example/hymnal/hymn_mp3/hino12.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        a = open(0, 12, 0);
        a.findViewById(R.id.imgPlay).performClick();
        shadowOf(player[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Back is pressed before the looper idles, so loading is still pending. Once it completes,
        // the player must be released to END rather than started.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void backFinishesAndAnswersAFavouriteCaller() {
        // With fav 1, back finishes with RESULT_OK and resposta 1. With fav 0, no result is set,
        // so the code stays RESULT_CANCELED.
        LetterHymnalVison a = open(0, 12, 1);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("resposta", 0));

        a = open(0, 12, 0);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void storagePermissionIsAskedWhenNotGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        LetterHymnalVison a = open(0, 12, 0);
        // Opening without the permissions asks for both storage permissions in one request.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);
        // Feeding back a denial for that request code shows the persmission toast.
        a.onRequestPermissionsResult(asked.requestCode, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.persmission), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Once both are granted, opening the screen requests nothing.
        assertEquals(null, shadowOf(open(0, 12, 0)).getLastRequestedPermission());
    }
}
