/*
 * Base class for the screen tests, run under Robolectric. A StubServer starts before each test
 * class, and its ports are kept in system properties so the next class reuses them. The JVM HTTP
 * proxy points at the server. Before each test, static app state is reset; after each test, push
 * timers and the push socket are closed. waitFor idles the main looper until a condition holds,
 * and the other helpers open screens, read texts and log in with the code the server texted.
 */
package com.teldefen;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.teldefen.activity.ActivityOrderForm;
import com.teldefen.activity.LoginActivity;
import com.teldefen.base.Finals;
import com.teldefen.base.SessionManager;
import com.teldefen.push.controller.SendTcp;
import com.teldefen.push.mythread.TcpThread;
import com.teldefen.push.pack.NetTcpClient;
import com.teldefen.util.Subject;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the server stand-in, started afresh for each test class on
 * the same ports, with the proxy setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String MOBILE = "13800000001";
	/**
	 * The server is static and shared with the static helpers of subclasses. It is replaced for
	 * each test class.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The ports default to 0 on the first class. The ports the server reports are then written
		// back, so later classes start on the same ones.
		server = StubServer.start(Integer.getInteger("test.httpPort", 0), Integer.getInteger("test.pushPort", 0));
		System.setProperty("test.httpPort", "" + server.httpPort());
		System.setProperty("test.pushPort", "" + server.pushPort());
		// Clients that honor the JVM proxy properties send their HTTP requests to the local
		// server, whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.httpPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetApp() throws Exception {
		// Static state in the app outlives a test. The push port is set again, chat messages are
		// cleared and the user is logged out.
		Finals.PORT = server.pushPort();
		Finals.msgList.clear();
		SessionManager.getInstance().setUser(null);
		// Sets Subject's private static "instance" to null by reflection, so the next use creates
		// a new instance and no activity from an earlier test is held.
		java.lang.reflect.Field subject = Subject.class.getDeclaredField("instance");
		subject.setAccessible(true);
		subject.set(null, null);
		network(true);
	}

	@After
	public void closePush() throws Exception {
		// Cancelling the reconnect and send timers and closing the client's static socket keeps a
		// push connection from one test from reaching into the next.
		if (TcpThread.reconnectTimer != null) {
			TcpThread.reconnectTimer.cancel();
		}
		if (SendTcp.timer != null) {
			SendTcp.timer.cancel();
		}
		java.lang.reflect.Field socket = NetTcpClient.class.getDeclaredField("socket");
		socket.setAccessible(true);
		if (socket.get(null) != null) {
			((java.net.Socket) socket.get(null)).close();
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing true sets a connected Wi-Fi network as active; passing false sets none.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Idles the main looper until the condition holds (answers from the server come through it). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 10 seconds. The condition is checked before the deadline, so a condition
		// that becomes true on the last pass still succeeds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The short sleep lets server threads answer between looper idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Idles a while for answers that must change nothing. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		// The condition depends only on time, so this keeps idling the looper for half a second.
		waitFor("a while", () -> System.currentTimeMillis() > end);
	}

	/** Waits for the activity to start another screen and returns its intent. */
	protected static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda hand the intent out. Each getNextStartedActivity
		// call takes the intent off Robolectric's queue, so one started screen is returned only
		// once.
		Intent[] next = new Intent[1];
		waitFor("a new screen from " + activity.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, resume and makes the activity visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app(), type));
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list of a tab (page) of the order management screen. */
	protected static ListView list(ActivityOrderForm form, int page) {
		// Uses FragmentPagerAdapter's "android:switcher:<pager id>:<position>" tag to find the
		// page's fragment.
		Fragment f = form.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_order_fragment + ":" + page);
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	/** Asks for a code on the login screen and returns the one the stand-in texted for it. */
	protected static String textedCode(LoginActivity login, String mobile) {
		// The code texted before the click is kept, so a code left over from an earlier login is
		// not taken as the new one.
		String before = server.lastCode(mobile);
		login.findViewById(R.id.tv_get_vcode).performClick();
		waitFor("a texted code", () -> server.lastCode(mobile) != null && !server.lastCode(mobile).equals(before));
		return server.lastCode(mobile);
	}

	/** Logs in as the user does: a code for the mobile, then the code the stand-in texted. */
	protected static Intent login(String mobile) {
		LoginActivity login = open(LoginActivity.class);
		((TextView) login.findViewById(R.id.et_login_phone)).setText(mobile);
		((TextView) login.findViewById(R.id.et_login_vcode)).setText(textedCode(login, mobile));
		login.findViewById(R.id.bt_to_login).performClick();
		Intent home = nextStarted(login);
		// After the next screen starts, a logged-in user must be set in the session.
		assertNotNull(SessionManager.getInstance().getUser());
		return home;
	}
}
