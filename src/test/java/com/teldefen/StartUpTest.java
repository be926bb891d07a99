package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.teldefen.Entity.OrderAdapterBean;
import com.teldefen.activity.ActivityOrderForm;
import com.teldefen.activity.HomeMainActivity;
import com.teldefen.activity.LoginActivity;
import com.teldefen.activity.MainActivity;
import com.teldefen.base.ClientApp;
import com.teldefen.base.SessionManager;
import com.teldefen.util.SharedPreferencesUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/** The start-up and the token refresh. */
public class StartUpTest extends AppTestCase {

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstRunShowsThePagerThenLoginWhenNoOneIsLoggedIn() {
		MainActivity main = open(MainActivity.class);
		assertNotNull(main.findViewById(R.id.view_pager));
		assertEquals(LoginActivity.class.getName(), started(nextStarted(main)));
		assertEquals("/Images/MenuIcon/Enginee/A/", ClientApp.getMsp().getString("centerUrl", null));
	}

	@Test
	public void loggedInWithACurrentTokenGoesHome() {
		login(MOBILE);
		String token = SharedPreferencesUtils.getString(app(), "token", "token", null);
		assertEquals(HomeMainActivity.class.getName(), started(nextStarted(open(MainActivity.class))));
		assertEquals(token, SharedPreferencesUtils.getString(app(), "token", "token", null));
	}

	@Test
	public void expiredTokenIsRenewedWithASaltBeforeHome() {
		login(MOBILE);
		String token = SharedPreferencesUtils.getString(app(), "token", "token", null);
		server.expireToken(MOBILE);
		assertEquals(HomeMainActivity.class.getName(), started(nextStarted(open(MainActivity.class))));
		String renewed = SharedPreferencesUtils.getString(app(), "token", "token", null);
		assertNotEquals(token, renewed);
		assertEquals(renewed, SessionManager.getInstance().getUser().getToken());

		server.expireToken(MOBILE);
		SharedPreferencesUtils.saveString(app(), "psw_key", "psw_key", "changed");
		assertEquals(LoginActivity.class.getName(), started(nextStarted(open(MainActivity.class))));
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		System.setProperty("stub.version", "2.0");
		StubServer gone = StubServer.start(0, 0); // a server of its own, which goes before the download
		System.clearProperty("stub.version");
		System.setProperty("http.proxyPort", "" + gone.httpPort());
		try {
			MainActivity broken = open(MainActivity.class);
			AlertDialog dialog = update();
			gone.stop(); // the download breaks off
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast("下载失败");
			assertNull(shadowOf(broken).getNextStartedActivity());
			assertFalse(SharedPreferencesUtils.getBoolean(app(), "upDataFlag", "isOKapk", true));
		} finally {
			System.setProperty("http.proxyPort", "" + server.httpPort());
		}

		restartServer("2.0");
		File sdcard = new File("/sdcard"); // the device's shared storage, where the app keeps the download
		boolean made = sdcard.mkdir();
		try {
			ShadowAlertDialog.reset();
			MainActivity main = open(MainActivity.class);
			update().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = nextStarted(main);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().getPath().endsWith("sml.apk"));
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			if (made) {
				new File("/sdcard/sml/sml.apk").delete();
				new File("/sdcard/sml").delete();
				sdcard.delete();
			}
			restartServer(null);
		}
	}

	private static AlertDialog update() {
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void restartServer(String version) throws Exception {
		server.stop();
		if (version != null) {
			System.setProperty("stub.version", version);
		}
		try {
			server = StubServer.start(Integer.getInteger("test.httpPort"), Integer.getInteger("test.pushPort"));
		} finally {
			System.clearProperty("stub.version");
		}
	}

	@Test
	public void aRequestWithAnEndedTokenRenewsIt() {
		login(MOBILE);
		String token = SessionManager.getInstance().getUser().getToken();
		server.expireToken(MOBILE);
		ActivityOrderForm form = open(ActivityOrderForm.class);
		waitFor("a new token", () -> !token.equals(SessionManager.getInstance().getUser().getToken()));
		ActivityOrderForm again = open(ActivityOrderForm.class);
		ListView all = list(again, 3);
		waitFor("the orders with the new token", () -> all.getCount() == 10);
		assertEquals("开锁换锁", ((OrderAdapterBean) all.getAdapter().getItem(0)).getChannelName());
		for (Intent next; (next = shadowOf(form).getNextStartedActivity()) != null;) {
			assertNotEquals(LoginActivity.class.getName(), started(next));
		}
	}
}
