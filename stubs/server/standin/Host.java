/*
 * The host's part (not part of the app): under Robolectric the main looper runs only when told,
 * so this runs it while the app's worker threads (AsyncTask, timers) and the stand-ins do their part.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Host {
	private Host() {
	}

	/** Runs the main looper until done holds or ms have passed; tells whether done holds. */
	public static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** Runs the main looper for about ms. */
	public static void idle(long ms) throws InterruptedException {
		until(() -> false, ms);
	}
}
