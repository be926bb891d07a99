/*
 * Runs the statistics, account, my information, schedule, chat and settings screens under
 * Robolectric against the local StubServer, and checks what they show against the data the server
 * answers with. Most tests enter a screen through fromHome, which logs in, clicks through the home
 * screen and its popup menu, and returns the intent home starts. The row and click helpers build
 * list rows straight from the adapter. qr reads a QR image back with ZXing. passToken asks the
 * server directly whether a login token is still current.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teldefen.Entity.Address;
import com.teldefen.activity.DifferentOrderType;
import com.teldefen.activity.ExchangeActivity;
import com.teldefen.activity.HomeMainActivity;
import com.teldefen.activity.LoginActivity;
import com.teldefen.activity.MyAccountActivity;
import com.teldefen.activity.MyInformationActivity;
import com.teldefen.activity.OrderDetailActivity;
import com.teldefen.activity.OrderStatisticsActivity;
import com.teldefen.activity.ScheduleActivity;
import com.teldefen.activity.SetupActivity;
import com.teldefen.base.ClientApp;
import com.teldefen.base.SessionManager;
import com.teldefen.service.ServerHeartService;
import com.teldefen.sql.StuDBHelper;
import com.teldefen.util.DataCleanManager;
import com.teldefen.util.ExchangeReceiver;
import com.teldefen.util.ImageShower;
import com.teldefen.util.Subject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Statistics, account, my information, schedule, chat, settings. */
public class AccountTest extends AppTestCase {

