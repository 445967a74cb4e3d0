/*
 * Plays the HLS stream whose address comes in the "TASK2" intent extra, with "TASK1" as the window
 * title, and moves the player straight into a full-screen dialog. onCreate reads the extras and
 * any saved window, position and full-screen flag, then shows a progress dialog. The first
 * onResume looks up the view, builds the dialog, controls and media source once. Every onResume
 * then calls initPlayer, which builds a new player, seeks to any kept position, enters full screen
 * and closes the progress dialog. onPause records window and position, releases the player and
 * dismisses the dialog, and onSaveInstanceState carries these across recreation.
 */
package com.welvevan.livetvindonesia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

public class BigFull extends AppCompatActivity{

    /**
     * Shown at the end of onCreate and dismissed at the end of initPlayer, right after prepare is
     * called, not from any player callback.
     */
    SweetAlertDialog waitDialog;

    private PlayerView playerView;

    private MediaSource mediaSource;

    /**
     * -1 means no position is kept. onPause overwrites it with the player's current window index,
     * and initPlayer seeks only when it is not -1.
     */
    private int resumeWindow = -1;
    /**
     * Milliseconds into resumeWindow, stored by onPause as at least 0.
     */
    private long resumePosition;


    /**
     * Built once by createFullscreenDialog on the first onResume. playerView is moved into it
     * while full screen.
     */
    private Dialog fullscreenDialog;
    private FrameLayout fullscreenButton;
    private ImageView fullscreenIcon;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate. Both sides must use
     * the same strings.
     */
    private final String resumeWindowKey = "resumeWindow";
    private final String resumePositionKey = "resumePosition";
    private final String fullscreenKey = "playerFullscreen";

    /**
     * True while playerView sits in the dialog. It is restored from the bundle so onResume can
     * show full screen again.
     */
    private boolean isFullscreen = false;

    String url;
    String title;

    /**
     * Overrides the dialog's back key. While isFullscreen it calls exitFullscreen first, then the
     * dialog's own back handling runs and cancels it.
     */
    private void createFullscreenDialog() {

        fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

            @Override
            public void onBackPressed() {
                if (isFullscreen)
                    exitFullscreen();

                super.onBackPressed();
            }
        };
    }

    /**
     * The detach comes first because a view can have only one parent, and adding a view that still
     * has one throws IllegalStateException.
     */
    private void enterFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        isFullscreen = true;
        fullscreenDialog.show();
    }

    /**
     * Removes playerView from the dialog and leaves it detached, then calls the activity's
     * onBackPressed. That finishes the activity, so leaving full screen by the button or the back
     * key ends this screen.
     */
    private void exitFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        isFullscreen = false;
        fullscreenDialog.dismiss();
        onBackPressed();
    }

    /**
     * Looks up the button and icon inside the player's controller, so playerView must already be
     * set, as onResume does first. A click toggles on isFullscreen.
     */
    private void bindControls() {
        PlayerControlView playbackControlView = (PlayerControlView) playerView.findViewById(R.id.exo_controller);
        fullscreenIcon = (ImageView) playbackControlView.findViewById(R.id.exo_fullscreen_icon);
        fullscreenButton = (FrameLayout) playbackControlView.findViewById(R.id.exo_fullscreen_button);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isFullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
    }

    /**
     * A new player is built on every onResume; the previous one was released in onPause.
     */
    private void initPlayer() {
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // Adaptive track selection fed by the shared bandwidth meter lets the player switch
        // between the HLS variants as measured throughput changes.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);

        // Without a kept position the seek is skipped, so a fresh player starts at the stream's
        // default position, the live edge of a live stream.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition)
            playerView.getPlayer().seekTo(resumeWindow, resumePosition);
        // resetPosition false, so that playback starts where seekTo put it.
        player.prepare(mediaSource, false, false);
        // Playback starts by itself as soon as enough media is buffered.
        playerView.getPlayer().setPlayWhenReady(true);

        // Runs on every initPlayer call, including each return from onPause, so the player always
        // comes back in full screen.
        enterFullscreen();

        waitDialog.dismissWithAnimation();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. Requesting them after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bigfull);

        Intent i = getIntent();
        title = i.getStringExtra("TASK1");
        url = i.getStringExtra("TASK2");

        setTitle(title);

        // Only a recreated instance has a bundle. A first launch keeps resumeWindow at -1, so the
        // stream starts at its default position.
        if (savedInstanceState != null) {
            resumeWindow = savedInstanceState.getInt(resumeWindowKey);
            resumePosition = savedInstanceState.getLong(resumePositionKey);
            isFullscreen = savedInstanceState.getBoolean(fullscreenKey);
        }

        waitDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        waitDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        waitDialog.setTitleText("Please Wait...");
        // Cancelable, so back can close it before initPlayer dismisses it.
        waitDialog.setCancelable(true);
        waitDialog.show();
    }

    // Release ExoPlayer
    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null && playerView.getPlayer() != null) {
            resumeWindow = playerView.getPlayer().getCurrentWindowIndex();
            // For example, a pause at window 0 and 12345 ms stores 0 and 12345, and the next
            // initPlayer seeks to (0, 12345). The values are read before release because the
            // player is not used again afterwards.
            resumePosition = Math.max(0, playerView.getPlayer().getCurrentPosition());
            playerView.getPlayer().release();
        }

        // isFullscreen is left unchanged here, so onResume shows the dialog again.
        if (fullscreenDialog != null)
            fullscreenDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerView is null only on an instance's first onResume. The view lookup, dialog,
        // controls and media source are therefore built once and reused by every later initPlayer.
        if (playerView == null) {

            //---- Setup ExoPlayer ----//
            playerView = (PlayerView) findViewById(R.id.exoplayer);

            createFullscreenDialog();
            bindControls();

            // Provides instances of `DataSource`
            String userAgent = Util.getUserAgent(BigFull.this,
                    getApplicationContext().getApplicationInfo().packageName);
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent)
                    .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
                    .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
                    .setAllowCrossProtocolRedirects(true);

            // The null argument means no transfer listener. The HTTP factory set up above serves
            // the network requests.
            DefaultDataSourceFactory dataManager = new DefaultDataSourceFactory(BigFull.this, null, dataSourceFactory);
            Uri uri = Uri.parse(url);
            // Minimum loadable retry count of 1.
            mediaSource = new HlsMediaSource.Factory(dataManager)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1))
                    .createMediaSource(MediaItem.fromUri(uri));
        }

        // Prepare the player with media source
        initPlayer();

        // initPlayer has already entered full screen by this point, so this block repeats the
        // detach, add, icon and show. The detach keeps playerView from getting a second parent.
        if (isFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
            fullscreenDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the values onPause last recorded, not a live read from the player.
        outState.putInt(resumeWindowKey, resumeWindow);
        outState.putLong(resumePositionKey, resumePosition);
        outState.putBoolean(fullscreenKey, isFullscreen);
        super.onSaveInstanceState(outState);
    }
}
