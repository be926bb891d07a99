/*
 * Runs the home screen under Robolectric against the local StubServer: stored orders in the local
 * OrderList table, orders pushed and removed over TCP, grabbing, order details, swipe deletion,
 * the network banner, and the push packet parser against a bare server socket. Orders are written
 * straight into the table through StuDBHelper, and rows and stored read it back. locate simulates
 * a GPS fix 0.01° west of the longitude order() uses. orderPacket and next build and read the push
 * packets: little-endian, with the length at bytes 2–3 and the type at byte 4.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.Entity.Address;
import com.teldefen.activity.ActivityOrderForm;
import com.teldefen.activity.ExchangeActivity;
import com.teldefen.activity.HomeMainActivity;
import com.teldefen.activity.LoginActivity;
import com.teldefen.activity.MyAccountActivity;
import com.teldefen.activity.MyInformationActivity;
import com.teldefen.activity.OrderDetailActivity;
import com.teldefen.activity.OrderDetailsActivity;
import com.teldefen.activity.OrderStatisticsActivity;
import com.teldefen.activity.RoblistActivity;
import com.teldefen.activity.RoblistFailActivity;
import com.teldefen.activity.ScheduleActivity;
import com.teldefen.activity.SetupActivity;
import com.teldefen.base.ClientApp;
import com.teldefen.base.Finals;
import com.teldefen.base.SessionManager;
import com.teldefen.push.byteutil.User;
import com.teldefen.push.mythread.TcpThread;
import com.teldefen.service.ServerHeartService;
import com.teldefen.sql.StuDBHelper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Home, pushed orders over TCP, grabbing, an order's details, deleting, the banner. */
public class HomeTest extends AppTestCase {

	/**
	 * Checks the home screen's texts, that an order stored before home opens is listed, and that
	 * each of the seven links starts its screen.
	 */
	@Test
	public void homeShowsTheEngineerStoredOrdersAndItsLinks() {
		store(order(3001, "朝阳区建国路88号"));
		HomeMainActivity home = home();
		assertEquals("张建国", text(home, R.id.tv_uname));
		assertEquals(MOBILE, text(home, R.id.tv_uphone));
		assertEquals("锁匠师", text(home, R.id.radio_gongchengshi));
		assertEquals(1, count(home));
		// The row's text is the place plus ",1单元" from order(), then a newline and the time
		// "10:00"; listed matches by prefix.
		assertTrue(listed(home, "朝阳区建国路88号\n10:00"));
		Class<?>[] screens = { MyInformationActivity.class, MyAccountActivity.class, SetupActivity.class,
				OrderStatisticsActivity.class, ExchangeActivity.class, ActivityOrderForm.class, ScheduleActivity.class };
		int[] links = { R.id.wdzl_layout, R.id.wdzh_layout, R.id.wdsz_layout, R.id.zdtj_layout, R.id.tv_pop_1,
				R.id.tv_pop_2, R.id.layout_pop_4 };
		for (int i = 0; i < links.length; i++) {
			View link = home.findViewById(links[i]);
			// Items of the top-right menu are not in the activity's views, so the menu is opened
			// again before each one is found in the popup.
			if (link == null) { // an item of the top-right menu
				home.findViewById(R.id.layout_right).performClick();
				link = popup().findViewById(links[i]);
			}
			link.performClick();
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}
	}

	@Test
	public void pushedOrdersComeAndGoChatArrivesAndASecondLoginForcesLogout() throws Exception {
		HomeMainActivity home = home();
		// Media info is registered for the notification sound, so Robolectric's player accepts
		// that data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/"
				+ R.raw.notify2), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
		// Holds the shadow of each MediaPlayer created, so the test can check that the sound was
		// started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
		Robolectric.buildService(ServerHeartService.class, new Intent(app(), ServerHeartService.class)).create()
				.startCommand(0, 1);
		// Once the push service connects, the server's open orders 2001–2003 must land in the
		// local table.
		waitFor("the open orders", () -> stored(2001) && stored(2002) && stored(2003));
		waitFor("the list refreshed", () -> listed(home, "朝阳区建国路88号") && listed(home, "西城区西单北大街120号"));