	/**
	 * Covers both tabs of the statistics screen: the per-state totals and the orders behind one
	 * state on page 0, then the monthly table on page 1.
	 */
	@Test
	public void statisticsByCheckStateLeadToTheOrdersAndTheMonthlyTable() {
		OrderStatisticsActivity stats = open(OrderStatisticsActivity.class, fromHome(R.id.zdtj_layout));
		ListView totals = (ListView) stats.findViewById(R.id.lv_order_list);
		// The adapter is filled only after the server's answer has gone through the main looper,
		// so the count is polled rather than read at once.
		waitFor("the totals", () -> totals.getAdapter().getCount() == 3);
		// Each expected row holds the state label, the order count and the money total, matched in
		// that order against the three text views.
		String[][] rows = { { "未对账", "3", "¥635" }, { "已对账", "2", "¥360" }, { "已结算", "2", "¥350" } };
		for (int i = 0; i < 3; i++) {
			View row = row(totals, i);
			assertEquals(rows[i][0], text(row, R.id.tv_different_item));
			assertEquals(rows[i][1], text(row, R.id.tv_order_num));
			assertEquals(rows[i][2], text(row, R.id.tv_order_all_money));
		}
		// Detaching and reattaching the page-0 fragment rebuilds its view, which asks the server
		// again. settle then lets that answer through, and the count must still be 3, so a
		// repeated answer must not add rows to the list found earlier.
		FragmentManager fm = stats.getSupportFragmentManager();
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
		// page's fragment, so this finds the first tab's fragment.
		Fragment tab = fm.findFragmentByTag("android:switcher:" + R.id.vp_order_statistics + ":0");
		fm.beginTransaction().detach(tab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit(); // its view is made again and asks again
		fm.executePendingTransactions();
		settle();
		assertEquals(3, totals.getAdapter().getCount());
		// Position 1 is the second totals row, the checked state, which has two orders.
		click(totals, 1);
		DifferentOrderType checked = open(DifferentOrderType.class, nextStarted(stats));
		assertEquals("已对账", text(checked, R.id.tv_title));
		ListView orders = (ListView) checked.findViewById(R.id.lv_order_item_detail);
		waitFor("the checked orders", () -> orders.getAdapter().getCount() == 2);
		assertEquals("擦玻璃", text(row(orders, 0), R.id.tv_item_type));
		assertEquals("¥280", text(row(orders, 0), R.id.tv_this_service_price));
		assertEquals("¥80", text(row(orders, 1), R.id.tv_this_service_price));
		click(orders, 0);
		Intent detail = nextStarted(checked);
		// The order id travels as a String extra here, not as an int.
		assertEquals("2011", detail.getStringExtra("orderid"));
		OrderDetailActivity order = open(OrderDetailActivity.class, detail);
		waitFor("the order", () -> "擦玻璃".equals(text(order, R.id.tv_order_title)));

		// Clicking the table radio button must move the pager to page 1, where the monthly list
		// lives.
		stats.findViewById(R.id.rbtn_table_statistic).performClick();
		assertEquals(1, ((ViewPager) stats.findViewById(R.id.vp_order_statistics)).getCurrentItem());
		ListView table = (ListView) stats.findViewById(R.id.lv_history_order_count);
		waitFor("the monthly table", () -> table.getAdapter().getCount() > 1);
		int num = 0, money = 0;
		// Row 0 is skipped, so the sums run over rows 1 onward. substring(1) drops the leading "¥"
		// before parsing.
		for (int i = 1; i < table.getAdapter().getCount(); i++) {
			num += Integer.parseInt(text(row(table, i), R.id.tv_his_order_num));
			money += Integer.parseInt(text(row(table, i), R.id.tv_his_money).substring(1));
		}
		// The monthly sums must match the totals tab: 3 + 2 + 2 = 7 orders and 635 + 360 + 350 =
		// 1345.
		assertEquals(7, num);
		assertEquals(1345, money);
		// The first month row is expected to be the month of the date eight days back, formatted
		// yyyy-MM, so the expected value moves with the day the test runs.
		assertEquals(LocalDate.now().minusDays(8).format(DateTimeFormatter.ofPattern("yyyy-MM")),
				text(row(table, 1), R.id.tv_his_mon));
	}

	/**
	 * Logs in as a second mobile whose engineer has no orders, and checks that the statistics and
	 * schedule screens say so instead of going on.
	 */
	@Test
	public void anEngineerWithoutOrdersIsToldSo() {
		login("13800000002");
		OrderStatisticsActivity stats = open(OrderStatisticsActivity.class);
		ListView totals = (ListView) stats.findViewById(R.id.lv_order_list);
		waitFor("the totals", () -> totals.getAdapter().getCount() == 3);
		// Row 2 is the settled state; its count reads "0".
		assertEquals("0", text(row(totals, 2), R.id.tv_order_num));
		click(totals, 2);
		waitForToast("您的订单数量为0");
		// A tap on a zero-count row shows a toast and must start no screen.
		assertNull(shadowOf(stats).getNextStartedActivity());
		ScheduleActivity schedule = open(ScheduleActivity.class);
		waitForToast("暂无数据");
		// With no schedule data, the list is never given an adapter.
		assertNull(((ListView) schedule.findViewById(R.id.lv_schedule)).getAdapter());
	}

	@Test
	public void accountShowsTheSettledTotal() {
		MyAccountActivity account = open(MyAccountActivity.class, fromHome(R.id.wdzh_layout));
		waitFor("the balance", () -> text(account, R.id.tv_my_account).startsWith("¥"));
		// The balance must equal the settled total from the statistics test, 350. The "¥" is
		// dropped, the rest is parsed as a double and compared with zero tolerance.
		assertEquals(350, Double.parseDouble(text(account, R.id.tv_my_account).substring(1)), 0);
	}

	@Test
	public void myInformationShowsTheQrCodesAndTheDocuments() throws Exception {
		Intent intent = fromHome(R.id.wdzl_layout);
		// Home passes the engineer's photo URL to the screen as the "picurl" extra.
		assertEquals("http://203.0.113.10/Upload/Engineer/1001/photo.png", intent.getStringExtra("picurl"));
		MyInformationActivity info = open(MyInformationActivity.class, intent);
		// The URL in the QR code is built from the "code" value stored in the app's preferences.
		String url = "http://203.0.113.10/engineers/" + ClientApp.getMsp().getString("code", "");
		assertEquals("http://203.0.113.10/engineers/SML1001", url);
		assertEquals("张建国", text(info, R.id.tv_mi_name));
		// The small QR image on the screen must decode to exactly that URL.
		assertEquals(url, qr((ImageView) info.findViewById(R.id.iv_self_2vma)));

		info.findViewById(R.id.iv_self_2vma).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ImageView big = (ImageView) popup.getContentView().findViewById(R.id.iv_pop_erweima);
		// Tapping the small code opens a popup whose image is 600 pixels wide and encodes the same
		// URL.
		assertEquals(600, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
		assertEquals(url, qr(big));

		ListView docs = (ListView) info.findViewById(R.id.lv_my_info);
		waitFor("the documents", () -> docs.getAdapter().getCount() == 2);
		assertEquals("身份证", text(row(docs, 0), R.id.tv_info_title));
		assertEquals("开锁资格证", text(row(docs, 1), R.id.tv_info_title));
		// Tapping the first document must open ImageShower with that document's full-size URL in
		// "big_url".
		click(docs, 0);
		Intent show = nextStarted(info);
		assertEquals(ImageShower.class.getName(), show.getComponent().getClassName());
		assertEquals("http://203.0.113.10/Upload/Engineer/1001/idcard.png", show.getStringExtra("big_url"));
		ImageShower shower = open(ImageShower.class, show);
		ImageView image = (ImageView) shower.findViewById(R.id.iv_look_big_pic);
		waitFor("the full image", () -> image.getDrawable() != null);
		// Tapping the full image closes the viewer, which is seen as isFinishing.
		image.performClick();
		assertTrue(shower.isFinishing());
	}

	@Test
	public void scheduleListsDaysAndOpensAnOrder() {
		// Two clicks: layout_right opens the home popup menu, then layout_pop_4 in it starts the
		// schedule.
		ScheduleActivity schedule = open(ScheduleActivity.class, fromHome(R.id.layout_right, R.id.layout_pop_4));
		ListView list = (ListView) schedule.findViewById(R.id.lv_schedule);
		waitFor("the schedule", () -> list.getAdapter() != null);
		// 订单 2004 (明天 14:00), 2006 (明天 16:00), 2005 (后天), 2007 (三天后)
		assertEquals(7, list.getAdapter().getCount());
		String tomorrow = LocalDate.now().plusDays(1).toString();
		// Row 0 is tomorrow's header. LocalDate.toString gives yyyy-MM-dd, the form the screen is
		// expected to show.
		assertEquals(tomorrow, text(row(list, 0), R.id.tv_show_schedule_time));
		View order = row(list, 1);
		// An order row keeps its own date section hidden, since the header row above already shows
		// the day.
		assertEquals(View.GONE, order.findViewById(R.id.layout_show_data).getVisibility());
		assertEquals("14:00", text(order, R.id.tv_schedule_time));
		assertEquals("HCA", text(order, R.id.tv_schedule_title));
		assertEquals("朝阳区光华路9号 2号楼1801", text(order, R.id.tv_schedule_detail));
		order.findViewById(R.id.schedule_item).performClick();
		Intent detail = nextStarted(schedule);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2004", detail.getStringExtra("orderid"));
		OrderDetailActivity opened = open(OrderDetailActivity.class, detail);
		waitFor("the order", () -> "开锁换锁".equals(text(opened, R.id.tv_order_title)));
	}

	@Test
	public void chatShowsMessagesInAndSendsOwnThroughThePushServer() {
		// 连上后推来的待抢订单在首页响铃
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.notify2), new ShadowMediaPlayer.MediaInfo());
		// The chat intent is taken first, so home and login are done before the push connection
		// starts.
		Intent chatIntent = fromHome(R.id.layout_right, R.id.tv_pop_1);
		// Creating and starting ServerHeartService opens the app's TCP push connection. The test
		// waits until the server reports engineer 1001 as connected.
		Robolectric.buildService(ServerHeartService.class, new Intent(app(), ServerHeartService.class)).create()
				.startCommand(0, 1);
		waitFor("the push connection", () -> server.isConnected(1001));
		// Emptying the static lastSessionId keeps a session from an earlier test from carrying
		// over. The broadcast's SessionID then gives a time row followed by the message row, two
		// rows in all.
		ExchangeReceiver.lastSessionId = "";
		ExchangeActivity chat = open(ExchangeActivity.class, chatIntent);
		ListView list = (ListView) chat.findViewById(R.id.lv_show_msg);
		String yesterday = LocalDate.now().minusDays(1).toString();
		// The broadcast copies what the app receives from the push channel: a JSON body with a
		// SessionID and a Messages array.
		app().sendBroadcast(new Intent("android.intent.action.EXCHANGE_BROADCAST").putExtra("msg", "msg").putExtra("message",
				"{\"SessionID\":\"" + yesterday + "\",\"Messages\":[{\"EID\":1002,\"Name\":\"李秀英\",\"Message\":\"你好\"}]}"));
		waitFor("the message in", () -> list.getAdapter().getCount() == 2);
		assertEquals(yesterday, text(row(list, 0), R.id.tv_exchange_time));
		assertEquals("李秀英", text(row(list, 1), R.id.tv_exchange_name));
		assertEquals("你好", text(row(list, 1), R.id.tv_exchange_msg));

		((TextView) chat.findViewById(R.id.et_input_msg)).setText(" 马上到 ");
		chat.findViewById(R.id.tv_send_msg).performClick();
		// The input is cleared as soon as the message is sent.
		assertEquals("", text(chat, R.id.et_input_msg));
		// The own message comes back through the push server and adds two rows: a time row for
		// today and the message shown on the self side.
		waitFor("the own message back", () -> list.getAdapter().getCount() == 4);
		assertEquals(LocalDate.now().toString(), text(row(list, 2), R.id.tv_exchange_time));
		assertEquals("张建国", text(row(list, 3), R.id.tv_exchange_name_self));
		assertEquals("马上到", text(row(list, 3), R.id.tv_exchange_msg_self));
	}

