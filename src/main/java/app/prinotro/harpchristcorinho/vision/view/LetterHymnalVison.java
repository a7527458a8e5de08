/*
 * Shows one hymn's lyrics, read from the local database using the number and type passed in the
 * launching intent. It also lets the user stream the hymn's audio, toggle a favorite flag, resize
 * the text, switch to a dark reading mode and share the text. Playback goes through the inner
 * Player task, which builds and prepares the activity's single MediaPlayer off the main thread.
 * The click handler, the completion listeners, onBackPressed and onDestroy all act on that same
 * player along with the intialStage and playPause flags. intialStage stays true until a prepared
 * player starts, so a play press at that point starts a new download, while later presses only
 * pause or resume. Leaving the screen cancels a loading task or stops the player, then shows the
 * interstitial ad if it has loaded, and finishes.
 */
package app.prinotro.harpchristcorinho.vision.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.prinotro.harpchristcorinho.R;
import app.prinotro.harpchristcorinho.controller.provider.SharedAction;
import app.prinotro.harpchristcorinho.data.dao.HymnalDao;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Objects;

public class LetterHymnalVison extends AppCompatActivity {

    public static final String URL_AVALIACE = "https://play.google.com/store/apps/details?id=";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are asked for in one request under REQUEST_EXTERNAL_STORAGE, the
     * code that onRequestPermissionsResult matches.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * These limits are in pixels: textMaior and textMenor compare them with
     * TextView.getTextSize(), which returns pixels, and set the new size with COMPLEX_UNIT_PX.
     */
    static final int MAX_FONT_SIZE = 60;
    static final int MIN_FONT_SIZE = 25;

    /**
     * Holds 1 when the intent carries extra "fav" = 1; displayAd then hands it back as result
     * extra "resposta" with RESULT_OK.
     */
    private int favActivity;
    /**
     * Player creates this on a background thread; it is then started, paused and stopped from the
     * UI thread. It is null before the first play and after a failed prepare.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The last download-and-prepare task. While it runs, leaving the screen cancels it instead of
     * stopping a player that isn't prepared.
     */
    private Player player;
    /**
     * Holds only the hymn number as text. Player joins it to its base path, and type 3 shows it in
     * front of the title.
     */
    private String file_url;
    private String hymn;

    private int numberHymn;
    private int typeHymn;
    /**
     * Mirrors the stored favorite flag as 1 or 0; checkFavorite sets it and updateFavorite flips
     * it.
     */
    private int fav = 0;

