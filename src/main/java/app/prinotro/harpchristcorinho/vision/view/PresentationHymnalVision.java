/*
 * Hosts the presentation screen: it adds PresentationFragment to the frame, loads a banner ad and
 * plays one internet radio stream. The stream's name and URL are written into Radio's static
 * fields at creation. The player, its task and the intialStage and playPause flags are static, so
 * every instance of the activity shares them. onRadioPlayer toggles playback: a press with no
 * started stream runs a Player task that prepares the stream off the main thread, and later
 * presses pause or resume it. selectRadioPlayer and tellFragments cancel or stop any current
 * stream and reset the flags, before starting again or leaving.
 */
package app.prinotro.harpchristcorinho.vision.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prinotro.harpchristcorinho.R;
import app.prinotro.harpchristcorinho.data.model.Book;
import app.prinotro.harpchristcorinho.data.model.Radio;
import app.prinotro.harpchristcorinho.vision.fragment.PresentationFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.List;

public class PresentationHymnalVision extends AppCompatActivity {


    /**
     * These are set in onCreate and are public static, so they point at the views and manager of
     * the most recently created instance.
     */
    public static LinearLayout linearLayout;
    public static Toolbar toolbar;
    public static PresentationHymnalVision activity;
    public static FragmentManager fragmentManager;
    public static Radio radio;
    public static Book book;

    /**
     * Null before the first play and after a failed prepare; a stopped player is kept until the
     * next Player releases it.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * The last stream-preparing task. While it runs, its player isn't stopped or reset: the task is
     * cancelled instead, so that stream never starts.
     */
    private static Player player;
    /**
     * True until a prepared stream starts, and again after completion or a stop, so the next play
     * press creates a new Player.
     */
    private static boolean intialStage = true;
    private static boolean playPause;
    private FirebaseAnalytics mFirebaseAnalytics;

    AlertDialog.Builder dialog;
    AlertDialog ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation);
        // Each creation replaces the shared reference with this instance.
        activity = this;
        radio = new Radio();
        // Written on every creation, so this station replaces any name and URL stored earlier.
        Radio.radio = "R\u00e1dio Fonte Viva";
        Radio.url = "http://streaming23.hstbr.net:8082/live";
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        linearLayout = findViewById(R.id.linear);
        // The player bar starts hidden; tellFragments hides it again when going back.
        linearLayout.setVisibility(View.GONE);

        fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame, new PresentationFragment(), null);
            fragmentTransaction.commit();
        }
        bannerView();

    }

    private void bannerView() {
        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setRequestAgent("android_studio:ad_template").addTestDevice("339F6E7CCA009EE534B39AB1F2B7BDFF");
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        if (isOffline()) {
            adView.setVisibility(View.GONE);
        }
    }

    public boolean isOffline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns true when there is no usable connection.
        return netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected();
    }

    /**
     * Hides the toolbar and the player bar and puts the play state back to its start. A loading
     * task is cancelled rather than stopping an unprepared player, while a prepared player is
     * stopped and reset so it doesn't keep playing.
     */
    private void tellFragments() {
        toolbar.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
        intialStage = true;
        playPause = false;
        ((ImageButton) findViewById(R.id.btn_play)).setImageResource(R.drawable.ic_play);
        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        if (loading()) {
            player.cancel(false);
        } else if(mediaPlayer !=null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * True while the last Player task hasn't finished, so its player may still be preparing.
     */
    private static boolean loading() {
        return player != null && player.getStatus() != AsyncTask.Status.FINISHED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to all attached fragments, so each fragment checks the request code
        // itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // This runs before super.onBackPressed so the stream is stopped before the activity goes
        // back.
        tellFragments();
        super.onBackPressed();
    }

    public void onRadio(View v) {
        onRadioPlayer();
    }

    /**
     * Restarts playback from the beginning with whatever Radio.url holds now. Any current stream
     * is cancelled or stopped and the flags reset first, so onRadioPlayer always takes the
     * new-task path.
     */
    public void selectRadioPlayer() {

        if(mediaPlayer != null) {
            intialStage = true;
            playPause = false;
            ((ImageButton) findViewById(R.id.btn_play)).setImageResource(R.drawable.ic_play);
            findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
            if (loading()) {
                player.cancel(false);
            } else {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }

        onRadioPlayer();
    }

    /**
     * The label is updated even when offline, before the connection check.
     */
    public void onRadioPlayer() {
        ((TextView) findViewById(R.id.txtRadio)).setText(Radio.radio);

        // The player runs only with a connection.
        if (!isOffline()) {
            if (!playPause) {
                ((ImageButton) findViewById(R.id.btn_play)).setImageResource(R.drawable.ic_pause);
                // A new task runs at first play and after a completion, a stop or a failed
                // prepare; otherwise the paused stream is resumed.
                if (intialStage) {
                    player = new Player();
                    player.execute(Radio.url);
                } else {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                intialStage = true;
                                playPause = false;
                                ((ImageButton) findViewById(R.id.btn_play)).setImageResource(R.drawable.ic_play);
                                findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                        });
                    }
                }
                playPause = true;
            } else {
                ((ImageButton) findViewById(R.id.btn_play)).setImageResource(R.drawable.ic_play);
                // Pausing leaves intialStage false, so the next press resumes this same stream.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playPause = false;
            }
        } else {
            Toast.makeText(this, getString(R.string.no_conecte), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prepares the stream at the given URL off the main thread and swaps the play button with the
     * progress bar while it does.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepare = false;
            try {
                String url = strings[0];
                // The player before, no longer used once this one is made, is released first.
                if (mediaPlayer != null) {
                    // The earlier player is no longer used once this one is made, so it is
                    // released first.
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                Log.e("music", url);
                mediaPlayer.setDataSource(url);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        intialStage = true;
                        playPause = false;
                        ((ImageButton) findViewById(R.id.btn_play)).setImageResource(R.drawable.ic_play);
                        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });

                // prepare() blocks until the stream is ready to play, which is why it runs in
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
            findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.btn_play)).setImageResource(R.drawable.ic_pause);
            // Only a prepared stream is started. One that failed is released, and the button
            // returns to play so that the next press prepares again.
            if (aBoolean) {
                mediaPlayer.start();
                intialStage = false;
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
                playPause = false;
                ((ImageButton) findViewById(R.id.btn_play)).setImageResource(R.drawable.ic_play);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.btn_play).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }
    }
}