	@Test
	public void chatRefusesEmptyAndOverlongMessages() {
		login(MOBILE);
		ActivityController<ExchangeActivity> screen = Robolectric.buildActivity(ExchangeActivity.class).setup();
		ExchangeActivity chat = screen.get();
		TextView input = (TextView) chat.findViewById(R.id.et_input_msg);
		// Whitespace-only input counts as empty.
		input.setText("   ");
		chat.findViewById(R.id.tv_send_msg).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		// A char array of 201 zero chars has each replaced by 字, giving 201 characters, one over
		// the 200 limit.
		input.setText(new String(new char[201]).replace('\0', '字'));
		chat.findViewById(R.id.tv_send_msg).performClick();
		assertEquals("发送内容不能超过200字", ShadowToast.getTextOfLatestToast());
		// A refused message stays in the input for the user to shorten.
		assertEquals(201, input.getText().length());
		// Neither refusal may send anything, so no "send.message" broadcast appears among all
		// broadcasts sent.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().noneMatch(i -> "send.message".equals(i.getAction())));
		// After pause, stop and destroy, the Subject singleton must no longer report this chat as
		// the current activity.
		screen.pause().stop().destroy(); // the user leaves the chat
		assertNotSame(chat, Subject.getInstance().currentActivity());
	}

