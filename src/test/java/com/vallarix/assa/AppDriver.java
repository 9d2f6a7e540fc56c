/*
 * Drives the app under Robolectric as a device would, and gives tests words for what a user does:
 * start, tap, type, go back, read texts. Every launch goes through launch(), which keeps a stack
 * of activity controllers and pauses and stops the screen it covers. settle() is the loop that
 * turns the app's own startActivity and finish calls into launches and removals, and finish()
 * hands a finished screen's result back to the screen that asked for it before that one resumes.
 * Nearly every action ends in settle(), so the app's follow-up work has run by the time the test
 * looks. Failed checks report describe(): the top screen's name and the texts it shows.
 */
package com.vallarix.assa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallarix.assa.activity.MainAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.CityDBManager;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.utils.jsonrpc.JSONRPCClient;
import com.vallarix.assa.utils.jsonrpc.JSONRPCParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.BackendRunner;
import backend.Store;

/**
 * Runs the app as Android would: activities started by the app are created on a stack, covered ones
 * stop, finished ones go and hand their result to the one that asked for it. Background tasks run
 * as they are started; their results come through the main looper.
 */
public class AppDriver {

	/**
	 * The one backend that BackendRunner holds, shared by every driver in the run.
	 */
	public final Backend backend = BackendRunner.backend;
	/**
	 * Controllers in start order; the last is the top screen, and an empty list means the app has
	 * closed.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Who started an activity for a result, and with which request code. */
	private final Map<Activity, Activity> requester = new IdentityHashMap<>();
	private final Map<Activity, Integer> requestCode = new IdentityHashMap<>();
	/** Every screen the app has started, in order. */
	public final List<Class<?>> launched = new ArrayList<>();
	/** Intents for other apps (browser, dialer, installer). */
	public final List<Intent> outside = new ArrayList<>();

	public AppDriver() {
		// AsyncTask work then runs on the thread that executes it, while its results still arrive
		// as posts to the main looper, which settle() idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// a fresh install's data folder, where CityDBManager copies R.raw.city by its absolute path
		File regions = new File(CityDBManager.DB_PATH, CityDBManager.DB_NAME);
		// mkdirs comes before delete so the folder exists even on the first run; deleting the file
		// makes each driver start without the copied database.
		regions.getParentFile().mkdirs();
		regions.delete();
	}

	/**
	 * A member of the backend, logged in on this device as a sign-in would leave it (for jobs that
	 * are not about signing in).
	 */
	public Store.Member login(String mobile) {
		// Every member made here gets the same password, and the fresh session is what later
		// backend calls in call() send.
		Store.Member m = backend.store.addMember(mobile, "abc12345");
		JSONObject info = new JSONObject();
		info.put("sessionID", backend.store.newSession(m));
		info.put("memberID", m.memberID);
		info.put("mobile", mobile);
		info.put("hasPaymentPassword", "NO");
		// Stored through the app's own UserInfo, so screens read the login just as they would
		// after a real sign-in; no payment password is set.
		UserInfo.saveLoginInfo(RuntimeEnvironment.getApplication(), info);
		return m;
	}

	/** The introduction pages have been seen for this version: a start skips them. */
	public void seenIntroduction() {
		SharePreferenceUtil.putString(RuntimeEnvironment.getApplication(), "app_version", "1.0.0", true);
	}

	/** Starts the app with the introduction seen and no start ad, and runs until the home screen shows. */
	public MainAty home() {
		seenIntroduction();
		// With the start ad gone from the seed, the start screen has nothing to show before it
		// moves on to the home screen.
		backend.store.seed.remove("appStartAd");
		start();
		return waitFor(MainAty.class);
	}

	/** Taps the home screen's grid entry at this position, after {@link #home()} when another screen is on top. */
	public void openFromHome(int position) {
		if (!(top() instanceof MainAty))
			home();
		((GridView) view(R.id.main_gv)).performItemClick(null, position, position);
		settle();
	}

	/** Calls the backend as the app does, in the session of the member logged in on this device. */
	public JSONObject call(String method, Map<String, Object> params) {
		// This writes into the caller's map, so a map reused across calls keeps the last session.
		params.put("sessionID", UserInfo.getSessionID(RuntimeEnvironment.getApplication()));
		try {
			return JSONRPCClient.create(backend.url() + "/smartservice/jsonrpc/smartengines",
					JSONRPCParams.Versions.VERSION_2).callJSONObject(method, params);
		} catch (Exception e) {
			// Any failure of the call, including an error answer from the backend, ends the test
			// here.
			throw new AssertionError(e);
		}
	}

