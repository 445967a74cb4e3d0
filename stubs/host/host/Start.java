// README's start: runs the app under Robolectric, its host here (stubs/, see README). It serves
// the sample channels of stubs/channels with the channel server stand-in, starts the manifest's
// launcher activity, lets the splash move on, and prints the screen reached and the channel
// names that its grid shows. Not part of the test run.
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welvevan.livetvindonesia.R;

import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ChannelServer server = new ChannelServer(8765).serveFolder(Paths.get("stubs/channels")).proxyHttp();
        Context app = RuntimeEnvironment.getApplication();
        Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        Host.runUntil(() -> (next[0] = Host.nextStarted()) != null);
        Activity screen = Host.start(next[0]);
        RecyclerView grid = screen.findViewById(R.id.card_recycler_view);
        List<String> names = Host.shownNames(grid, () -> grid.getAdapter() != null);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String name : names) {
            System.out.println("  channel: " + name);
        }
        server.stop();
    }
}
