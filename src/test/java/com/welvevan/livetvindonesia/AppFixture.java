/*
 * Before each test it starts a ChannelServer on a free port, routes the JVM's HTTP traffic to it,
 * and stores a one-segment playlist and a list of Satu, Dua and Tiga. After each test it stops the
 * server and clears the JVM-wide proxy settings. Tests swap the list with serveList and open
 * screens through Host with start.
 */
package com.welvevan.livetvindonesia;

import android.app.Activity;
import android.content.Intent;

import host.ChannelServer;
import host.Host;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serves a channel list and an HLS stream on 127.0.0.1, the list through the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

    ChannelServer server;

    @Before
    public void serve() throws Exception {
        server = new ChannelServer(0).proxyHttp();
        // The playlist is finished (#EXT-X-ENDLIST) and has one 1-second segment, live.aac, which
        // resolves relative to the playlist's URL.
        server.files.put("/live.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\nlive.aac\n"
                + "#EXT-X-ENDLIST\n").getBytes());
        server.files.put("/live.aac", Files.readAllBytes(Paths.get("stubs/channels/live.aac")));
        serveList(channel("Satu") + "," + channel("Dua") + "," + channel("Tiga"));
    }

    @After
    public void stop() {
        server.stop();
        // The proxy properties are JVM-wide, and the next test's server gets another port, so
        // stale values would send requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    String channel(String name) {
        // Builds one entry in the shape the app reads: a "user" object with "name" and "username",
        // where username is the stream URL. Names are not escaped, so they must not contain
        // quotes.
        return "{\"user\":{\"name\":\"" + name + "\",\"username\":\"" + stream(name) + "\"}}";
    }

    String stream(String name) {
        // The query differs for each channel, but the server matches on the path only, so every
        // channel plays the same /live.m3u8.
        return server.url("/live.m3u8?" + name);
    }

    void serveList(String entries) {
        server.files.put("/list/", ("[" + entries + "]").getBytes());
    }

    <T extends Activity> T start(Class<T> type, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The extras are key, value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return type.cast(Host.start(intent));
    }
}
