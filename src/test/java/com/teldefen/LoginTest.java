/*
 * Drives the login screen under Robolectric against the stub server: asking for a texted code, a
 * number the server refuses, a full login, and a wrong code. Each test opens LoginActivity, fills
 * the phone field, clicks, and waits on the main looper for the visible outcome before checking
 * server, session and stored state.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.teldefen.activity.HomeMainActivity;
import com.teldefen.activity.LoginActivity;
import com.teldefen.base.ClientApp;
import com.teldefen.base.SessionManager;
import com.teldefen.util.SharedPreferencesUtils;

import org.junit.Test;

/** The texted code and the log-in. */
public class LoginTest extends AppTestCase {

	@Test
	public void codeIsSentAndTheButtonCountsDown() {
		LoginActivity login = open(LoginActivity.class);
		((TextView) login.findViewById(R.id.et_login_phone)).setText(MOBILE);
		login.findViewById(R.id.tv_get_vcode).performClick();
		// The label changes to a countdown only after the code request has come back, so waiting
		// on it guarantees the server holds the code before lastCode is read.
		waitFor("the countdown", () -> text(login, R.id.tv_get_vcode).endsWith("秒"));
		assertEquals(6, server.lastCode(MOBILE).length());
		// During the countdown the button is not clickable, so a second request cannot start.
		assertFalse(login.findViewById(R.id.tv_get_vcode).isClickable());
	}

	@Test
	public void refusedMobileShowsTheServersMessage() {
		LoginActivity login = open(LoginActivity.class);
		((TextView) login.findViewById(R.id.et_login_phone)).setText("13912345678");
		login.findViewById(R.id.tv_get_vcode).performClick();
		waitForToast("该手机号未注册");
		// A refused number leaves the button clickable, showing that no countdown was started.
		assertTrue(login.findViewById(R.id.tv_get_vcode).isClickable());
	}

	@Test
	public void loginSavesTheSessionAndOpensHome() {
		// login returns the intent started after logging in; the checks that follow cover each
		// place the session is kept: SessionManager in memory, the app preferences, the keyed
		// preferences and the LoginSqlite database.
		Intent home = login(MOBILE);
		assertEquals(HomeMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("张建国", SessionManager.getInstance().getUser().getRealName());
		assertTrue(ClientApp.getMsp().getBoolean("isLogin", false));
		assertEquals(1001, ClientApp.getMsp().getInt("userId", 0));
		assertEquals("127.0.0.1", ClientApp.getMsp().getString("IP", ""));
		assertEquals("k1001Lock", SharedPreferencesUtils.getString(app(), "psw_key", "psw_key", null));
		assertEquals(SessionManager.getInstance().getUser().getToken(),
				SharedPreferencesUtils.getString(app(), "token", "token", null));
		// The database is opened read-only so that the check cannot change the app's own table.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("LoginSqlite.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor rows = db.rawQuery("select MemberID from LoginList", null);
		assertTrue(rows.moveToFirst());
		assertEquals("1001", rows.getString(0));
		db.close();
	}

	@Test
	public void wrongCodeIsRefused() {
		LoginActivity login = open(LoginActivity.class);
		((TextView) login.findViewById(R.id.et_login_phone)).setText(MOBILE);
		((TextView) login.findViewById(R.id.et_login_vcode)).setText("000000".equals(textedCode(login, MOBILE)) ? "111111" : "000000");
		login.findViewById(R.id.bt_to_login).performClick();
		waitForToast("验证码错误");
		// No started activity and no session user together show that the refused login left
		// nothing half done.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(SessionManager.getInstance().getUser());
	}
}