	@Test
	public void settingsClearTheCacheAndLogOut() throws Exception {
		Intent intent = fromHome(R.id.wdsz_layout);
		// A 4096-byte file under cache/img gives the clear-cache action something to delete.
		File dir = new File(app().getCacheDir(), "img");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
			out.write(new byte[4096]);
		}
		// An order row in the local OrderList table lets the test check that logging out empties
		// it.
		StuDBHelper orders = new StuDBHelper(app(), HomeMainActivity.DATABASE_NAME, null, 1);
		Address pushed = new Address();
		pushed.setOrderID(2001);
		assertTrue(orders.insertdb(app(), pushed));
		SetupActivity setup = open(SetupActivity.class, intent);
		setup.findViewById(R.id.ll_clean_cache).performClick();
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		// After clearing, the size shows as "0K", the same form getFormatSize gives for 1023 bytes
		// below.
		assertEquals("0K", text(setup, R.id.tv_show_cache));
		assertFalse(dir.exists());

		String token = SessionManager.getInstance().getUser().getToken();
		// The token must be current before logout, so the later check of 0 shows that logout ended
		// it.
		assertEquals(1, passToken(token));
		setup.findViewById(R.id.layout_out_login).performClick();
		// Logging out asks for confirmation first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(setup).getComponent().getClassName());
		// The default is true, so the assertion also fails if the "isLogin" key is missing.
		assertFalse(ClientApp.getMsp().getBoolean("isLogin", true));
		SQLiteDatabase db = orders.getReadableDatabase();
		try (Cursor rows = db.rawQuery("select * from OrderList", null)) {
			assertEquals(0, rows.getCount());
		}
		// The server may end the token after the login screen opens, so this is polled.
		waitFor("the token ended", () -> passToken(token) == 0);
	}

	@Test
	public void cacheSizesAreFormatted() {
		// The shown cases: under 1024 bytes gives "0K", while KB, MB and GB get one decimal. For
		// example 1.24 × 1024 × 1024 bytes gives "1.2MB".
		assertEquals("0K", DataCleanManager.getFormatSize(1023));
		assertEquals("1.0KB", DataCleanManager.getFormatSize(1024));
		assertEquals("12.5KB", DataCleanManager.getFormatSize(12.5 * 1024));
		assertEquals("1.2MB", DataCleanManager.getFormatSize(1.24 * 1024 * 1024));
		assertEquals("2.0GB", DataCleanManager.getFormatSize(2.0 * 1024 * 1024 * 1024));
	}

	/** Logs in, opens home, clicks there (then in the popup that opened) and returns the screen it starts. */
	private static Intent fromHome(int... clicks) {
		HomeMainActivity home = open(HomeMainActivity.class, login(MOBILE));
		home.findViewById(clicks[0]).performClick();
		for (int i = 1; i < clicks.length; i++) {
			// Each click after the first goes to the latest popup window, which the click before
			// is expected to have opened.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(clicks[i])
					.performClick();
		}
		return nextStarted(home);
	}

	private static View row(ListView list, int position) {
		// Passing a null convertView builds a new row from the adapter, whether or not the list
		// has laid that row out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// performItemClick runs the list's item click listener as a tap would, with the adapter's
		// id for that position.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/**
	 * Copies the bitmap's ARGB pixels into an int array, turns them into luminance with a hybrid
	 * binarizer, and lets QRCodeReader decode the text. If no code is found, decode throws.
	 */
	private static String qr(ImageView view) throws Exception {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** The stand-in's answer State for UserInfo/GetPassToken: 1 while the token is current. */
	private static int passToken(String token) {
		try (InputStream in = new URL("http://127.0.0.1:" + server.httpPort() + "/api/UserInfo/GetPassToken?token="
				+ java.net.URLEncoder.encode(token, "UTF-8")).openStream()) {
			// Returns 1 if the body contains "State":1 and 0 otherwise. Any I/O failure becomes an
			// AssertionError, so callers inside waitFor lambdas need no throws clause.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"State\":1") ? 1 : 0;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
