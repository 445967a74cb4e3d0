/*
 * Plays the fixture's local HLS stream in ChancheLaga and BigFull under Robolectric. Readiness is
 * awaited by running the main looper until the player reports STATE_READY. The fullscreen button
 * moves the PlayerView out of main_media_frame into another window and back, and back does the
 * same; entering fullscreen also shows an AlertDialog whose Yes opens the store. Other tests cover
 * the screen's buttons, back, and that pause releases the player while resume or recreation
 * restores the position and the fullscreen state.
 */
package com.welvevan.livetvindonesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.PlayerView;

import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PlaybackTest extends AppFixture {

    private ChancheLaga channel;
    private PlayerView playerView;

    private void openChannel() throws Exception {
        channel = start(ChancheLaga.class, "TASK1", "Satu", "TASK2", stream("Satu"));
        // Taken right after start, before any toggle, so it is the inline view that later asserts
        // look for in the frame or the dialog.
        playerView = channel.findViewById(R.id.exoplayer);
    }

    /** Runs until the player has fetched the playlist and its segment and can play. */
    private static Player awaitReady(PlayerView view) throws Exception {
        // Reaching STATE_READY needs the playlist and segment fetched on background threads, so
        // the test polls with real sleeps instead of idling once.
        Host.runUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY);
        // The manifest type shows that the stream was loaded through the HLS source.
        assertTrue(view.getPlayer().getCurrentManifest() instanceof HlsManifest);
        return view.getPlayer();
    }

    /** Presses back in the window that holds the view, once it is on screen. */
    private static void pressBack(View inWindow) {
        // Idling first lets a dialog that was just shown attach its window, so the key goes to
        // that window.
        idle();
        // Both a down and an up event are sent, because back handling acts on the key's up event
        // after it was tracked on down.
        inWindow.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        inWindow.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(PlayerView view) {
        // Robolectric's shadow gives the resource id that the icon drawable was made from, which
        // can then be compared to the expand or shrink drawable.
        return shadowOf(((ImageView) view.findViewById(R.id.exo_fullscreen_icon)).getDrawable()).getCreatedFromResId();
    }

    private void toggleFullscreen() {
        playerView.findViewById(R.id.exo_fullscreen_button).performClick();
    }

    private void assertInline() {
        assertSame(channel.findViewById(R.id.main_media_frame), playerView.getParent());
        assertEquals(R.drawable.ic_fullscreen_expand, icon(playerView));
    }

    @Test
    public void channelScreenPlaysTheStreamInlineAndEndsTheWaitWhenTheStripIsLoaded() throws Exception {
        openChannel();
        assertEquals("Satu", ((TextView) channel.findViewById(R.id.myTitle)).getText().toString());
        assertSame(channel.findViewById(R.id.main_media_frame), playerView.getParent());
        // The wait dialog closes once the strip's load ends, so the item count is already three
        // here.
        Host.runUntil(() -> !channel.waitDialog.isShowing());
        assertEquals(3, channel.recyclerView.getAdapter().getItemCount());
        awaitReady(playerView);
    }

    @Test
    public void fullscreenButtonAndBackMoveThePlayerBetweenTheDialogAndTheFrame() throws Exception {
        openChannel();
        toggleFullscreen();
        // A root view other than the activity's decor view means the player now sits in a separate
        // window.
        assertNotSame(channel.getWindow().getDecorView(), playerView.getRootView());
        assertEquals(R.drawable.ic_fullscreen_skrink, icon(playerView));
        // The latest dialog is the rating AlertDialog, shown after the player moved.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A second tap, with the prompt left alone, must bring the player back inline.
        toggleFullscreen();
        assertInline();

        toggleFullscreen();
        // Back in the fullscreen window must return the player to the frame just as the button
        // does.
        pressBack(playerView);
        assertInline();
    }

    @Test
    public void ratingPromptOpensTheStoreOnYesAndJustClosesOnNo() throws Exception {
        openChannel();
        toggleFullscreen();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Support kami agar tetap ada?",
                ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers a button click to its listener through a posted message, so the
        // looper is idled before the started intent is read.
        idle();
        Intent store = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.welvevan.livetvindonesia", store.getDataString());

        // The first toggle returns the player inline and the second enters fullscreen again, which
        // shows a new prompt to test No with.
        toggleFullscreen();
        toggleFullscreen();
        rating = (AlertDialog) ShadowDialog.getLatestDialog();
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(rating.isShowing());
        // The store intent was already taken from the queue above, so null here proves that No
        // started nothing.
        assertNull(Host.nextStarted());
    }

    @Test
    public void bigScreenButtonOpensBigFullWithTheChannel() throws Exception {
        openChannel();
        channel.findViewById(R.id.button2).performClick();
        Intent big = Host.nextStarted();
        assertEquals(BigFull.class.getName(), big.getComponent().getClassName());
        assertEquals("Satu", big.getStringExtra("TASK1"));
        assertEquals(stream("Satu"), big.getStringExtra("TASK2"));
    }

    @Test
    public void gridButtonOpensTheGridAndFinishes() throws Exception {
        openChannel();
        channel.findViewById(R.id.button3).performClick();
        assertEquals(ChancheLagaTu.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(channel.isFinishing());
    }

    @Test
    public void backLeavesTheChannel() throws Exception {
        openChannel();
        pressBack(playerView);
        // With no dialog open, back reaches the activity itself and finishes it.
        assertTrue(channel.isFinishing());
    }

    @Test
    public void bigFullPlaysAtOnceInFullScreenAndBackLeaves() throws Exception {
        BigFull big = start(BigFull.class, "TASK1", "Satu", "TASK2", stream("Satu"));
        // BigFull shows its fullscreen dialog on start, so the player view is looked up in that
        // dialog, not in the activity.
        Dialog fullscreen = ShadowDialog.getLatestDialog();
        assertTrue(fullscreen.isShowing());
        PlayerView view = fullscreen.findViewById(R.id.exoplayer);
        Host.runUntil(() -> !big.waitDialog.isShowing());
        awaitReady(view);
        pressBack(view);
        assertTrue(big.isFinishing());
    }

    @Test
    public void pauseReleasesThePlayerAndResumeOrRecreateSeeksBack() throws Exception {
        ActivityController<ChancheLaga> controller = Robolectric.buildActivity(ChancheLaga.class,
                new Intent().putExtra("TASK1", "Satu").putExtra("TASK2", stream("Satu"))).setup();
        channel = controller.get();
        playerView = channel.findViewById(R.id.exoplayer);
        Player first = awaitReady(playerView);
        // Seeking to 500 ms lets a restored position be told apart from a fresh start at 0.
        first.seekTo(500);
        controller.pause();
        // STATE_IDLE after pause shows that the player was released, not merely paused.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        controller.resume();
        Player second = playerView.getPlayer();
        // Resume must build a new player and carry the 500 ms position over to it.
        assertNotSame(first, second);
        assertEquals(500, second.getCurrentPosition());

        // Fullscreen is entered before recreate, so the rebuilt screen must reopen its dialog with
        // the shrink icon.
        toggleFullscreen();
        controller.recreate();
        PlayerView restored = ShadowDialog.getLatestDialog().findViewById(R.id.exoplayer);
        // The rebuilt activity has a new PlayerView, and finding it in the latest dialog shows
        // that fullscreen was restored.
        assertNotSame(playerView, restored);
        assertEquals(R.drawable.ic_fullscreen_skrink, icon(restored));
        // The clock runs on while the screen is made again, and the stream plays on from 500 ms.
        assertTrue(restored.getPlayer().getCurrentPosition() >= 500);
    }
}
