package ws.cactus.alarmamundial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ws.cactus.alarmamundial.stubs.DataServer;

/**
 * Does the host's part for the start and the tests: runs the data server stand-in and points the
 * proxy setting at it, creates and starts the services the app asked for, and lets the main looper
 * deliver what the background threads post.
 */
public class AppHost {

	private static final List<Runnable> running = new ArrayList<Runnable>();

	/**
	 * Ends what a test started. Support-v4's LocalBroadcastManager is a static that would outlive
	 * the test with its receivers and its application context, so a new one is made for the next.
	 */
	public static void stop() {
		for (int i = running.size() - 1; i >= 0; i--) {
			running.get(i).run();
		}
		running.clear();
		try {
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static DataServer startServer() throws IOException {
		DataServer server = new DataServer(0, Paths.get("stubs/server/data").toAbsolutePath());
		server.start();
		running.add(server::stop);
		useProxy(server.getPort());
		return server;
	}

	/** Points the proxy setting at a port where nothing listens. */
	public static void noServer() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			useProxy(socket.getLocalPort());
		}
	}

	private static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		running.add(() -> main.pause().stop().destroy());
		startServices();
		return main;
	}

	/** Creates and starts each service that startService asked for. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
				running.add(service::destroy);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens the activity that the app started last, if any. */
	@SuppressWarnings("unchecked")
	public static Activity openStartedActivity() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).setup();
			running.add(() -> activity.pause().stop().destroy());
			return activity.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Idles the main looper, letting background work post to it and animations run, for about a
	 * second.
	 */
	public static void settle() {
		settleUntil(() -> false, 1000);
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void settleUntil(BooleanSupplier condition) {
		if (!settleUntil(condition, 10000)) {
			throw new AssertionError("condition not reached");
		}
	}

	private static boolean settleUntil(BooleanSupplier condition, long millis) {
		long end = System.nanoTime() + millis * 1000000L;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.nanoTime() < end);
		return false;
	}

	/** The texts of the text views that are shown, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