    /**
     * True while no prepared player can be resumed: at start, after a hymn completes, and after a
     * failed prepare, so the next play press starts a new Player.
     */
    private boolean intialStage = true;
    /**
     * True from a play press until a pause, a completion or a failed prepare, so it tells onButton
     * whether the press means play or pause.
     */
    private boolean playPause;
    /**
     * Set to 0 for the light colours and 1 for the dark ones; the imgLight case toggles it.
     */
    private int light = 0;
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letterl_vison);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        hymn = getIntent().getStringExtra("hymn");
        // Missing extras fall back to hymn number 1, type 0 and fav 0.
        numberHymn = getIntent().getIntExtra("numnerhymn", 1);
        typeHymn = getIntent().getIntExtra("typehymn", 0);
        favActivity = getIntent().getIntExtra("fav", 0);
        // This must come after numberHymn is read, because format_mp3 builds the string from it.
        file_url = format_mp3();

        // Type 1 hides the audio and favorite buttons and puts the number before the name. Types 3
        // and 5 also put the number first (type 3 through file_url). Every other type shows the
        // name alone.
        if (typeHymn == 1) {
            findViewById(R.id.imgPlay).setVisibility(View.GONE);
            findViewById(R.id.imgFav).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtTitle)).setText(numberHymn + "\t\t" + hymn);
        } else if (typeHymn == 3) {
            ((TextView) findViewById(R.id.txtTitle)).setText(file_url + "\t\t" + hymn);
        } else if (typeHymn == 5) {
            ((TextView) findViewById(R.id.txtTitle)).setText(numberHymn + "\t\t" + hymn);
        } else {
            ((TextView) findViewById(R.id.txtTitle)).setText(hymn);
        }

        // Only type 2 text is rendered as HTML, and that type also hides the favorite button.
        if (typeHymn == 2) {
            findViewById(R.id.imgFav).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtletter)).setText(
                    Html.fromHtml(popularLetter())
            );
        } else {
            ((TextView) findViewById(R.id.txtletter)).setText(
                    popularLetter()
            );
        }

        bannerView();
        initAd();
        // Sets the favorite icon and fav from the database, even for types whose favorite button
        // is hidden.
        checkFavorite();

        // On API 22 and above, this asks for storage access when write permission isn't granted
        // yet.
        if (isDownloadManagerAvailable(this)) {
            permissionSdCard();
        }
    }

    private String format_mp3() {
        return String.valueOf(numberHymn);
    }

    /**
     * Types 0 and 5 read the same table. Type 2 offsets the number by 640, so 5 looks up row 645,
     * and gives an empty string when that row is absent, as Html.fromHtml can't take null.
     * Any other type, or any exception, gives an empty string. The DAO is always closed.
     */
    private String popularLetter() {
        Log.e("letter", String.valueOf(typeHymn));
        HymnalDao dao = new HymnalDao(this);
        try {
            // openDB is inside the try, so a failure to open also returns an empty string, and
            // close still runs.
            dao.openDB();
            if (typeHymn == 0 || typeHymn == 5) {
                return dao.letterHymn(numberHymn);
            } else if (typeHymn == 1) {
                return dao.letterCorinho(numberHymn);
            } else if (typeHymn == 2) {
                return Objects.toString(dao.letterChord(numberHymn + 640), "");
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        } finally {
            dao.close();
        }
    }

    private void bannerView() {
        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setRequestAgent("android_studio:ad_template").addTestDevice("339F6E7CCA009EE534B39AB1F2B7BDFF");
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        // The banner is hidden only while offline.
        if (isOffline()) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * The ad is loaded at creation so it has time to arrive before the user leaves; displayAd
     * shows it only once isLoaded() is true.
     */
    private void initAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true when there is no active network, or when it is unavailable or not connected.
     */
    public boolean isOffline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected();
    }

    /**
     * One click handler serves several buttons and dispatches on the view id; an id with no case
     * does nothing.
     */
    public void onButton(View v) {

        switch (v.getId()) {
            case R.id.imgPlay:
                // Playback never starts without a connection.
                if (isOffline()) {
                    Toast.makeText(this, getString(R.string.no_conecte), Toast.LENGTH_LONG).show();
                } else {
                    // A press while not playing shows the pause icon, then either starts a new
                    // download or resumes the paused player.
                    if (!playPause) {
                        ((ImageButton) findViewById(R.id.imgPlay)).setImageResource(R.drawable.ic_pause_menu);
                        // onPreExecute hides the play button while the task loads, so no second
                        // press can reach this branch until the task has finished.
                        if (intialStage) {
                            player = new Player();
                            player.execute(file_url);
                        } else {
                            // Resuming reuses the prepared player; isPlaying keeps an already
                            // running player from being started again.
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // reset() returns the player to idle, so it can't be
                                        // resumed; setting intialStage forces the next press
                                        // through a new Player.
                                        intialStage = true;
                                        playPause = false;
                                        ((ImageButton) findViewById(R.id.imgPlay)).setImageResource(R.drawable.ic_play_menu);
                                        findViewById(R.id.imgPlay).setVisibility(View.VISIBLE);
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                    }
                                });
                            }
                        }
                        // Set before a new task finishes, so if the prepare fails, onPostExecute
                        // clears it again.
                        playPause = true;
                    } else {
                        ((ImageButton) findViewById(R.id.imgPlay)).setImageResource(R.drawable.ic_play_menu);
                        // Pausing leaves intialStage false, so the next press takes the resume
                        // path with this same player.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        playPause = false;
                    }
                }
                break;
            case R.id.imgFav:
                updateFavorite();
                break;
            case R.id.imgPlus:
                textMaior();
                break;
            case R.id.imgmenor:
                textMenor();
                break;
            case R.id.imgLight:
                // The icon, the lyric colour and the background always change together, keyed on
                // light.
                if (light == 1) {
                    ((ImageButton) findViewById(R.id.imgLight)).setImageResource(R.drawable.ic_action_light);
                    light = 0;
                    ((TextView) findViewById(R.id.txtletter)).setTextColor(getResources().getColor(R.color.preto));
                    findViewById(R.id.linear).setBackgroundResource(R.color.backcline);
                } else {
                    ((ImageButton) findViewById(R.id.imgLight)).setImageResource(R.drawable.ic_night);
                    light = 1;
                    ((TextView) findViewById(R.id.txtletter)).setTextColor(getResources().getColor(R.color.branco));
                    findViewById(R.id.linear).setBackgroundResource(R.color.backblackline);
                }
                break;
            case R.id.imgshared:
                sharedWhatsapp();
                break;
        }
    }

    /**
     * Flips fav, writes it for this hymn number, then re-reads it through checkFavorite, so the
     * icon and fav show what the database holds. For example, fav 0 writes 1. If the write throws,
     * the re-read restores the old icon.
     */
    private void updateFavorite() {
        if (fav == 1) {
            fav = 0;
        } else {
            fav = 1;
        }

        HymnalDao dao = new HymnalDao(this);
        // openDB sits outside the try, so an exception from it reaches the caller, and the flipped
        // fav is not re-read.
        dao.openDB();
        try {
            dao.updateFavorite(numberHymn, fav);
        } catch (Exception e) {

        } finally {
            dao.close();
        }
        checkFavorite();
    }

    /**
     * Any database error leaves both the icon and fav as they were.
     */
    private void checkFavorite() {
        HymnalDao dao = new HymnalDao(this);
        try {
            dao.openDB();
            if (dao.checkFavorite(numberHymn)) {
                ((ImageButton) findViewById(R.id.imgFav)).setImageResource(R.drawable.ic_action_fav_true);
                fav = 1;
            } else {
                ((ImageButton) findViewById(R.id.imgFav)).setImageResource(R.drawable.ic_action_fav_false);
                fav = 0;
            }
        } catch (Exception e) {

        } finally {
            dao.close();
        }
    }

    public static boolean isDownloadManagerAvailable(Context context) {
        // True on API 22 (Lollipop MR1) and above; only the platform level decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.persmission), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.persmission), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Requests both storage permissions when either is missing. Runtime requests exist only from
     * API 23, so on API 22 nothing is asked.
     */
    private void permissionSdCard() {

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Check write and read permissions
            int permission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionRead = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }
            }


        }
    }

    /**
     * Downloads and prepares the hymn audio off the main thread, taking the hymn number as its
     * only argument. onPreExecute swaps the play button for the progress bar; onPostExecute swaps
     * them back and then starts the player or discards it.
     */
    class Player extends AsyncTask<String, Void, Boolean> {

        String pathUrlMP3 = "http://audio.example/hymnal/hymn_mp3/hino";

        @Override
        protected Boolean doInBackground(String... strings) {

            Boolean prepare = false;

            try {
                // For example, hymn 12 gives the base path followed by "12.mp3".
                String url = pathUrlMP3 + strings[0] + ".mp3";
                Log.e("mp3", url);
                // Assigns the activity's field, so the button handlers and onDestroy act on this
                // same player. The one before it, reset when it completed, is released first.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);

                // Set before prepare, so a hymn that plays to its end returns the screen to its
                // first-play state.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        intialStage = true;
                        playPause = false;
                        ((ImageButton) findViewById(R.id.imgPlay)).setImageResource(R.drawable.ic_play_menu);
                        findViewById(R.id.imgPlay).setVisibility(View.VISIBLE);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });

                // prepare() blocks until the remote file is ready, which is why it runs in
                // doInBackground.
                mediaPlayer.prepare();
                prepare = true;
            } catch (IllegalArgumentException e) {
                prepare = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepare = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepare = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepare = false;
                e.printStackTrace();
            }
            return prepare;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.imgPlay).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.imgPlay)).setImageResource(R.drawable.ic_pause_menu);
            // Only a prepared player is started. One that failed is released, and the button
            // returns to play so that the next press downloads and prepares again.
            if (aBoolean) {
                mediaPlayer.start();
                intialStage = false;
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
                playPause = false;
                ((ImageButton) findViewById(R.id.imgPlay)).setImageResource(R.drawable.ic_play_menu);
            }
        }

        /**
         * The screen was left while the file loaded, so its player is released unstarted.
         */
        @Override
        protected void onCancelled() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.imgPlay).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * True while the last Player task hasn't finished, so its player may still be preparing.
     */
    private boolean loading() {
        // A task cancelled before it ran still counts as not finished here; cancel() on it again
        // has no further effect.
        return player != null && player.getStatus() != AsyncTask.Status.FINISHED;
    }

    @Override
    protected void onDestroy() {
        // mediaPlayer stays null until the first play, hence the check. A player still loading is
        // left to its cancelled task, which releases it.
        if (loading()) {
            player.cancel(false);
        } else if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", while 12 gives "12".
     */
    private String stringTo(int decimal) {
        if (decimal > 9) {
            return String.valueOf(decimal);
        } else {
            return "0" + decimal;
        }
    }

    @Override
    public void onBackPressed() {
        // A player still loading isn't stopped: its task is cancelled, so it never starts.
        if (loading()) {
            player.cancel(false);
        } else if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        displayAd();
    }

    /**
     * The result is set only for launches with fav = 1; the activity finishes in both branches,
     * after showing the interstitial if it has loaded.
     */
    private void displayAd() {
        if (favActivity == 1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("resposta", favActivity);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            finish();
        } else {
            finish();
        }
    }

    private void sharedWhatsapp() {
        String text = sharedText();
        SharedAction shared = new SharedAction(this);
        shared.shared(text);
    }

    /**
     * Uses the title and lyrics as shown on screen, so type 2 HTML arrives already rendered as
     * plain text.
     */
    private String sharedText() {
        return ((TextView) findViewById(R.id.txtTitle)).getText().toString() + "\n\n" + ((TextView) findViewById(R.id.txtletter)).getText().toString() + "\n\n";
    }

    /**
     * Sends the text as plain-text ACTION_SEND through the system chooser.
     */
    public void setShared(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.txtshared)));
    }

    private void textMaior() {
        float plus = ((TextView) findViewById(R.id.txtletter)).getTextSize() * 1.1f;
        // The condition reduces to plus < MAX_FONT_SIZE. For example, 50 px grows to 55, but 56 px
        // would become 61.6, so the size stays as it is.
        if ((plus < MAX_FONT_SIZE && plus > MIN_FONT_SIZE) || plus <= MIN_FONT_SIZE) {
            ((TextView) findViewById(R.id.txtletter)).setTextSize(TypedValue.COMPLEX_UNIT_PX, plus);
        }
    }

    private void textMenor() {
        // Shrinks the lyrics by 5%, unless the result reaches the minimum size
        float minus = ((TextView) findViewById(R.id.txtletter)).getTextSize() * 0.95f;
        // The condition reduces to minus > MIN_FONT_SIZE. For example, 30 px shrinks to 28.5, but
        // 26 px would become 24.7, so the size stays as it is.
        if ((minus < MAX_FONT_SIZE && minus > MIN_FONT_SIZE) || minus >= MAX_FONT_SIZE) {
            ((TextView) findViewById(R.id.txtletter)).setTextSize(TypedValue.COMPLEX_UNIT_PX, minus);
        }
    }
}
