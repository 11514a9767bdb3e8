/*
 * Drives the app end to end inside Robolectric, steered by system properties. launch() starts the
 * backend server, points the app at it, seeds message rows and opens the first screen. It then
 * replays each -Dclicks entry against whichever screen is current. show() runs after every start
 * and every click: it advances the main looper, prints and screenshots the screen, runs any
 * started service, and follows any started activity. It keeps the controllers map and the stack of
 * paused screens so that a finished screen returns to the one below it with its result. shots
 * numbers the screenshots in the order print() is called.
 */
package cn.com.tortalix.ecare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import cn.com.tortalix.ecare.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.model.EMMessageLocal;
import cn.com.tortalix.ecare.utils.URLUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the host. Starts the backend stand-in, points the app at it, starts the splash (or
 * -Dactivity=<class>), follows the screens it opens, and for each screen prints its name and visible texts and writes
 * a PNG to target/screenshots/. -Dclicks=a,b,... clicks views by android:id or else by their text (a list row through
 * its list), id=text types into a field (id=@sms:<phone> types the last SMS code sent to that phone), and @<class>
 * starts that screen as a host would, handing it the string extras given as -Dextra.<name>=<value>. A click by text
 * looks in a showing popup first; the printout lists its texts and each field's error. -Dmessages=<file> stores a JSON
 * array of message rows in the app's table, as the chat service that delivers them would, before the first screen.
 * Services the app starts are run, and an intent for no screen of the app (the installer) is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class LaunchApp {

	/**
	 * Count of screenshots taken so far; it is incremented before use, so the first file is
	 * numbered 01.
	 */
	private int shots;
	private BackendServer server;
	/**
	 * Each activity built here mapped to its controller, so show() can pause, stop, restart and
	 * resume the screen it holds; entries are never removed.
	 */
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
	/**
	 * Screens paused under a newer one, each stored as {controller, the IntentForResult that
	 * opened the newer screen}, and popped when the top screen finishes.
	 */
	private final Deque<Object[]> stack = new ArrayDeque<>();

	@Test
	public void launch() throws Exception {
		server = BackendServer.start();
		// The host is replaced before any screen starts, so every request the screens make goes to
		// this local server.
		URLUtils.HOSTMAIN = server.url();
		// A city given with -Dlocation.city is kept, and only an absent one gets the default;
		// StartTest sets this same property to pick the located city.
		System.setProperty("location.city", System.getProperty("location.city", "杭州市"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty("messages") != null) {
			// The whole file is read as UTF-8 and parsed as an array of EMMessageLocal with one
			// insert per row, all before the first screen starts.
			String rows = new String(Files.readAllBytes(Paths.get(System.getProperty("messages"))), "UTF-8");
			for (EMMessageLocal message : JSON.parseArray(rows, EMMessageLocal.class)) {
				new EMMessageLocalImpl(RuntimeEnvironment.getApplication()).insert(message);
			}
		}
		// The first screen defaults to SplashActivity; because startScreen ends in show(), the
		// activity returned may be a later screen that the splash opened.
		Activity activity = startScreen(System.getProperty("activity", "SplashActivity"));
		// An absent -Dclicks splits into one empty entry, which the empty check skips, so only the
		// first screen runs.
		for (String click : System.getProperty("clicks", "").split(",")) {
			click = click.trim();
			if (click.isEmpty()) {
				continue;
			}
			// @<class> swaps the current screen reference without finishing the old screen, and
			// the stack of paused screens is left as it was.
			if (click.startsWith("@")) {
				System.out.println("== start " + click.substring(1));
				activity = startScreen(click.substring(1));
				continue;
			}
			// Only the first '=' splits an entry: for name=a=b the id is name and the typed text
			// is a=b.
			String typed = click.contains("=") ? click.substring(click.indexOf('=') + 1) : null;
			click = typed != null ? click.substring(0, click.indexOf('=')) : click;
			Dialog dialog = ShadowDialog.getLatestDialog();
			// When a dialog is showing, its window is searched instead of the screen's, so the
			// dialog's buttons are reached ahead of views behind it.
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
			// getIdentifier returns 0 when no id has that name, and the lookup then goes straight
			// to the text search.
			int resId = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
			View view = resId != 0 ? root.findViewById(resId) : null;
			// An id that exists but is not inside the dialog falls back to the activity's own
			// window.
			if (view == null && resId != 0) {
				view = activity.findViewById(resId);
			}
			PopupWindow popup = popup();
			// A text match in a showing popup wins over one on the screen, so a popup item that
			// shares a label with a screen view is the one clicked.
			if (view == null && popup != null) {
				view = find(popup.getContentView(), click);
			}
			if (view == null) {
				view = find(root, click);
			}
			System.out.println("== " + (typed != null ? "type " + typed + " into " : "click ") + click + (view == null ? ": not on this screen" : ""));
			// The found view must be a TextView or the cast throws; the text is set directly with
			// no key events and show() is not called, so the screen is not printed again until the
			// next click.
			if (view != null && typed != null) {
				((TextView) view).setText(typed.startsWith("@sms:") ? server.smsCode(typed.substring(5)) : typed);
			} else if (view != null) {
				// show() may return a different activity after the click, and that activity
				// becomes the target of the next entry.
				click(view);
				activity = show(activity);
			}
		}
		server.stop();
	}

	/** Starts a screen by its class name (simple names are in the activity package), as a host would. */
	private Activity startScreen(String name) throws Exception {
		// A name with no dot is taken as a simple name in the app's activity package; asSubclass
		// makes a class that is not an Activity fail here.
		Class<? extends Activity> cls = Class.forName(name.contains(".") ? name : "cn.com.tortalix.ecare.activity." + name).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Every property named extra.<name> becomes a string extra; for example -Dextra.msg=x
		// gives getStringExtra("msg") equal to x, and the same extras go to every screen started
		// this way.
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("extra.")) {
				intent.putExtra(key.substring(6), System.getProperty(key));
			}
		}
		return show(build(cls, intent));
	}

	/** The popup window showing now, if any. */
	private static PopupWindow popup() {
		// The latest popup counts only while it is showing; a dismissed one is treated as no
		// popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The visible view showing the given text. */
	private static View find(View view, String text) {
		// The search is depth-first in child order, an invisible view hides its whole subtree, and
		// only a TextView whose entire text equals the label matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks a view as a finger would: a list row through its list, else the view or its nearest clickable parent. */
	private static void click(View view) {
		// Walks from the view up through its parents. When v's parent is an AdapterView, v is a
		// row and is clicked through performItemClick, so the list's item listener gets the row's
		// position and id. Otherwise the first clickable view on the way up gets performClick, and
		// if none is clickable nothing happens.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
	}

	/**
	 * Lets the clock and background work run, prints the screen, and follows the screens it starts; when a screen
	 * finishes, goes back to the one below it, handing it the result it asked for.
	 */
	private Activity show(Activity activity) throws Exception {
		while (true) {
			// Each round idles the main looper 250 times by 100 ms, about 25 s of clock. Each step
			// also sleeps 10 ms of real time, about 2.5 s in all, so that work on other threads
			// can finish and post back.
			for (int i = 0; i < 250; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
			print(activity);
			// A started service is built and run through onCreate and onStartCommand, and the loop
			// then idles again so its effects appear in the next print.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				System.out.println("== service " + service.getComponent().getClassName());
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
				continue;
			}
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			// A started activity with no component is an implicit intent, such as the installer,
			// and is only printed.
			if (next != null && next.intent.getComponent() == null) {
				System.out.println("== intent " + next.intent.getAction() + " " + next.intent.getData());
			}
			if (next != null && next.intent.getComponent() != null) {
				// A screen that finished itself while starting the next one is not pushed, so
				// leaving the new screen skips past it.
				if (!activity.isFinishing()) {
					stack.push(new Object[] { controllers.get(activity), next });
					controllers.get(activity).pause().stop();
				}
				// The new screen gets its own controller through build(), which runs setup and
				// registers it in controllers.
				activity = build(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent);
			} else if (activity.isFinishing() && !stack.isEmpty()) {
				Object[] below = stack.pop();
				ActivityController<?> controller = (ActivityController<?>) below[0];
				ShadowActivity.IntentForResult request = (ShadowActivity.IntentForResult) below[1];
				// requestCode is negative for a plain startActivity, so only a screen opened for a
				// result receives the finished screen's result code and data.
				if (request.requestCode >= 0) {
					shadowOf(controller.get()).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				// The screen below goes through restart and resume, then the loop prints it again
				// and follows anything it starts.
				activity = controller.restart().resume().get();
			} else {
				return activity;
			}
		}
	}

	private Activity build(Class<? extends Activity> cls, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible, so its
		// layout exists before any print or click.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	private void print(Activity activity) throws Exception {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		View root = activity.getWindow().getDecorView();
		texts(root, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog]");
			texts(dialog.getWindow().getDecorView(), "    ");
		}
		if (popup() != null) {
			System.out.println("  [popup]");
			texts(popup().getContentView(), "    ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
		// -Dscreenshots overrides the folder; mkdirs creates it when it is missing.
		File dir = new File(System.getProperty("screenshots", "target/screenshots"));
		dir.mkdirs();
		// Width and height are held to at least 1 because createBitmap rejects 0, which a root
		// that has not been laid out reports.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// A showing dialog is drawn centred over the screen: for example a 300x200 dialog on a
			// 400x800 root is shifted by (50, 300).
			canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// %02d pads the count to two digits, so the third shot of LoginActivity is
		// 03-LoginActivity.png and files sort in order up to 99.
		File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  [screenshot] " + file);
	}

	private static void texts(View view, String indent) {
		// Invisible views are skipped along with their children; a TextView is printed only when
		// it has text or an error, prefixed by its resource entry name when it has one.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		CharSequence error = view instanceof TextView ? ((TextView) view).getError() : null;
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || error != null)) {
			String id = "";
			try {
				// getResourceEntryName throws for an id that is not in the resources, and the view
				// is then printed with no prefix.
				id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
			} catch (Exception e) {
				// an id made in code
			}
			System.out.println(indent + id + ((TextView) view).getText() + (error != null ? " [error] " + error : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
