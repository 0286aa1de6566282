/*
 * Drives the app under Robolectric the way a phone and its user would, for tests that go through
 * whole screens. The constructor and restart put the app's static state back and reset Server, so
 * each test starts from a known state. Every action (launch, tap, type, press, pull, touch) ends
 * in settle, which repeats step until nothing has happened for a while. Step is the only place
 * that builds, stops, restarts and destroys activities and services, using the lists screens,
 * stopped and forResult. Intents with no component are kept in outside, and a test answers them
 * later through answer.
 */
package com.melvilor.disk99;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.melvilor.disk99.standin.Server;
import com.melvilor.disk99.standin.Web;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device under Robolectric: starts the app from its launcher, runs the main looper while the
 * app's threads work, and builds each activity and service the app starts, as Android would.
 */
public class Device {
	/** How long the app must stay quiet to count as settled. */
	private static final long QUIET_MS = 300;
	/**
	 * Wall-clock ceiling for settle and until, so an app that never goes quiet fails the test
	 * after a minute instead of hanging it.
	 */
	private static final long LIMIT_MS = 60000;
	/** Main-thread work delayed by up to this much is waited for (the device's clock is moved on). */
	private static final long DELAY_MS = 15000;

	public final Application app = RuntimeEnvironment.getApplication();
	/** Activities the device built, oldest first. */
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/** Started services by class name. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** Intents handed to other apps (browser, camera, installer...). */
	public final List<Intent> outside = new ArrayList<>();

	/** Called with each screen as it is covered or closed, while it still shows. */
	public java.util.function.Consumer<Activity> onLeave = a -> { };

	/**
	 * Screens this class paused and stopped because another was started over them; step restarts
	 * one when it is back on top, and restart needs it to know that only destroy is left.
	 */
	private final List<Activity> stopped = new ArrayList<>();
	/**
	 * Maps each activity started for a result to {caller, requestCode}; step reads it when that
	 * activity finishes.
	 */
	private final Map<Activity, Object[]> forResult = new HashMap<>();

	/** A fresh install of the app, with a new server behind it. */
	public Device() {
		// The first call only records the static fields as they stand; later calls put them back.
		resetStatics();
		Server.reset(true);
		// Points the app's IP and upgrade lookups at paths that Web serves, so no real network is
		// used.
		System.setProperty("disk99.ipservice", Web.get().url("/ip"));
		System.setProperty("disk99.upgrade", Web.get().url("/upgrade/version.xml"));
		// Reports external storage as mounted, so the app's file code sees an SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Since Android 4.0 background data is always allowed.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		// Registers PhoneMedia under the "media" authority, which is where picture's MediaStore
		// inserts go.
		Robolectric.setupContentProvider(com.melvilor.disk99.standin.PhoneMedia.class, "media");
	}

	/** The app's process is killed: its screens, services and memory go; files, preferences and the server stay. */
	public void restart() {
		// Screens already stopped only need destroy; live ones go through pause and stop first,
		// and destroyed ones are skipped.
		for (ActivityController<? extends Activity> c : screens) {
			if (stopped.contains(c.get())) {
				c.destroy();
			} else if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		screens.clear();
		services.clear();
		stopped.clear();
		forResult.clear();
		// Memory is lost with the process, so static fields go back to their recorded values; the
		// files on disk are left alone.
		resetStatics();
		Server.reset(false);
	}

	/** Starts the app as the home screen would, through the manifest's launcher intent. */
	public Activity launch() {
		// A null caller and request code -1 mean no result is tracked and no screen is stopped.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		return settle();
	}

	/** The activity on top, or null. */
	public Activity top() {
		// Searches from the newest screen down and skips finishing or destroyed ones; returns null
		// when none is left.
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity a = screens.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** The innermost child that an ActivityGroup on top shows, or the top activity itself. */
	public Activity leaf() {
		Activity a = top();
		// Goes down through nested groups until one shows no child.
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		// isInstance is false for null, so an empty stack fails with "nothing" on top.
		if (!cls.isInstance(a)) {
			throw new AssertionError("on top: " + (a == null ? "nothing" : a.getClass().getSimpleName()) + ", not " + cls.getSimpleName());
		}
		return (T) a;
	}

	/** Runs the app until it has been quiet for a while. */
	public Activity settle() {
		return settle(QUIET_MS);
	}

	/**
	 * Uses real time, because the app's own threads run outside the main looper. Example: step is
	 * busy at 0 ms and idle after that, so the call returns at about 300 ms; a step that is busy
	 * every time fails at 60 s.
	 */
	public Activity settle(long quietMs) {
		long start = System.currentTimeMillis();
		long quietSince = start;
		while (System.currentTimeMillis() - quietSince < quietMs) {
			if (System.currentTimeMillis() - start > LIMIT_MS) {
				throw new AssertionError("the app did not settle");
			}
			if (step()) {
				quietSince = System.currentTimeMillis();
			} else {
				// A short real sleep lets background threads finish their work before the next
				// round.
				sleep(10);
			}
		}
		return top();
	}

	/** Runs the app until the condition holds. */
	public void until(BooleanSupplier condition) {
		long start = System.currentTimeMillis();
		// The condition is checked before every round; once it holds, settle still runs so the
		// work that follows it finishes.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() - start > LIMIT_MS) {
				throw new AssertionError("the condition never held");
			}
			if (!step()) {
				sleep(10);
			}
		}
		settle();
	}

