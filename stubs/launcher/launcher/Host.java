/*
 * The host's part at the app's process start, which Robolectric leaves out: the stand-in server
 * answers the app's hosts, and the content providers the manifest declares are installed (the
 * platform does that before any activity starts; FirebaseInitProvider initializes FirebaseApp).
 * The display draws a frame every 16 ms of the main looper's clock, so endless animations
 * (progress spinners) don't hold the main looper while it is idled.
 * The start (AppLauncher) and the tests call it first.
 */
package launcher;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubserver.StubServer;

public final class Host {

    private Host() {
    }

    public static void start() throws Exception {
        StubServer.start();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalnetix.jalnetix.firebaseinitprovider");
        }
    }
}
