/*
 * Plays a stream in an in-layout frame, beside a horizontal list of entries fetched as JSON in the
 * background, and loads banner and interstitial ads. onCreate loads the ads, reads the
 * "TASK1"/"TASK2" extras and saved state, and shows a progress dialog. It then starts
 * ChancheLagaUserTask, whose onPostExecute closes that dialog and binds the list. Two buttons open
 * BigFull with the same extras, or replace this screen with ChancheLagaTu. onResume builds the
 * media source once and a new player each time; onPause keeps the position and releases the
 * player. Entering full screen moves playerView into a dialog and asks for a rating, and leaving
 * it puts playerView back in the frame and shows the interstitial.
 */
package com.welvevan.livetvindonesia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welvevan.livetvindonesia.data.ServiceHandler;
import com.welvevan.livetvindonesia.data.UserListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChancheLaga extends AppCompatActivity {

    /**
     * Dismissed by the list task's onPostExecute, not by initPlayer, so it stays up until the
     * fetch ends.
     */
    SweetAlertDialog waitDialog;

    private PlayerView playerView;

    private MediaSource mediaSource;

    /**
     * -1 means no kept position. onPause sets the current window index, and initPlayer seeks only
     * when it is not -1.
     */
    private int resumeWindow = -1;
    /**
     * Milliseconds into resumeWindow, stored as at least 0.
     */
    private long resumePosition;

    private Dialog fullscreenDialog;
    private FrameLayout fullscreenButton;
    private ImageView fullscreenIcon;

    /**
     * Keys shared by onSaveInstanceState and the restore in onCreate.
     */
    private final String resumeWindowKey = "resumeWindow";
    private final String resumePositionKey = "resumePosition";
    private final String fullscreenKey = "playerFullscreen";

    /**
     * Restored from the bundle so onResume can move playerView back into the dialog.
     */
    private boolean isFullscreen = false;

    /**
     * Taken from the "TASK2" extra. It is parsed into mediaSource on the first onResume and also
     * forwarded to BigFull.
     */
    String url;
    String title;

    /**
     * One per instance, so a fetch left running by an earlier instance fills only that one's.
     * onCreate replaces it with a new empty list and the background task fills it.
     */
    ArrayList<HashMap<String, String>> userList;
    /**
     * Static, so every instance and running task shares them. doInBackground uses them only to
     * hold the current entry's values before copying them into a new map.
     */
    private static String userName, userUsername;
    RecyclerView recyclerView;
    UserListAdapter adapter;
    /**
     * Non-null while a fetch runs, and reset to null by onPostExecute. A new instance starts with
     * it null, so onCreate always starts one fetch.
     */
    ChancheLagaUserTask loadTask;

    private AdView adView;
    /**
     * Loaded in onCreate and shown on every back press and every exit from full screen. After a
     * close, the listener set in exitFullscreen requests the next one.
     */
    private InterstitialAd interstitial;

    private void createFullscreenDialog() {

        // With the dialog up, the back key comes here, not to the activity. While isFullscreen,
        // exitFullscreen restores the player first, then the dialog's own handling cancels it.
        fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

            public void onBackPressed() {
                if (isFullscreen)
                    exitFullscreen();

                super.onBackPressed();
            }
        };
    }

    /**
     * The detach is needed because addContentView on a view that still has a parent throws.
     * showRatingDialog runs after the full-screen dialog is shown, so the prompt appears on each
     * entry.
     */
    private void enterFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        isFullscreen = true;
        fullscreenDialog.show();
        showRatingDialog();
    }

    /**
     * playerView must leave the dialog before it can be added to main_media_frame. The
     * interstitial is shown and the icon set back to expand, while the activity keeps running.
     */
    private void exitFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        isFullscreen = false;
        interstitial.show();
        // Replaces any earlier listener each time full screen is left; its onAdClosed callback asks
        // for a new interstitial through loadInterstitial.
        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        fullscreenDialog.dismiss();
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
    }

    /**
     * Needs playerView already set, since both views are found inside its controller. A click
     * toggles on isFullscreen.
     */
    private void bindControls() {
        PlayerControlView playbackControlView = (PlayerControlView) playerView.findViewById(R.id.exo_controller);
        fullscreenIcon = (ImageView) playbackControlView.findViewById(R.id.exo_fullscreen_icon);
        fullscreenButton = (FrameLayout) playbackControlView.findViewById(R.id.exo_fullscreen_button);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (!isFullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
    }

    /**
     * Unlike BigFull, this neither enters full screen nor dismisses the wait dialog, so the player
     * stays in the frame unless a restored isFullscreen moves it in onResume.
     */
    private void initPlayer() {
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        // Adaptive selection using the shared bandwidth meter picks among the HLS variants as
        // throughput changes.
        playerView.setPlayer(player);

        // resumeWindow stays -1 until onPause keeps a position, so a fresh player starts at the
        // stream's default position, the live edge of a live stream.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition)
            playerView.getPlayer().seekTo(resumeWindow, resumePosition);
        // resetPosition false, so that playback starts where seekTo put it.
        player.prepare(mediaSource, false, false);
        // Playback begins on its own once enough is buffered.
        playerView.getPlayer().setPlayWhenReady(true);
    }

    /**
     * Two-button prompt. "Ya" opens the store page for this app's package name through a view
     * intent, and the other button only closes the prompt.
     */
    private void showRatingDialog () {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ChancheLaga.this);
        builderSingle.setTitle("Rating App");
        builderSingle.setIcon(R.mipmap.ic_launcher);
        builderSingle.setMessage("Support kami agar tetap ada?");

        builderSingle.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            }
        });

        builderSingle.setNegativeButton("Tidak Sekarang", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builderSingle.create().show();
    }

    /**
     * Called from the onAdClosed listener that exitFullscreen sets. The guard keeps a second
     * request from starting while one is in flight or an ad is ready.
     */
    private void loadInterstitial() {
        // Request a new ad if one isn't already loaded.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Only reached when the full-screen dialog is not showing, because the dialog takes the back
     * key while it is up.
     */
    @Override
    public void onBackPressed() {
        // interstitial.show() is called before super, which finishes the activity.
        interstitial.show();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.chanchelaga);

        // Initialises the ads SDK with the id from a string resource before the banner and
        // interstitial requests below.
        MobileAds.initialize(this, getString(R.string.ads_SDK));
        // Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(R.id.ad_view);

        // Create an ad.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ads_ID));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        adView.loadAd(adRequest);
        // One AdRequest object serves both the banner and the interstitial load.
        interstitial.loadAd(adRequest);

        Intent i = getIntent();
        title = i.getStringExtra("TASK1");
        url = i.getStringExtra("TASK2");

        // Only a recreated instance has a bundle, so a first launch starts the stream at its
        // default position.
        if (savedInstanceState != null) {
            resumeWindow = savedInstanceState.getInt(resumeWindowKey);
            resumePosition = savedInstanceState.getLong(resumePositionKey);
            isFullscreen = savedInstanceState.getBoolean(fullscreenKey);
        }

        // ----------- For Loading Dialog -------------------------------------------------

        waitDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        waitDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        waitDialog.setTitleText("Please Wait...");
        // Cancelable, so back can close it before the fetch ends.
        waitDialog.setCancelable(true);
        waitDialog.show();

        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        // Horizontal, not reversed, so entries scroll sideways in list order.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Created before the task starts, because doInBackground appends straight into this list.
        userList = new ArrayList<HashMap<String, String>>();

        if(loadTask == null){
            loadTask = new ChancheLagaUserTask();
            loadTask.execute();
        }

        //--------- Buttons -------------------------------------------------
        Button btnBigFull = (Button) findViewById(R.id.button2);

        // Passes the same title and url so BigFull plays the same stream. This screen stays on the
        // back stack beneath it.
        btnBigFull.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){
                Intent i = new Intent(ChancheLaga.this, BigFull.class);
                i.putExtra("TASK1", title);
                i.putExtra("TASK2", url);
                startActivity(i);
            }
        });

        Button btnTu = (Button) findViewById(R.id.button3);

        // finish after startActivity takes this screen off the back stack, so back from
        // ChancheLagaTu does not return here.
        btnTu.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){
                Intent i = new Intent(ChancheLaga.this, ChancheLagaTu.class);
                startActivity(i);
                finish();
            }
        });

        //---------------------------------------------------------------------------
        ((TextView) findViewById(R.id.myTitle)).setText(title);
    }

    // Release ExoPlayer
    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null && playerView.getPlayer() != null) {
            resumeWindow = playerView.getPlayer().getCurrentWindowIndex();
            // The window and position are read before release. Math.max keeps the stored position
            // at 0 or more.
            resumePosition = Math.max(0, playerView.getPlayer().getCurrentPosition());
            playerView.getPlayer().release();
        }

        // isFullscreen is left as it was, so onResume shows the dialog again.
        if (fullscreenDialog != null)
            fullscreenDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null only on this instance's first onResume, so the dialog, controls and media source
        // are built once and reused by each later initPlayer.
        if (playerView == null) {
            playerView = (PlayerView) findViewById(R.id.exoplayer);

            createFullscreenDialog();
            bindControls();

            String userAgent = Util.getUserAgent(ChancheLaga.this,
                    getApplicationContext().getApplicationInfo().packageName);
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent)
                    .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
                    .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
                    .setAllowCrossProtocolRedirects(true);
            // The null argument means no transfer listener. Requests go through the HTTP factory
            // above, which allows redirects between http and https.
            DefaultDataSourceFactory dataManager = new DefaultDataSourceFactory(ChancheLaga.this, null, dataSourceFactory);
            Uri uri = Uri.parse(url);
            // Retry count 1.
            mediaSource = new HlsMediaSource.Factory(dataManager)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1))
                    .createMediaSource(MediaItem.fromUri(uri));
        }

        // Prepare the player with media source
        initPlayer();

        // Moves the new player's view into the dialog when full screen was restored or left set.
        // Unlike enterFullscreen, this skips the rating prompt.
        if (isFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
            fullscreenDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what onPause last recorded rather than reading the player.
        outState.putInt(resumeWindowKey, resumeWindow);
        outState.putLong(resumePositionKey, resumePosition);
        outState.putBoolean(fullscreenKey, isFullscreen);
        super.onSaveInstanceState(outState);
    }

    // ------------------------------------------------------------------------

    private class ChancheLagaUserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and appends one map per entry to userList. A null
         * response only logs, leaving the list empty.
         */
        @Override
        protected Void doInBackground(Void... unused) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://channels.example/list/", 1);

            // Parsing json response and adding users to userList
            if (jsonStr != null) {
                try {

                    // The body must be a top-level JSON array. For example, one element
                    // {"user":{"name":"A","username":"a"}} adds one map with username=a and
                    // name=A.
                    JSONArray userArray = new JSONArray(jsonStr);

                    for (int i = 0; i < userArray.length(); i++) {
                        // Outside the inner try, so an element that is not an object throws to the
                        // outer catch. That ends the loop but keeps the entries already added.
                        JSONObject eachUser = userArray.getJSONObject(i);

                        // An entry missing "user", "name" or "username" is skipped here, and the
                        // loop goes on with the next one.
                        try {
                            userName = eachUser.getJSONObject("user").getString("name");
                            userUsername = eachUser.getJSONObject("user").getString("username");

                            // adding each child node to HashMap key => value
                            HashMap<String, String> eachUserData = new HashMap<String, String>();
                            eachUserData.put("username", userUsername);
                            eachUserData.put("name", userName);

                            userList.add(eachUserData);
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // Closes the progress dialog whether or not any entries were parsed, so an empty or
            // failed fetch still ends the wait.
            waitDialog.dismissWithAnimation();

            super.onPostExecute(unused);
            // A new adapter is built over this instance's list on every completed fetch.
            adapter = new UserListAdapter(
                    userList, getApplicationContext());

            adapter.notifyDataSetChanged();

            // Binding the new adapter is what makes the list show, on the main thread after
            // doInBackground has finished filling userList.
            recyclerView.setAdapter(adapter);
            // Cleared so the field again shows that no fetch is running.
            loadTask = null;
        }
    }
}
