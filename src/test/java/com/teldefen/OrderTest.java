/*
 * Exercises the engineer's order screens end to end under Robolectric: the tabbed order lists with
 * paging, an order's detail (confirm, complete, cancel, delete a cost line, call, map), the
 * screens that add hours, area, counts or products, and adding a product by scanning a QR code.
 * Before each test a fresh seeded StubServer replaces the shared one and the engineer logs in;
 * after it, the shared server comes back, so order changes never leak between tests. The app
 * reaches the server through the HTTP proxy port and push port that useServer sets, while cart
 * reads an order straight from the server without the proxy. The drag, pullUp and pullDown helpers
 * feed synthetic touches to a list's pull-to-refresh parent, and frame turns text into a camera
 * preview frame.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.teldefen.Entity.OrderAdapterBean;
import com.teldefen.Entity.ShoppingCarBean;
import com.teldefen.activity.ActivityOrderForm;
import com.teldefen.activity.AddServiceActivity;
import com.teldefen.activity.AddServiceActivity0;
import com.teldefen.activity.AddServiceActivity2;
import com.teldefen.activity.AddServiceActivity3;
import com.teldefen.activity.AddServiceActivity4;
import com.teldefen.activity.MapActivity;
import com.teldefen.activity.OrderDetailActivity;
import com.teldefen.base.Finals;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFAsyncHttpClient;
import com.teldefen.util.GetNewTokenUtil;
import com.teldefen.util.MipcaActivityCapture;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;

/** The order lists, an order's detail, added services and scanned products. */
public class OrderTest extends AppTestCase {

	private static StubServer classServer;

	/** The tests change orders at the server: each has its own, seeded, on ports of its own. */
	@Before
	public void seededServer() throws Exception {
		// Saved before useServer replaces the static server field.
		classServer = server;
		useServer(StubServer.start(0, 0));
		// Logging in after useServer sends the login to the new server, which holds none of the
		// previous server's sessions.
		login(MOBILE);
	}

	@After
	public void classServerBack() throws Exception {
		// The per-test server is stopped before the shared one is put back, so its ports are
		// released.
		server.stop();
		useServer(classServer);
	}

	/**
	 * Switches every route the app uses to s: the static server field (which cart and the
	 * assertions read), the proxy port for HTTP, the push port, and the token refresh client. Call
	 * it before logging in, or the login goes to the old server.
	 */
	private static void useServer(StubServer s) throws Exception {
		server = s;
		System.setProperty("http.proxyPort", "" + s.httpPort());
		Finals.PORT = s.pushPort();
		// the token refresh keeps one client, made with the proxy setting of its time
		java.lang.reflect.Field tokenClient = GetNewTokenUtil.class.getDeclaredField("mHttpClient");
		tokenClient.setAccessible(true);
		// The field is static, hence the null target; the fresh client is made after the proxy
		// port has been set.
		tokenClient.set(null, new RFAsyncHttpClient());
	}