		// Cleared so only a player created after the new push counts.
		sound[0] = null;
		int id = server.pushNewOrder();
		// The server's place name ends with id % 100; for id 2042 that is 42 followed by 号.
		waitFor("the new order", () -> stored(id) && listed(home, "丰台区南三环西路" + id % 100 + "号"));
		waitFor("the sound", () -> sound[0] != null && sound[0].getState() == ShadowMediaPlayer.State.STARTED);
		// Another engineer, 1002, takes the order on the server, and the app must drop it from the
		// table and the list.
		server.grabOrder(id, 1002);
		waitFor("the taken order gone", () -> !stored(id) && !listed(home, "丰台区南三环西路" + id % 100 + "号"));

		ExchangeActivity chat = open(ExchangeActivity.class);
		((TextView) chat.findViewById(R.id.et_input_msg)).setText("师傅已出发");
		chat.findViewById(R.id.tv_send_msg).performClick();
		// A message sent from the chat must come back through the push channel into
		// Finals.msgList.
		waitFor("the chat relayed", () -> Finals.msgList.stream().anyMatch(m -> "师傅已出发".equals(m.getMessage())));

		// A second connection sends a raw packet on the push port. The socket stays open while the
		// test waits for home to start the login screen.
		try (Socket other = new Socket("127.0.0.1", server.pushPort())) {
			other.getOutputStream().write(new byte[] { (byte) 0x95, (byte) 0xCA, 10, 0, 8, (byte) 0xE9, 3, 0, 0, 9 });
			Intent[] next = new Intent[1];
			waitFor("the login screen", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
					&& LoginActivity.class.getName().equals(next[0].getComponent().getClassName()));
		}
		assertFalse(ClientApp.getMsp().getBoolean("isLogin", true));
		// The forced logout also empties the local order table.
		waitFor("the table emptied", () -> rows() == 0);
	}

	@Test
	public void grabFromHomeShowsTheDistanceThenSuccessOrFailure() {
		locate(39.9, 116.4);
		// Both orders exist on the server, but the second is taken by engineer 1002 before the app
		// grabs it.
		int open = server.pushNewOrder(), taken = server.pushNewOrder();
		server.grabOrder(taken, 1002);
		store(order(open, "开放路1号"), order(taken, "已抢路2号"));
		HomeMainActivity home = home();
		View popup = grab(home, "开放路1号");
		// At latitude 39.9°, 0.01° of longitude is about 111.3 km × cos 39.9° × 0.01 ≈ 0.85 km,
		// shown as "0.9km".
		assertEquals("距离 0.9km\n开放路1号1单元", text(popup, R.id.tv_main_pop_2));
		popup.findViewById(R.id.tv_main_pop_4).performClick();
		Intent success = nextStarted(home);
		assertEquals(RoblistActivity.class.getName(), success.getComponent().getClassName());
		// A successful grab sets the order's state on the server to 1 and removes it from the
		// local table.
		assertEquals(1, server.orderState(open));
		assertFalse(stored(open));
		RoblistActivity done = open(RoblistActivity.class, success);
		done.findViewById(R.id.lookorder).performClick();
		Intent detail = nextStarted(done);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + open, detail.getStringExtra("orderid"));

		// Grabbing the already taken order must lead to the failure screen.
		grab(home, "已抢路2号").findViewById(R.id.tv_main_pop_4).performClick();
		assertEquals(RoblistFailActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void orderDetailsShowDistanceAndCostsAndTakeTheOrder() {
		locate(39.9, 116.4);
		int id = server.pushNewOrder();
		store(order(id, "详情路3号"), order(2007, "金融大街35号"));
		HomeMainActivity home = home();
		View row = row(home, "详情路3号");
		// The position comes from the laid-out row, so the click goes to the same row that is
		// shown.
		list(home).performItemClick(row, list(home).getPositionForView(row), 0);
		Intent intent = nextStarted(home);
		// The order id goes to the details screen as an int extra named "order_id".
		assertEquals(id, intent.getIntExtra("order_id", 0));
		OrderDetailsActivity details = open(OrderDetailsActivity.class, intent);
		// The phone text is built from the id, so this waits for the answer for this order and not
		// an earlier one.
		waitFor("the order", () -> text(details, R.id.tv_takeorder_phone).equals("用户电话 1390000" + id));
		assertTrue(text(details, R.id.tv_get_order_title).endsWith("\n\n距离 0.9km"));
		details.findViewById(R.id.bt_tack_orders).performClick();
		Intent success = nextStarted(details);
		assertEquals(RoblistActivity.class.getName(), success.getComponent().getClassName());
		// After taking the order, the success screen gets the id as an int "orderid" extra.
		assertEquals(id, success.getIntExtra("orderid", 0));
		assertEquals(1, server.orderState(id));
		waitFor("the taken order out of the table", () -> !stored(id));

		row = row(home, "金融大街35号");
		list(home).performItemClick(row, list(home).getPositionForView(row), 0);
		OrderDetailsActivity charged = open(OrderDetailsActivity.class, nextStarted(home));
		ListView costs = charged.findViewById(R.id.lv_cost_detail);
		// Order 2007 has two cost lines on the server. The second one shows its quantity after ×,
		// and its amount as a decimal with 元.
		waitFor("the cost lines", () -> costs.getAdapter().getCount() == 2);
		View line = costs.getAdapter().getView(1, null, costs);
		assertEquals("空调清洗 ×2", text(line, R.id.tv_cost_name));
		assertEquals("200.0元", text(line, R.id.tv_cost_money));
	}

	@Test
	public void swipeDeletesARowAndTheMenuClearsAll() {
		store(order(3001, "甲路1号"), order(3002, "乙路2号"));
		HomeMainActivity home = home();
		ListView list = list(home);
		View row = row(home, "甲路1号");
		// The touches go through the vertical middle of the laid-out row.
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A horizontal drag from x 300 to 0 within 100 ms is the swipe that should slide the row
		// open to show its menu.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, y, 0));
		assertTrue(row.getScrollX() > 0);
		ArrayList<View> delete = new ArrayList<View>();
		row.findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
		((ViewGroup) delete.get(0).getParent()).getChildAt(0).performClick(); // the blank item beside 删除
		// Tapping the item beside 删除 must keep the order.
		assertTrue(stored(3001));
		// Tapping 删除 removes the order from the table and from the list.
		delete.get(0).performClick();
		assertFalse(stored(3001));
		assertEquals(1, count(home));
		assertTrue(listed(home, "乙路2号"));

		home.findViewById(R.id.layout_right).performClick();
		// layout_pop_3 in the menu clears all orders after the positive button of the confirm
		// dialog is pressed.
		popup().findViewById(R.id.layout_pop_3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("all orders cleared", () -> rows() == 0 && count(home) == 0);
	}

	@Test
	public void networkBannerFollowsConnectivity() {
		HomeMainActivity home = home();
		View banner = home.findViewById(R.id.net_error);
		// The shadow's active network is changed first, then the broadcast is sent, so the
		// receiver sees the new state.
		network(false);
		app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
		network(true);
		app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor("the banner gone", () -> banner.getVisibility() == View.GONE);
	}

	@Test
	public void pushPacketsAreParsedAndBadOnesIgnored() throws Exception {
		// A bare server socket on a free loopback port takes the app's TCP connection in place of
		// the StubServer, so the test sees the exact bytes.
		try (ServerSocket fake = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// The address, port and static user fields are set before the thread starts, because
			// the connection uses them.
			Finals.ServerAddress = "127.0.0.1";
			Finals.PORT = fake.getLocalPort();
			User.setEid(1001);
			User.Module = "A";
			new TcpThread(app()).start();
			Socket socket = fake.accept();
			// The 10-second read timeout makes a missing packet fail the test instead of hanging
			// it.
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			// The first packet of type 8 after connecting must carry the body shown.
			assertEquals("8:E9030000", next(in, 8));
			byte[] order = orderPacket(1, 7001, "开锁换锁|新路1号|2单元|10:00|HCA|116.41|39.9");
			out.write(order);
			// Each handled order packet is answered with a type 4 packet whose body is 01.
			assertEquals("4:01", next(in, 4));
			// The address and unit are stored joined by a comma, and the category byte 1 is stored
			// as "1".
			assertEquals("开锁换锁|新路1号,2单元|1|10:00|HCA|116.41|39.9", stored(7001, "Title, Address, Category, Time, icon, X, Y"));
			out.write(order);
			assertEquals("4:01", next(in, 4));
			// The same packet sent twice is acknowledged again but still leaves one row for the
			// order.
			assertEquals(1, rows("OrderID=7001"));
			// a packet that comes in two reads, the second read holding the next packet too
			byte[] split = orderPacket(1, 7002, "开锁换锁|新路2号|3单元|11:00|HCA|116.41|39.9");
			// The first 9 bytes go out alone, and the pause lets the app read them before the
			// rest. The second write then holds the end of this packet and all of the next one,
			// and both must be parsed.
			out.write(split, 0, 9);
			Thread.sleep(300);
			byte[] after = orderPacket(1, 7003, "开锁换锁|新路3号|4单元|12:00|HCA|116.41|39.9");
			out.write(ByteBuffer.allocate(split.length - 9 + after.length).put(split, 9, split.length - 9).put(after).array());
			assertEquals("4:01", next(in, 4));
			assertEquals("4:01", next(in, 4));
			assertEquals("新路2号,3单元|新路3号,4单元", stored(7002, "Address") + "|" + stored(7003, "Address"));
			// After two malformed packets, the table still holds exactly the three orders
			// 7001–7003, so neither was stored.
			for (byte[] bad : new byte[][] { { 0x12, 0x34, 8, 0, 3, 1, 1, 0 },
					{ (byte) 0x95, (byte) 0xCA, 10, 0, 3, 1, 1, 0x5A, 0x1B, 0 } }) {
				out.write(bad);
				Thread.sleep(300);
			}
			assertEquals(3, rows());
			// An operation byte of 0 removes order 7001 from the table.
			out.write(orderPacket(0, 7001, ""));
			assertEquals("4:01", next(in, 4));
			assertFalse(stored(7001));
		}
	}

	@Test
	public void localTableFindsAndDeletesByOrderId() {
		StuDBHelper table = new StuDBHelper(app(), HomeMainActivity.DATABASE_NAME, null, 1);
		Address a = order(3001, "甲路1号"), b = order(3002, "乙路2号");
		table.querydb(app(), a);
		// Search finds nothing before any insert.
		assertFalse(table.searchdb(app(), a));
		// Each insert returns true, including the second insert of a.
		assertTrue(table.insertdb(app(), a) && table.insertdb(app(), a) && table.insertdb(app(), b));
		assertTrue(table.searchdb(app(), a));
		assertTrue(table.deletedb(app(), a));
		// After one delete, search no longer finds a while b remains, and deleting a again returns
		// false.
		assertFalse(table.searchdb(app(), a));
		assertTrue(table.searchdb(app(), b));
		assertFalse(table.deletedb(app(), a));
	}

	private static HomeMainActivity home() {
		return open(HomeMainActivity.class, login(MOBILE));
	}

	/** A pushed order as SendTcp stores it, 0.01° east of the located point. */
	private static Address order(int id, String place) {
		// Longitude 116.41 is 0.01° east of the 116.4 that locate sets, which gives the "0.9km"
		// distance.
		Address a = new Address();
		a.setOrderID(id);
		a.setTitle("开锁换锁");
		a.setAddress(place + ",1单元");
		a.setCategory("1");
		a.setTime("10:00");
		a.setX("116.41");
		a.setY("39.9");
		a.setOpearate(1);
		return a;
	}

	private static void store(Address... orders) {
		for (Address a : orders) {
			// A new helper is made for each order; each insert goes to the same
			// HomeMainActivity.DATABASE_NAME database.
			new StuDBHelper(app(), HomeMainActivity.DATABASE_NAME, null, 1).insertdb(app(), a);
		}
	}

	private static boolean stored(int id) {
		return rows("OrderID=" + id) > 0;
	}

	private static int rows() {
		return rows(null);
	}

	private static int rows(String where) {
		StuDBHelper table = new StuDBHelper(app(), HomeMainActivity.DATABASE_NAME, null, 1);
		table.creatdb(app());
		// A null where clause counts every row in OrderList.
		int n = (int) DatabaseUtils.queryNumEntries(table.getReadableDatabase(), "OrderList", where);
		table.close();
		return n;
	}

	/** The order's row in the local table, its columns joined with "|". */
	private static String stored(int id, String columns) {
		StuDBHelper table = new StuDBHelper(app(), HomeMainActivity.DATABASE_NAME, null, 1);
		// The column list and the id go into the SQL as given.
		Cursor c = table.getReadableDatabase().rawQuery("select " + columns + " from OrderList where OrderID=" + id, null);
		StringBuilder sb = new StringBuilder();
		// Appends each column of the first row with "|" between; if no row matches, the result is
		// an empty string.
		for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
			sb.append(i == 0 ? "" : "|").append(c.getString(i));
		}
		c.close();
		table.close();
		return sb.toString();
	}

	private static ListView list(Activity home) {
		return home.findViewById(R.id.lv_order_list);
	}

	private static int count(Activity home) {
		return list(home).getAdapter().getCount();
	}

	private static boolean listed(Activity home, String place) {
		ListView list = list(home);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the row's title text by prefix, because the title also holds the unit and
			// the time.
			if (text(list.getAdapter().getView(i, null, list), R.id.title_welcome).startsWith(place)) {
				return true;
			}
		}
		return false;
	}

	/** The row shown for the place, as laid out on the screen. */
	private static View row(Activity home, String place) {
		// Only the list's laid-out children are searched, and the test waits until the row
		// appears. The result is a view on screen, so touch coordinates and getPositionForView
		// work on it.
		ListView list = list(home);
		View[] row = new View[1];
		waitFor("the row of " + place, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (text(row[0] = list.getChildAt(i), R.id.title_welcome).startsWith(place)) {
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	private static View grab(Activity home, String place) {
		// The grab button of the row opens a popup; its content view is returned.
		row(home, place).findViewById(R.id.tv_get_this_order).performClick();
		return popup();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void locate(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// Sends the fix through the shadow LocationManager and waits until the session's location
		// has that longitude, so the app has taken the fix in before orders are shown.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		waitFor("the location", () -> SessionManager.getInstance().getBDLocation() != null
				&& SessionManager.getInstance().getBDLocation().getLongitude() == lng);
	}

	/** 95 CA | length | type 3 | opr | category 1 | orderId | name length | name | closing byte. */
	private static byte[] orderPacket(int opr, int id, String name) {
		byte[] text = name.getBytes(StandardCharsets.UTF_8);
		// 14 fixed bytes: 2 lead, 2 length, 1 type, 1 operation, 1 category, 4 id, 2 name length
		// and 1 closing. A 10-byte name gives a length field of 24.
		ByteBuffer p = ByteBuffer.allocate(14 + text.length).order(ByteOrder.LITTLE_ENDIAN);
		p.put((byte) 0x95).put((byte) 0xCA).putShort((short) (14 + text.length)).put((byte) 3);
		p.put((byte) opr).put((byte) 1).putInt(id).putShort((short) text.length).put(text).put((byte) 0x0D);
		return p.array();
	}

	/** The next packet of that type from the app, as "type:body" in hex (heartbeats are skipped). */
	private static String next(DataInputStream in, int type) throws Exception {
		while (true) {
			byte[] head = new byte[5];
			in.readFully(head);
			// The little-endian length at bytes 2–3 counts the whole packet, so 5 header bytes are
			// subtracted to get the rest.
			byte[] rest = new byte[(head[2] & 0xFF | (head[3] & 0xFF) << 8) - 5];
			in.readFully(rest);
			if (head[4] == type) {
				StringBuilder sb = new StringBuilder(type + ":");
				// The last byte of the rest, the closing byte, is left out of the hex body.
				// Packets of any other type, such as heartbeats, are read and skipped.
				for (int i = 0; i < rest.length - 1; i++) {
					sb.append(String.format("%02X", rest[i]));
				}
				return sb.toString();
			}
		}
	}
}
