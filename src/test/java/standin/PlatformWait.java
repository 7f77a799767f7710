package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits (at most 5 s) for work on other threads: the GL thread, sockets, HTTP, progress polling. */
public final class PlatformWait {
    private PlatformWait() {
    }

    /** Idles the main looper until the condition holds. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return true;
    }

    /** Until native code has been called with that name and those arguments. */
    public static void untilNative(String name, String args) {
        until(() -> NativeCalls.all().stream().anyMatch(c -> c.name.equals(name) && c.args.equals(args)));
    }
}
