package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the content server of stubs/ on this machine, and waiting for background work. */
public final class TestSupport {

    private static boolean started;

    private TestSupport() {}

    /** Serves stubs/content on the app's base URL (port 8008), once per JVM. */
    public static synchronized void startServer() throws Exception {
        if (started) return;
        try {
            ContentServer.start(8008, new File("stubs/content"));
        } catch (BindException alreadyRunning) {
            // Another sandbox of this JVM started it already.
        }
        started = true;
    }

    /** Runs the main looper until the condition holds, for up to 10 s of background work. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
