/*
 * Base class for the Robolectric tests. Each test gets a fresh BackendServer, and the app's host
 * URL is pointed at it before any screen starts. Screens are driven through small helpers that
 * click, type and read views, then run the main looper. settle advances virtual time in steps
 * while giving background threads real time to answer, and waitFor repeats idling until a
 * condition holds. Started intents are read from the shadow activity, and each read consumes one
 * intent, so next and nextName should be called once per started screen.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.URLUtils;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared test base: the backend stand-in in-process, the app pointed at it, and the clock driven by hand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer server;

	@Before
	public void startServer() {
		// The server is started first, and HOSTMAIN is set before any screen starts. That way
		// every request of the test goes to this instance.
		server = BackendServer.start();
		URLUtils.HOSTMAIN = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A job's pool thread is handed back when the job ends, not held in a message loop. */
	@After
	public void noPoolThreadHeldInLoop() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				// Only threads named like the default Executors pool threads ("pool-…") are
				// checked. A Looper.loop frame on one means a job never returned.
				assertFalse(e.getKey().getName() + " is held in Looper.loop", e.getKey().getName().startsWith("pool-")
						&& frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop"));
			}
		}
	}

	/** Runs the main looper for the given virtual time, letting background threads work in between. */
	protected static void settle(long millis) {
		// The time passes in 50 ms ticks, each followed by a 5 ms real sleep. For example, 300
		// gives 6 ticks, and 120 rounds up to 3 ticks (150 ms virtual).
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
		}
	}

	/** Runs the main looper until the condition holds (real time limit 10 s). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			// idle runs only what is due now and does not advance the clock, so delayed messages
			// need settle instead.
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible. The
		// settle then lets its first requests finish.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle(500);
		return activity;
	}

	/** Starts the screen that the given one started last, or fails. */
	protected static Activity next(Activity from) {
		// This removes the intent from the started-activity queue, so a second call returns the
		// one started before it or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail(from.getClass().getSimpleName() + " started no screen");
		}
		try {
			// The same intent is reused, so the new screen receives all of its extras.
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static String nextName(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This consumes the intent just like next does, and returns null when no screen was
		// started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	protected static void pref(String key, String value) {
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), key, value);
	}

	protected static String pref(String key) {
		// A missing key reads as "", never null.
		return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Each click is followed by 300 ms of settling, so that quick local results (field errors,
		// started screens) are in place before asserting.
		settle(300);
	}
}