	/** One round: due main-thread work, then the activities and services the app started. */
	private boolean step() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Work that is already due counts as activity.
		boolean busy = !looper.isIdle();
		// Example: a task posted 2000 ms ahead gives wait 2000, which is within DELAY_MS, so the
		// clock jumps and the task runs. A task 20000 ms ahead is left alone, so settle can finish
		// before it. A wait of zero or less is skipped.
		long wait = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		if (!busy && wait > 0 && wait <= DELAY_MS) {
			looper.idleFor(Duration.ofMillis(wait));
			busy = true;
		}
		// Always moves the clock 10 ms, so tasks due within that span run on every round.
		looper.idleFor(Duration.ofMillis(10));
		Activity any = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
		ShadowActivity.IntentForResult next;
		// Drains every pending start, with the current top as caller, so each new screen becomes
		// the caller of the next one.
		while (any != null && (next = shadowOf(any).getNextStartedActivityForResult()) != null) {
			start(next.intent, top(), next.requestCode);
			busy = true;
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			String name = service.getComponent().getClassName();
			if (!services.containsKey(name)) {
				// A service is built and created only on its first start; later starts reuse the
				// same controller.
				services.put(name, Robolectric.buildService(classOf(name, Service.class), service).create());
			}
			// Every start gets flags 0 and startId 1.
			services.get(name).startCommand(0, 1);
			busy = true;
		}
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			// A stop for a service that was never built is ignored, but it still counts as
			// activity.
			ServiceController<? extends Service> c = services.remove(service.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
			busy = true;
		}
		// Goes through a snapshot of screens. A finishing screen still showing gets onLeave and is
		// paused and stopped; it is destroyed; then its result goes to the caller. This happens
		// before that caller is restarted below.
		for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
			Activity a = c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				if (!stopped.contains(a)) {
					onLeave.accept(a);
					c.pause().stop();
				}
				c.destroy();
				stopped.remove(a);
				Object[] request = forResult.remove(a);
				if (request != null) {
					deliver((Activity) request[0], (Integer) request[1], a);
				}
				busy = true;
			}
		}
		for (ActivityController<? extends Activity> c : screens) {
			// Robolectric answers getCurrentFocus from a field of its own; Android asks the window.
			for (Activity a = c.get(); a != null && !a.isDestroyed(); a = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null) {
				shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
			}
		}
		Activity top = top();
		// Only the top screen is restarted, at most one per round; the next round handles the next
		// one.
		if (top != null && stopped.remove(top)) {
			controllerOf(top).restart().resume().postResume().topActivityResumed(true);
			busy = true;
		}
		return busy;
	}

	/**
	 * The caller gets an entry in forResult or asked only when it is not null and requestCode is 0
	 * or more.
	 */
	private void start(Intent sent, Activity caller, int requestCode) {
		// Android hands the started activity a copy of the intent made through a Parcel.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Implicit intents are never resolved, even ones the app's own manifest could take; they
		// go to outside, and to asked if a result is wanted.
		if (intent.getComponent() == null) {
			outside.add(intent);
			if (caller != null && requestCode >= 0) {
				asked.put(intent, new Object[] {caller, requestCode});
			}
			return;
		}
		// Single-top to the class already on top gives that screen the intent through newIntent;
		// no screen is added and any request code is dropped.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top() != null
				&& top().getClass().getName().equals(intent.getComponent().getClassName())) {
			controllerOf(top()).newIntent(intent);
			return;
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(classOf(intent.getComponent().getClassName(), Activity.class), intent);
		screens.add(c);
		// setup runs the new screen's whole start-up before the caller is paused below.
		c.setup();
		if (caller != null && requestCode >= 0) {
			forResult.put(c.get(), new Object[] {caller, requestCode});
		}
		// A caller that is finishing or already stopped is left for step to handle.
		if (caller != null && !caller.isFinishing() && !stopped.contains(caller)) {
			onLeave.accept(caller);
			controllerOf(caller).pause().stop();
			stopped.add(caller);
		}
	}

	/** Hands a finished activity's result to the screen that asked for it (inside a group: its shown child). */
	private void deliver(Activity caller, int requestCode, Activity finished) {
		// Inside a group, the child it shows gets the result instead of the group.
		Activity target = caller;
		while (target instanceof ActivityGroup && ((ActivityGroup) target).getLocalActivityManager().getCurrentActivity() != null) {
			target = ((ActivityGroup) target).getLocalActivityManager().getCurrentActivity();
		}
		shadowOf(target).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		// Matches by identity; children of an ActivityGroup are not in screens, so passing one
		// throws.
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new AssertionError(a + " was not started by the device");
	}

	/** Presses a key on the top activity. */
	public Activity press(int keyCode) {
		// Sends a down and an up event to the top activity, not to the leaf.
		Activity a = top();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return settle();
	}

	public Activity back() {
		return press(KeyEvent.KEYCODE_BACK);
	}

	/** Taps a view (found in the leaf screen, or given) and lets the app settle. */
	public Activity tap(int id) {
		// Looks in the leaf first, then in the top activity, so the views of a group's own frame
		// (for example a tab bar) can also be found.
		View v = leaf().findViewById(id);
		if (v == null) {
			v = top().findViewById(id);
		}
		return tap(v);
	}

	public Activity tap(View v) {
		if (v == null) {
			throw new AssertionError("no such view");
		}
		// performClick calls the click listener at once; settle then runs whatever the listener
		// queued.
		v.performClick();
		return settle();
	}

	/** Types into a field of the leaf screen, which takes the focus as a finger would give it. */
	public void type(int id, String text) {
		// An id that is missing gives a NullPointerException; a view that is not a TextView gives
		// a ClassCastException.
		android.widget.TextView field = (android.widget.TextView) leaf().findViewById(id);
		// Focus comes first so the focus sync in step reports this field as focused, as on a
		// phone.
		field.requestFocus();
		field.setText(text);
		settle();
	}

	/** The content of the popup window shown last; it must still show. */
	public View popup() {
		// Only the newest popup is checked, so an older one that still shows is not found once a
		// newer one has closed.
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			throw new AssertionError("no popup shows");
		}
		return popup.getContentView();
	}

	/** The dialog shown last; it must still show. */
	public android.app.Dialog dialog() {
		// As with popup, only the newest dialog counts.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog shows");
		}
		return dialog;
	}

	/** The text of the latest toast, or null. */
	public String toast() {
		// Returns the latest text even after that toast has gone.
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** A new user registers through the app from its first start, and lands on the main screen. */
	public Activity register(String name, String password, String email) {
		// Each type and tap settles before the next, so every field is filled on the screen that
		// shows at that moment.
		launch();
		tap(R.id.first_use_Button);
		type(R.id.et_user_name, name);
		type(R.id.et_email, email);
		type(R.id.et_password, password);
		type(R.id.et_confirm_password, password);
		return tap(R.id.btn_register);
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> classOf(String name, Class<T> base) {
		try {
			// Loads and initialises the class; a class that is not a subclass of base gives
			// ClassCastException, and a missing class gives AssertionError.
			return (Class<? extends T>) Class.forName(name, true, Device.class.getClassLoader()).asSubclass(base);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again; the settle loop goes on anyway.
			Thread.currentThread().interrupt();
		}
	}

	/** Static fields of the app's classes as they stood before the first test, restored before each. */
	private static Map<Field, Object> initial;

	/**
	 * Cancels the transfer timer of the fileUtil singleton, if there is one, before its fields are
	 * put back.
	 */
	private static void resetStatics() {
		// The process that dies takes its timer thread with it.
		Object fileUtil = org.robolectric.util.ReflectionHelpers.getStaticField(com.melvilor.disk99.util.FileUtil.class, "fileUtil");
		if (fileUtil != null && org.robolectric.util.ReflectionHelpers.getField(fileUtil, "transferTimer") != null) {
			((java.util.Timer) org.robolectric.util.ReflectionHelpers.getField(fileUtil, "transferTimer")).cancel();
		}
		try {
			// initial is static, so it is recorded only once per class loader and kept for every
			// later Device.
			if (initial == null) {
				initial = new HashMap<>();
				// Loads every compiled class of the app, which also runs their static
				// initialisers.
				for (String name : appClasses(new File("target/classes"), "")) {
					for (Field f : Class.forName(name, true, Device.class.getClassLoader()).getDeclaredFields()) {
						// Keeps static reference fields, final or not, and non-final static
						// primitives. Example: static final List cache is kept, static int count
						// is kept, static final int MAX is skipped.
						if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
								|| Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
							f.setAccessible(true);
							// Stores a copy, so later changes to the live collection do not change
							// the record.
							initial.put(f, copy(f.get(null)));
						}
					}
				}
				return;
			}
			// Copies again on every restore, so a test's changes never reach the record.
			for (Map.Entry<Field, Object> e : initial.entrySet()) {
				Field f = e.getKey();
				Object value = copy(e.getValue());
				// Non-final fields are assigned. Final collections and maps are cleared and
				// refilled in place. Other final objects keep their current state.
				if (!Modifier.isFinal(f.getModifiers())) {
					f.set(null, value);
				} else if (value instanceof Collection) {
					((Collection<Object>) f.get(null)).clear();
					((Collection<Object>) f.get(null)).addAll((Collection<Object>) value);
				} else if (value instanceof Map) {
					((Map<Object, Object>) f.get(null)).clear();
					((Map<Object, Object>) f.get(null)).putAll((Map<Object, Object>) value);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object copy(Object value) {
		try {
			if (value instanceof Collection) {
				Collection<Object> c = (Collection<Object>) value.getClass().getConstructor().newInstance();
				c.addAll((Collection<Object>) value);
				return c;
			}
			if (value instanceof Map) {
				Map<Object, Object> m = (Map<Object, Object>) value.getClass().getConstructor().newInstance();
				m.putAll((Map<Object, Object>) value);
				return m;
			}
		} catch (ReflectiveOperationException e) {
			// not a plain collection: kept as it is
		}
		return value;
	}

	/**
	 * Example: target/classes/com/melvilor/disk99/Device.class gives "com.melvilor.disk99.Device";
	 * nested classes come out as Outer$Inner. A missing directory gives an empty list.
	 */
	private static List<String> appClasses(File dir, String pkg) {
		List<String> names = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					names.addAll(appClasses(f, pkg + f.getName() + "."));
				} else if (f.getName().endsWith(".class")) {
					names.add(pkg + f.getName().substring(0, f.getName().length() - 6));
				}
			}
		}
		return names;
	}
	/** A file of this many bytes in a user's tree on the server, as another client of the server would put it there. */
	public void serverFile(String user, String jniPath, int size) {
		// Creates any missing folders and writes size zero bytes, replacing an existing file.
		File f = Server.get().file(user, jniPath);
		f.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			out.write(new byte[size]);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The rows a list of the leaf screen shows (its header and footer rows left out), top first. */
	private List<View> rows(int listId) {
		// Only children that are laid out now are read, not every adapter item. Header and footer
		// rows are filtered out for ListView only.
		android.widget.AbsListView list = (android.widget.AbsListView) leaf().findViewById(listId);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int position = list.getPositionForView(row);
			if (!(list instanceof android.widget.ListView) || position >= ((android.widget.ListView) list).getHeaderViewsCount()
					&& position < list.getCount() - ((android.widget.ListView) list).getFooterViewsCount()) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row of a list of the leaf screen that shows this text. */
	public View row(int listId, String text) {
		// Returns the first row, from the top, with a visible TextView whose whole text equals
		// text.
		for (View row : rows(listId)) {
			if (shows(row, text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(View v, String text) {
		// A hidden view hides all its children, because this returns before looking inside.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** A finger taps a row of a list of the leaf screen. */
	public Activity tapRow(int listId, String text) {
		// performItemClick gives the item click listener the row, its position and its adapter id.
		android.widget.AbsListView list = (android.widget.AbsListView) leaf().findViewById(listId);
		View row = row(listId, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return settle();
	}

	/** A finger touches a view and lifts (for views that act on touch, not on click). */
	public Activity touch(View v) {
		// Both events share the current uptime and touch at (1,1); the clock does not move.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		return settle();
	}
	/** A finger touches the screen outside the popup that shows: a popup that allows it closes. */
	public Activity outside() {
		long now = SystemClock.uptimeMillis();
		// ACTION_OUTSIDE goes to the root of the popup's content view.
		popup().getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		return settle();
	}

	/** A picture the phone has: a small JPEG written at the path and indexed by the media store under its folder. */
	public File picture(File file) {
		// Writes a 40 by 30 black RGB JPEG. Example: …/DCIM/Camera/a.jpg is listed as "a.jpg" in
		// the bucket "Camera".
		file.getParentFile().mkdirs();
		try {
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		android.content.ContentValues values = new android.content.ContentValues();
		values.put(android.provider.MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	/** Intents for other apps that asked for a result, with the screen and request code. */
	private final Map<Intent, Object[]> asked = new HashMap<>();

	/** The other app that took a request for a result (camera...) answers it. */
	public Activity answer(Intent request, int resultCode, Intent data) {
		// Keys are the copies kept in outside and Intent does not override equals, so the test
		// must pass that object. The entry is removed, so a second answer gets null and throws.
		Object[] caller = asked.remove(request);
		Activity target = (Activity) caller[0];
		while (target instanceof ActivityGroup && ((ActivityGroup) target).getLocalActivityManager().getCurrentActivity() != null) {
			target = ((ActivityGroup) target).getLocalActivityManager().getCurrentActivity();
		}
		shadowOf(target).callOnActivityResult((Integer) caller[1], resultCode, data);
		return settle();
	}

	/** The app starts again on a device that forgets its last account: it opens on the first-use screen. */
	public void forget() {
		// The process is killed first; then the preferences file is cleared with commit, which
		// writes it at once, before the next launch reads it.
		restart();
		app.getSharedPreferences("IsSaveLoginName", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** A registered user logs in through the app from its first-use screen, and lands on the main screen. */
	public Activity login(String name, String password) {
		// Same pattern as register: launch, open login, fill both fields, then tap R.id.Loading.
		launch();
		tap(R.id.rl_go_login);
		type(R.id.et_account, name);
		type(R.id.et_user_Password, password);
		return tap(R.id.Loading);
	}

	/** A finger pulls a list of the leaf screen down from its top, far enough to refresh it, and lifts. */
	public Activity pull(int listId) {
		// Down at y 10, a move to y 1000, and up there, a drag of 990 pixels. All three events
		// share the uptime base.
		View list = leaf().findViewById(listId);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 10, 1000, 0));
		return settle();
	}

	/** A text view of each row of a list of the leaf screen that has it, top first. */
	public List<String> texts(int listId, int textId) {
		// Rows without textId are skipped, so the result can be shorter than the number of rows.
		List<String> texts = new ArrayList<>();
		for (View row : rows(listId)) {
			View text = row.findViewById(textId);
			if (text != null) {
				texts.add(((android.widget.TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** Taps a view of the screens a group on top shows, at any depth (a sub-tab inside a tab). */
	public Activity tapInside(int id) {
		// Searches from the top down into groups; the outermost screen that has the id wins.
		for (Activity a = top(); a != null; a = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null) {
			if (a.findViewById(id) != null) {
				return tap(a.findViewById(id));
			}
		}
		throw new AssertionError("no such view");
	}

	/** Taps the entry of the upload picker with this name, scrolled into view. */
	public Activity pick(String name) {
		// Reads android.R.id.list of the top screen; every item must be an UpLoadFileInfo, matched
		// on Name.
		android.widget.ListView list = (android.widget.ListView) top().findViewById(android.R.id.list);
		for (int position = 0; position < list.getCount(); position++) {
			if (((com.melvilor.disk99.entity.UpLoadFileInfo) list.getItemAtPosition(position)).Name.equals(name)) {
				// setSelection scrolls the list, and settle lets it lay out. Example: position 25
				// with first visible 20 clicks child 5; the position is also passed as the item
				// id.
				list.setSelection(position);
				settle();
				list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
				return settle();
			}
		}
		throw new AssertionError("no entry " + name);
	}
}
