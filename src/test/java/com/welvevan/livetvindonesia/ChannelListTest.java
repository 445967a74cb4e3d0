/*
 * Drives the channel grid screen ChancheLagaTu and the strip in ChancheLaga against the fixture's
 * served list. Each read of the shown names first runs the main looper until the screen's loadTask
 * is null and every adapter item is laid out. The tests cover reloads, a refresh while a load
 * runs, recreation while loads are queued, taps that open a channel, and bad entries or a dead
 * server, which must leave an empty list with the spinner and wait dialog ended.
 */
package com.welvevan.livetvindonesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import host.Host;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChannelListTest extends AppFixture {

    private ChancheLagaTu grid;

    /**
     * Waits until the grid's loadTask is cleared and every item is a laid-out child, then reads
     * the row texts in order.
     */
    private List<String> gridNames() throws Exception {
        return Host.shownNames(grid.recyclerView, () -> grid.loadTask == null);
    }

    private SwipeRefreshLayout spinner() {
        return grid.findViewById(R.id.swipe_refresh_layout);
    }

    private void assertOpens(String name, Intent intent) {
        assertEquals(ChancheLaga.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("TASK1"));
        assertEquals(stream(name), intent.getStringExtra("TASK2"));
    }

    @Test
    public void gridShowsEachChannelInFourColumnsAndStopsTheSpinner() throws Exception {
        grid = start(ChancheLagaTu.class);
        assertEquals(Arrays.asList("Satu", "Dua", "Tiga"), gridNames());
        assertEquals(4, ((GridLayoutManager) grid.recyclerView.getLayoutManager()).getSpanCount());
        assertFalse(spinner().isRefreshing());
    }

    @Test
    public void pullToRefreshClearsTheListAndLoadsItAgain() throws Exception {
        grid = start(ChancheLagaTu.class);
        // Called only to wait for the first load to end, so that the refresh below starts from an
        // idle screen.
        gridNames();
        // The served list is swapped before the refresh, so the reload must fetch it again and
        // show only Empat.
        serveList(channel("Empat"));
        grid.onRefresh();
        // The spinner is checked right after onRefresh, before the looper runs, while the load is
        // still in flight.
        assertTrue(spinner().isRefreshing());
        assertEquals(Arrays.asList("Empat"), gridNames());
    }

    @Test
    public void refreshWhileALoadRunsStartsNoSecondLoad() throws Exception {
        grid = start(ChancheLagaTu.class);
        gridNames();
        grid.onRefresh();
        // Read before the looper runs, so this is the task that this refresh started.
        Object running = grid.loadTask;
        assertNotNull(running);
        // The load has filled its list but not shown it yet: a second pull must not empty it.
        ((AsyncTask<?, ?, ?>) running).get();
        grid.onRefresh();
        // The same task object is still set, which shows that the second onRefresh neither
        // replaced the task nor started another.
        assertSame(running, grid.loadTask);
        // Each name appears once, so the list was neither emptied nor filled twice.
        assertEquals(Arrays.asList("Satu", "Dua", "Tiga"), gridNames());
    }

    @Test
    public void recreatingAScreenWhileItsListLoadsShowsEachChannelOnce() throws Exception {
        // The old screens' loads wait behind this task and run after the screens are made again.
        CountDownLatch held = new CountDownLatch(1);
        // AsyncTask.execute queues on this same serial executor by default, so this blocking task
        // holds back every load queued after it until the latch is released.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // setup runs the lifecycle up to resume, and recreate then destroys and rebuilds the
        // activity, so the loads of both the old and the new screen are still queued.
        ActivityController<ChancheLagaTu> gridScreen = Robolectric.buildActivity(ChancheLagaTu.class).setup().recreate();
        ActivityController<ChancheLaga> channelScreen = Robolectric.buildActivity(ChancheLaga.class,
                new Intent().putExtra("TASK1", "Satu").putExtra("TASK2", stream("Satu"))).setup().recreate();
        // Releasing the latch lets the queued loads run; the asserts then demand three names, not
        // a doubled list, on both screens.
        held.countDown();
        grid = gridScreen.get();
        assertEquals(Arrays.asList("Satu", "Dua", "Tiga"), gridNames());
        ChancheLaga channel = channelScreen.get();
        assertEquals(Arrays.asList("Satu", "Dua", "Tiga"), Host.shownNames(channel.recyclerView, () -> channel.loadTask == null));
    }

    @Test
    public void tapOnAGridChannelOpensIt() throws Exception {
        grid = start(ChancheLagaTu.class);
        gridNames();
        // Child 1 is Dua, because the grid keeps the served order.
        grid.recyclerView.getChildAt(1).performClick();
        // Robolectric records the intent that the adapter passed to startActivity instead of
        // launching it, and nextStarted takes it from that queue.
        Intent opened = Host.nextStarted();
        assertOpens("Dua", opened);
        // Masking with the flag tests that bit alone, whatever other flags are set.
        assertNotEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void tapOnAStripChannelOpensIt() throws Exception {
        ChancheLaga channel = start(ChancheLaga.class, "TASK1", "Satu", "TASK2", stream("Satu"));
        RecyclerView strip = channel.recyclerView;
        assertEquals(Arrays.asList("Satu", "Dua", "Tiga"), Host.shownNames(strip, () -> channel.loadTask == null));
        // Child 2 is Tiga, the strip's third entry.
        strip.getChildAt(2).performClick();
        assertOpens("Tiga", Host.nextStarted());
    }

    @Test
    public void listRulesSkipBadEntriesAndEndTheLoadWithoutAnAnswer() throws Exception {
        // A lone object instead of an array must give an empty list rather than a crash.
        server.files.put("/list/", "{\"user\":{\"name\":\"Satu\"}}".getBytes());
        grid = start(ChancheLagaTu.class);
        assertEquals(Arrays.asList(), gridNames());

        // Dua has no "username" and Tiga has no "user" wrapper, so only Satu and Empat are
        // complete entries.
        serveList(channel("Satu") + ",{\"user\":{\"name\":\"Dua\"}},{\"name\":\"Tiga\"}," + channel("Empat"));
        grid.onRefresh();
        assertEquals(Arrays.asList("Satu", "Empat"), gridNames());

        // With the server stopped the fetch fails, and the grid must still drop its old rows and
        // stop the spinner.
        server.stop();
        grid.onRefresh();
        assertEquals(Arrays.asList(), gridNames());
        assertFalse(spinner().isRefreshing());

        // With the server down, the channel screen also gets no list, and its wait dialog must
        // still close.
        ChancheLaga channel = start(ChancheLaga.class, "TASK1", "Satu", "TASK2", stream("Satu"));
        assertEquals(Arrays.asList(), Host.shownNames(channel.recyclerView, () -> channel.loadTask == null));
        Host.runUntil(() -> !channel.waitDialog.isShowing());
    }
}