	/** Starts the app from its launcher screen and runs until it is quiet. */
	public Activity start() {
		// No requester and code -1, so no result is ever routed from the launcher screen.
		launch(new Intent(Intent.ACTION_MAIN).setClassName(
				"com.vallarix.assa", "com.vallarix.assa.activity.AppStartAty"), null, -1);
		settle();
		return top();
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, Activity from, int code) {
		Class<? extends Activity> cls;
		try {
			// An intent with no component throws here too, so it lands in outside along with
			// intents for classes the test classpath lacks.
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (Exception e) {
			outside.add(intent);
			return;
		}
		launched.add(cls);
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// Android's order: the screen below pauses first, the new one runs through to resumed, and
		// only then does the one below stop.
		if (below != null)
			below.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		if (from != null && code >= 0) {
			// The key is the instance the controller built, which is the same object settle() and
			// finish() later get from the controller.
			requester.put(c.get(), from);
			requestCode.put(c.get(), code);
		}
		c.setup();
		if (below != null)
			below.stop();
	}

	/** Runs the main looper, starting and finishing activities, until nothing changes for a while. */
	public void settle() {
		ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
		int quiet = 0;
		// Three passes in a row with no launch or finish, 20 ms apart, count as quiet; any change
		// resets the count, which gives background threads time to post their answers.
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			// the newest start comes first: launch them in the order they were started
			List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
			for (ShadowActivity.IntentForResult next; (next = started.getNextStartedActivityForResult()) != null;)
				starts.add(0, next);
			for (ShadowActivity.IntentForResult next : starts) {
				// Each start is credited to whatever is on top when it launches, so after the
				// first start in one pass, the next ones count as requested by the screen just
				// launched.
				launch(next.intent, top(), next.requestCode);
				changed = true;
			}
			// Walking down from the top keeps the indexes of lower entries valid while finish()
			// removes entries.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing() || a.isDestroyed()) {
					finish(i);
					changed = true;
				}
			}
			if (changed) {
				quiet = 0;
			} else {
				quiet++;
				sleep(20);
			}
		}
	}

	private void finish(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Activity a = c.get();
		// Compared after the removal: the entry was the top one exactly when its old index now
		// equals the new size.
		boolean wasTop = i == stack.size();
		if (!a.isDestroyed()) {
			// A covered screen was already paused when something was launched over it, so only the
			// top one pauses here.
			if (wasTop)
				c.pause();
			c.stop().destroy();
		}
		Activity from = requester.remove(a);
		Integer code = requestCode.remove(a);
		// A screen finishing under others leaves the top untouched and delivers no result.
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> now = stack.get(stack.size() - 1);
			now.restart();
			// The result goes only to the screen that asked for it, and only between restart and
			// resume, as Android does; a screen that did not ask just comes back.
			if (from == now.get())
				shadowOf(from).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			now.resume();
		}
	}

	/** The screen on top, or null when the app has closed. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs until the top screen is a cls, and returns it. */
	public <T extends Activity> T waitFor(Class<T> cls) {
		// An app that has closed gives a null top, which isInstance rejects, so waiting goes on.
		waitUntil(() -> cls.isInstance(top()), "screen " + cls.getSimpleName());
		return cls.cast(top());
	}

	/** Runs until the condition holds, for at most ten seconds. */
	public void waitUntil(BooleanSupplier condition, String what) {
		settle();
		for (int tries = 0; !condition.getAsBoolean(); tries++) {
			// Up to 501 checks with about 20 ms of sleep between them, plus each settle(), makes
			// roughly ten seconds before failing.
			if (tries > 500)
				fail("waited for " + what + "; on " + describe());
			sleep(20);
			settle();
		}
	}

	/** Lets time pass on the main looper (timers, delayed posts). */
	public void advance(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	/** The screen on top is made again, as Android does when the device turns. */
	public void recreate() {
		// This and the two methods below act on the top controller and throw when the stack is
		// empty.
		stack.get(stack.size() - 1).recreate();
		settle();
	}

	/** The user leaves the app (home key): the screen on top pauses and stops. */
	public void leave() {
		stack.get(stack.size() - 1).pause().stop();
		settle();
	}

	/** The user comes back to the app left with {@link #leave()}. */
	public void comeBack() {
		stack.get(stack.size() - 1).restart().resume();
		settle();
	}

	public View view(int id) {
		View v = top().findViewById(id);
		if (v == null)
			fail("no view " + top().getResources().getResourceEntryName(id) + " on " + describe());
		return v;
	}

	public void click(int id) {
		view(id).performClick();
		settle();
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The text of a view inside a row or other view. */
	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The shown view under root whose text is this, or null. */
	public static View find(View root, String text) {
		// INVISIBLE and GONE roots are both skipped along with their whole subtree.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// A depth-first search that returns the first view whose whole text matches exactly.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the text on the top screen (for views the code names by no id). */
	public void clickText(String text) {
		clickText(top().getWindow().getDecorView(), text);
	}

	/** Taps the text shown under root, or the view around it that takes the click (a NavButton). */
	public void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null)
			fail("no " + text + " on " + describe());
		// Climbs to the nearest ancestor with a click listener; if none has one, the topmost view
		// reached is clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		settle();
	}

	/** How many data rows a list on the top screen holds (headers and footers left out). */
	public int count(int list) {
		ListView lv = (ListView) view(list);
		// For example, a getCount of 12 with one header and one footer gives 10.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The data rows a list on the top screen shows, laid out as on a screen. */
	public List<View> rows(int list) {
		settle();
		ListView lv = (ListView) view(list);
		// A fixed 1080 by 4000 pixel measure and layout makes the ListView create its row views,
		// which it does only when laid out.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 4000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			int position = lv.getFirstVisiblePosition() + i;
			// Only positions between the headers and the footers are data rows.
			if (position >= lv.getHeaderViewsCount() && position < lv.getCount() - lv.getFooterViewsCount())
				rows.add(lv.getChildAt(i));
		}
		return rows;
	}

	/** Taps a data row of a list on the top screen. */
	public void tapRow(int list, int row) {
		View v = rows(list).get(row);
		ListView lv = (ListView) view(list);
		// Data row n is adapter position n plus the number of headers.
		int position = row + lv.getHeaderViewsCount();
		lv.performItemClick(v, position, lv.getItemIdAtPosition(position));
		settle();
	}

	/** Digits typed on the screen's MyKeyboard. */
	public void keys(String digits) {
		int[] keys = { R.id.widget_keyboard_0_btn, R.id.widget_keyboard_1_btn, R.id.widget_keyboard_2_btn,
				R.id.widget_keyboard_3_btn, R.id.widget_keyboard_4_btn, R.id.widget_keyboard_5_btn,
				R.id.widget_keyboard_6_btn, R.id.widget_keyboard_7_btn, R.id.widget_keyboard_8_btn,
				R.id.widget_keyboard_9_btn };
		for (char c : digits.toCharArray())
			click(keys[c - '0']);
	}

	/** The back key, pressed and released, as a device sends it. */
	public void back() {
		// Both halves are sent because screens may act on the down or on the up key.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The dialog on top, or null when none is showing. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog is kept even after it is dismissed, hence the isShowing check.
		return d != null && d.isShowing() ? d : null;
	}

	/** Clicks a view of the dialog on top (MyDialog: comm_dialog_ok_btn, comm_dialog_cancel_btn). */
	public void clickInDialog(int id) {
		// Throws when no dialog is showing.
		dialog().findViewById(id).performClick();
		settle();
	}

	/** Runs until a dialog showing this text is up. */
	public void waitDialog(String text) {
		// describe() holds the screen's texts as well as the dialog's, so the text may be matched
		// on either.
		waitUntil(() -> dialog() != null && describe().contains(text), "dialog " + text);
	}

	public String toast() {
		// The text of the latest toast, which may come from an earlier action.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The top screen's name and the texts shown on it. */
	public String describe() {
		Activity a = top();
		if (a == null)
			return "(no screen)";
		List<String> texts = new ArrayList<>();
		collect(a.getWindow().getDecorView(), texts);
		// For example "MainAty [a, b]", then " dialog [c]" when a dialog is showing.
		String shown = a.getClass().getSimpleName() + " " + texts;
		Dialog d = dialog();
		if (d != null) {
			List<String> dialogTexts = new ArrayList<>();
			collect(d.getWindow().getDecorView(), dialogTexts);
			shown += " dialog " + dialogTexts;
		}
		return shown;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out; texts are gathered top-down in child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so code further up can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