	/**
	 * The radio buttons and the pager are linked both ways: type_3 shows page 2 and type_4 page 3,
	 * and setting page 0 at the end checks type_1. Pages hold 10 orders, so pulling up on the full
	 * list brings 11 and pulling down reloads the first 10. The seeded dates are relative to
	 * today, hence the expected text is worked out from LocalDate.now().
	 */
	@Test
	public void orderListsShowTabsPagesAndOpenAnOrder() {
		ActivityOrderForm form = open(ActivityOrderForm.class);
		ViewPager pager = (ViewPager) form.findViewById(R.id.vp_order_fragment);
		form.findViewById(R.id.rbtn_order_type_3).performClick();
		assertEquals(2, pager.getCurrentItem());
		ListView done = list(form, 2);
		waitFor("已完成", () -> done.getCount() == 5);
		assertEquals("海淀区学院路30号 7号楼", text(row(done, 0), R.id.title1_all));
		form.findViewById(R.id.rbtn_order_type_4).performClick();
		assertEquals(3, pager.getCurrentItem());
		ListView all = list(form, 3);
		waitFor("全部, page 1", () -> all.getCount() == 10);
		View first = row(all, 0);
		assertEquals("开锁换锁", text(first, R.id.title_all));
		assertEquals("朝阳区光华路9号 2号楼1801", text(first, R.id.title1_all));
		assertEquals(LocalDate.now().minusDays(1) + " 12:48", text(first, R.id.title2_all));
		pullUp(all);
		waitFor("全部, page 2", () -> all.getCount() == 11);
		pullDown(all);
		waitFor("全部, page 1 again", () -> all.getCount() == 10);
		shadowOf(all).performItemClick(0);
		Intent detail = shadowOf(form).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2004", detail.getStringExtra("orderid"));
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) form.findViewById(R.id.rbtn_order_type_1)).isChecked());
	}

	/**
	 * Confirming order 2004 moves it to state 2, hides the confirm button, shows the complete
	 * button and relabels the cancel button so that it opens AddServiceActivity0. With the token
	 * expired, the first completion only renews the token and leaves the order at state 2 with the
	 * button still shown; the second completion reaches state 4.
	 */
	@Test
	public void confirmThenCompleteAnOrder() {
		OrderDetailActivity detail = detail("2004");
		assertEquals("取消订单", text(detail, R.id.btn_service_cancel));
		detail.findViewById(R.id.btn_service_ensure).performClick();
		waitForToast("成功确认");
		assertEquals(2, server.orderState(2004));
		waitFor("完成 shown", () -> detail.findViewById(R.id.btn_service_over).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_service_ensure).getVisibility());
		assertEquals("增加服务", text(detail, R.id.btn_service_cancel));
		detail.findViewById(R.id.btn_service_cancel).performClick();
		assertEquals(AddServiceActivity0.class.getName(), nextStarted(detail).getComponent().getClassName());
		String token = SessionManager.getInstance().getUser().getToken();
		server.expireToken(MOBILE);
		detail.findViewById(R.id.btn_service_over).performClick();
		dialogOk("确认");
		waitFor("a new token", () -> !token.equals(SessionManager.getInstance().getUser().getToken()));
		assertEquals(2, server.orderState(2004));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_service_over).getVisibility());
		detail.findViewById(R.id.btn_service_over).performClick();
		dialogOk("确认");
		waitForToast("完成订单");
		assertEquals(4, server.orderState(2004));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_service_cancel).getVisibility());
	}

	/**
	 * Order 2005 goes to state 0 and its detail finishes. The second part checks that the list,
	 * paused while the detail cancels order 2001, reloads on resume so that its one row
	 * disappears.
	 */
	@Test
	public void cancelAnOrder() {
		OrderDetailActivity detail = detail("2005");
		assertEquals("取消订单", text(detail, R.id.btn_service_cancel));
		detail.findViewById(R.id.btn_service_cancel).performClick();
		dialogOk("确认");
		waitForToast("取消订单成功");
		assertEquals(0, server.orderState(2005));
		assertTrue(detail.isFinishing());

		login("13800000002"); // an engineer whose one open order is cancelled from the order list
		server.grabOrder(2001, 1002);
		// Built with a controller rather than open so that the test can pause and resume the list
		// around the cancel.
		ActivityController<ActivityOrderForm> form = Robolectric.buildActivity(ActivityOrderForm.class).setup();
		ListView open = list(form.get(), 0);
		waitFor("the open order", () -> open.getCount() == 1);
		shadowOf(open).performItemClick(0);
		OrderDetailActivity last = detail(shadowOf(form.get()).getNextStartedActivity().getStringExtra("orderid"));
		form.pause();
		last.findViewById(R.id.btn_service_cancel).performClick();
		dialogOk("确认");
		waitFor("the order cancelled", () -> server.orderState(2001) == 0 && last.isFinishing());
		form.resume().postResume();
		// settle lets the reload started by the resume finish before the count is read.
		settle();
		assertEquals(0, open.getCount());
	}

	/**
	 * The two cost lines total ¥280; deleting the first leaves ¥200. The server's cart is checked
	 * for the deleted id followed by a comma, so that id 12 is not matched by a remaining 123.
	 */
	@Test
	public void deleteACostLine() throws Exception {
		OrderDetailActivity detail = detail("2007");
		ListView lines = (ListView) detail.findViewById(R.id.lv_show_detail_money);
		assertEquals(2, lines.getCount());
		assertEquals("¥280", text(detail, R.id.tv_all_price));
		int id = ((ShoppingCarBean) lines.getAdapter().getItem(0)).getProductID();
		// getChildAt returns nothing until the list has been measured and laid out.
		lay(lines);
		lines.getChildAt(0).findViewById(R.id.tv_delete_cost).performClick();
		waitFor("the line gone", () -> lines.getCount() == 1);
		assertEquals("¥200", text(detail, R.id.tv_all_price));
		assertEquals("空调清洗 ×2", text(row(lines, 0), R.id.tv_shopping_car_type));
		assertFalse(cart(2007).contains("\"ProductID\":" + id + ","));
	}

	@Test
	public void callTheCustomerAndShowTheAddressOnTheMap() {
		OrderDetailActivity detail = detail("2006");
		assertEquals("13900002006", text(detail, R.id.tv_show_tel));
		detail.findViewById(R.id.tv_call_phone).performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900002006", call.getDataString());
		detail.findViewById(R.id.tv_order_address1).performClick();
		Intent map = nextStarted(detail);
		// The longitude travels as a string with six decimals; MapActivity parses it back, so the
		// map centre is compared as doubles within 1e-9.
		assertEquals("116.448000", map.getStringExtra("X"));
		MapActivity shown = open(MapActivity.class, map);
		assertEquals("东城区东直门南大街5号", text(shown, R.id.tv_title));
		LatLng centre = ((MapView) shown.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
		assertEquals(39.924, centre.latitude, 1e-9);
		assertEquals(116.448, centre.longitude, 1e-9);
	}

	/**
	 * For order 2006 the detail opens AddServiceActivity2, which prices by area: 10㎡ for ¥140 is
	 * ¥14 per ㎡, so one step up gives 11㎡ and 11 × 14 = ¥154. Result code 1111, passed back to the
	 * detail, makes it reload its cost lines.
	 */
	@Test
	public void areaIsAddedFromTheOrderDetail() {
		OrderDetailActivity detail = detail("2006");
		assertEquals("增加服务", text(detail, R.id.btn_service_cancel));
		detail.findViewById(R.id.btn_service_cancel).performClick();
		Intent next = nextStarted(detail);
		assertEquals(AddServiceActivity2.class.getName(), next.getComponent().getClassName());
		AddServiceActivity2 area = open(AddServiceActivity2.class, next);
		assertEquals("¥140", text(area, R.id.tv_how_to_cost));
		area.findViewById(R.id.tv_time_add).performClick();
		assertEquals("11㎡", text(area, R.id.tv_how_big));
		assertEquals("¥154", text(area, R.id.tv_how_to_cost));
		area.findViewById(R.id.tv_ensure_choose).performClick();
		waitFor("提交", area::isFinishing);
		assertEquals(1111, shadowOf(area).getResultCode());
		shadowOf(detail).receiveResult(next, 1111, null);
		ListView lines = (ListView) detail.findViewById(R.id.lv_show_detail_money);
		waitFor("the new line", () -> lines.getCount() == 1);
		assertEquals("擦玻璃 ×11", text(row(lines, 0), R.id.tv_shopping_car_type));
		assertEquals("¥154", text(detail, R.id.tv_all_price));
	}

	/**
	 * The hours screen opens at 2.0 hours for ¥100, that is ¥50 an hour; one step adds 0.5 hour,
	 * giving 2.5 × 50 = ¥125, which must appear in the server's cart under the same name and
	 * price.
	 */
	@Test
	public void hoursAreAdded() throws Exception {
		AddServiceActivity hours = open(AddServiceActivity.class, new Intent(app(), AddServiceActivity.class).putExtra("orderId", 2005));
		waitFor("the price for 2 hours", () -> "¥100".equals(text(hours, R.id.tv_how_to_cost)));
		assertEquals("2.0小时", text(hours, R.id.tv_how_big));
		hours.findViewById(R.id.tv_time_add).performClick();
		assertEquals("2.5小时", text(hours, R.id.tv_how_big));
		assertEquals("¥125", text(hours, R.id.tv_how_to_cost));
		hours.findViewById(R.id.tv_ensure_choose).performClick();
		waitFor("提交", hours::isFinishing);
		assertEquals(1111, shadowOf(hours).getResultCode());
		assertTrue(cart(2005).contains("\"ProductName\":\"日常保洁2.5小时 ×1\",\"ProductPrice\":125"));
	}

	/**
	 * Order 2007 opens AddServiceActivity3, a list of four priced items with a counter each. Two
	 * adds on the first row give ×2 for ¥160 and one add on the third gives ×1 for ¥90, each
	 * stored as its own cart line.
	 */
	@Test
	public void countsAreAddedFromTheOrderDetail() throws Exception {
		OrderDetailActivity detail = detail("2007");
		detail.findViewById(R.id.btn_service_cancel).performClick();
		Intent next = nextStarted(detail);
		assertEquals(AddServiceActivity3.class.getName(), next.getComponent().getClassName());
		AddServiceActivity3 counts = open(AddServiceActivity3.class, next);
		ListView rows = (ListView) counts.findViewById(R.id.lv_show_service);
		waitFor("the price list", () -> rows.getCount() == 4);
		lay(rows);
		click(rows.getChildAt(0), R.id.tv_bx_add, 2);
		click(rows.getChildAt(2), R.id.tv_bx_add, 1);
		assertEquals("2", text(rows.getChildAt(0), R.id.tv_bx_count));
		counts.findViewById(R.id.tv_ensure_choose).performClick();
		waitFor("提交", counts::isFinishing);
		assertEquals(1111, shadowOf(counts).getResultCode());
		String cart = cart(2007);
		assertTrue(cart.contains("\"ProductName\":\"冰箱清洗 ×2\",\"ProductPrice\":160"));
		assertTrue(cart.contains("\"ProductName\":\"洗衣机清洗 ×1\",\"ProductPrice\":90"));
	}

	/**
	 * The product list loads 10, then 5 more; a third pull up brings only a toast, and the count
	 * stays at 15. The last row's button adds that product to order 2004 and closes the screen
	 * with result 1111.
	 */
	@Test
	public void productListPagesAndAddsAProduct() throws Exception {
		AddServiceActivity0 products = open(AddServiceActivity0.class, new Intent(app(), AddServiceActivity0.class).putExtra("orderId", 2004));
		ListView list = (ListView) products.findViewById(R.id.listview);
		waitFor("page 1", () -> list.getCount() == 10);
		pullUp(list);
		waitFor("page 2", () -> list.getCount() == 15);
		pullUp(list);
		waitForToast("没有更多了");
		assertEquals(15, list.getCount());
		View last = row(list, 14);
		assertEquals("油烟净", text(last, R.id.tv_shopping_car_type));
		assertEquals("确定", text(last, R.id.tv_delete_cost));
		last.findViewById(R.id.tv_delete_cost).performClick();
		waitFor("扫码成功", products::isFinishing);
		assertEquals(1111, shadowOf(products).getResultCode());
		assertTrue(cart(2004).contains("\"ProductName\":\"油烟净 500ml\""));
	}

	@Test
	public void scannedProductIsAddedToTheOrder() throws Exception {
		// ShadowMediaPlayer throws on a data source with no registered media info, so the beep
		// resource is registered before the capture screen plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo());
		AddServiceActivity0 add = open(AddServiceActivity0.class, new Intent(app(), AddServiceActivity0.class).putExtra("orderId", 2004));
		add.findViewById(R.id.tv_qusaoma).performClick();
		Intent scan = nextStarted(add);
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, scan);
		java.lang.reflect.Field field = MipcaActivityCapture.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		// The capture screen's camera is read by reflection so that a preview frame can be fed to
		// its callback, with the frame sized to the camera's preview size.
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The scanned text has the form code|name; the popup then shows the part after the bar as
		// the title.
		shadowOf(camera).invokePreviewCallback(frame("6901000000001|C级防盗锁芯", size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture result is handed to the adding screen by hand, as Robolectric does not
		// deliver it.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("C级防盗锁芯", text(popup.getContentView(), R.id.tv_add_title));
		popup.getContentView().findViewById(R.id.tv_add_ensure).performClick();
		waitForToast("扫码成功");
		assertTrue(add.isFinishing());
		assertTrue(cart(2004).contains("\"ProductName\":\"C级防盗锁芯 C级\",\"ProductPrice\":280"));
	}

	/**
	 * The bounds on each adding screen. Hours stay at 2.0 when lowered from 2.0 and stop at 4.0
	 * after five steps up (2.0 + 4 × 0.5), priced 4 × 50 = ¥200. Area does not drop below 10㎡. A
	 * row counter stays between 0 and 5: six adds give 5, five removes give 0, and confirming with
	 * nothing counted shows a toast instead of submitting.
	 */
	@Test
	public void addServiceBoundsHold() {
		AddServiceActivity hours = open(AddServiceActivity.class, new Intent(app(), AddServiceActivity.class).putExtra("orderId", 2005));
		waitFor("the price for 2 hours", () -> "¥100".equals(text(hours, R.id.tv_how_to_cost)));
		click(hours.getWindow().getDecorView(), R.id.tv_time_min, 1);
		assertEquals("2.0小时", text(hours, R.id.tv_how_big));
		click(hours.getWindow().getDecorView(), R.id.tv_time_add, 5);
		assertEquals("4.0小时", text(hours, R.id.tv_how_big));
		assertEquals("¥200", text(hours, R.id.tv_how_to_cost));

		AddServiceActivity2 area = open(AddServiceActivity2.class, new Intent(app(), AddServiceActivity2.class).putExtra("orderId", 2006));
		click(area.getWindow().getDecorView(), R.id.tv_time_min, 1);
		assertEquals("10㎡", text(area, R.id.tv_how_big));
		assertEquals("¥140", text(area, R.id.tv_how_to_cost));

		AddServiceActivity4 counts = open(AddServiceActivity4.class, new Intent(app(), AddServiceActivity4.class).putExtra("orderId", 2008));
		ListView rows = (ListView) counts.findViewById(R.id.lv_show_service);
		waitFor("the price list", () -> rows.getCount() == 3);
		lay(rows);
		View row = rows.getChildAt(0);
		click(row, R.id.tv_bx_min, 1);
		assertEquals("0", text(row, R.id.tv_bx_count));
		click(row, R.id.tv_bx_add, 6);
		assertEquals("5", text(row, R.id.tv_bx_count));
		click(row, R.id.tv_bx_min, 5);
		assertEquals("0", text(row, R.id.tv_bx_count));
		counts.findViewById(R.id.tv_ensure_choose).performClick();
		assertEquals("请添加送礼数量", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A failed page must neither move the paging forward nor, once retried, repeat rows. Page 2
	 * fails with the server stopped; a new server on the same ports serves it on the next pull,
	 * and one more pull must add nothing, giving 11 distinct ids across 11 rows.
	 */
	@Test
	public void listPagesAreNeitherDoubledNorRepeated() throws Exception {
		ActivityOrderForm form = open(ActivityOrderForm.class);
		ListView all = list(form, 3);
		waitFor("全部, page 1", () -> all.getCount() == 10);
		int httpPort = server.httpPort(), pushPort = server.pushPort();
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
		// position, which finds the fourth tab's fragment.
		Fragment tab = form.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_order_fragment + ":3");
		java.lang.reflect.Field client = tab.getClass().getDeclaredField("mHttpClient");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(tab)).setMaxRetriesAndTimeout(0, 1000); // fails at once, not after retries
		server.stop();
		pullUp(all); // page 2 fails: the server is gone
		settle();
		// Reusing the old ports keeps the app's clients pointed at a live server; login follows
		// because the new server is freshly seeded.
		useServer(StubServer.start(httpPort, pushPort));
		login(MOBILE);
		pullUp(all);
		waitFor("全部, page 2", () -> all.getCount() == 11);
		pullUp(all);
		settle();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < all.getCount(); i++) {
			ids.add(((OrderAdapterBean) all.getAdapter().getItem(i)).getOrderID());
		}
		// A repeated row would make the set of ids smaller than the row count.
		assertEquals(11, ids.size());
		assertEquals(11, all.getCount());

		// The unfinished tab has one page of 4, so pulling up adds nothing; after an order is
		// grabbed, pulling down reloads page 1 with the new order on top, making 5.
		ListView open = list(form, 0);
		waitFor("未完成", () -> open.getCount() == 4);
		pullUp(open);
		settle();
		assertEquals(4, open.getCount());
		server.grabOrder(2001, 1001);
		pullDown(open);
		waitFor("page 1 again", () -> "朝阳区建国路88号 3号楼2单元501".equals(text(row(open, 0), R.id.title1_all)));
		assertEquals(5, open.getCount());
	}

	@Test
	public void scanResultThatIsNotCodeAndNameIsRefused() {
		for (Class<? extends Activity> type : Arrays.asList(AddServiceActivity.class, AddServiceActivity0.class)) {
			Activity add = open(type, new Intent(app(), type).putExtra("orderId", 2005));
			add.findViewById(R.id.tv_qusaoma).performClick();
			Intent scan = nextStarted(add);
			// Cleared so that the toast read below can only come from this result.
			ShadowToast.reset();
			shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", type == AddServiceActivity.class ? "6901000000001" : "a|b|c"));
			assertEquals("没有此产品", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		}
	}

	private static OrderDetailActivity detail(String orderId) {
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class).putExtra("orderid", orderId));
		// The title is empty until the order has loaded, so a non-empty title means the detail's
		// fields are filled.
		waitFor("order " + orderId, () -> !text(detail, R.id.tv_order_title).isEmpty());
		return detail;
	}

	private static void dialogOk(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The label is checked before clicking, so the test fails if some other dialog is the
		// latest one.
		assertEquals(label, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The order's cart at the server. */
	private static String cart(int orderId) throws Exception {
		// The direct connection with NO_PROXY goes to the stub server's port without the proxy
		// setting that the app's traffic uses.
		URL url = new URL("http://127.0.0.1:" + server.httpPort() + "/api/Order/GetOrderByEnginee?OrderID=" + orderId);
		try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
			String order = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Everything from the ShoppingCar key to the end is returned; if the key is absent,
			// indexOf gives -1 and substring throws, failing the test.
			return order.substring(order.indexOf("\"ShoppingCar\""));
		}
	}

	private static void click(View parent, int id, int times) {
		for (int i = 0; i < times; i++) {
			parent.findViewById(id).performClick();
		}
	}

	private static View row(ListView list, int position) {
		// Builds the row from the adapter, so any position can be read whether or not the list has
		// laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Lays the view out on a 480x800 screen. */
	private static View lay(View view) {
		// Children exist only after measure and layout; EXACTLY fixes the size at 480 by 800
		// whatever the view asks for.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		return view;
	}

	/** A finger from y = from, six steps of step, on the list's PullToRefreshLayout. */
	private static void drag(ListView list, int from, int step) {
		// The parent is laid out first so that touches land on sized views. Every event uses the
		// same time t, and x = 240 is mid-screen. pullDown starts at 100 and moves 6 × 100 down to
		// 700; pullUp moves from 700 up to 100. The 1600 ms wait covers the 500 ms request delay
		// plus 1 s of hiding, with 100 ms to spare.
		View pull = lay((View) list.getParent());
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, from, 0));
		int y = from;
		for (int i = 0; i < 6; i++) {
			y += step;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 240, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 240, y, 0));
		// the list asks after 500 ms; the head or foot hides 1 s after the finish
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	private static void pullDown(ListView list) {
		lay((View) list.getParent());
		// Scrolling to the first row first makes the drag a pull on the list's top, not a scroll.
		list.setSelection(0);
		drag(list, 100, 100);
	}

	private static void pullUp(ListView list) {
		lay((View) list.getParent());
		// Scrolling to the last row makes the upward drag a pull for the next page.
		list.setSelection(list.getCount() - 1);
		drag(list, 700, -100);
	}

	/** An NV21 preview frame holding the text as a QR code: Y 0 black, 255 white; UV 128. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// The code is drawn at the full frame size so that it fills the preview. NV21 holds w × h
		// luma bytes followed by w × h / 2 interleaved chroma bytes: 640 × 480 gives 307200 +
		// 153600 = 460800 bytes. Chroma 128 means no colour, and each luma byte is 0 for a dark
		// module and 255 for a light one.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				nv21[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}
}
