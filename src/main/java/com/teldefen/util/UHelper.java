package com.teldefen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class UHelper {
	/**
	 * Eleven digits: a 1, then 3 to 9, then nine more digits, for example "13812345678". matches()
	 * needs the whole string, so spaces or a country prefix fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

	/** 是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the result is false.
		return info != null && info.isConnected();
	}

	/** 当前网络是否为 wifi */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the type of the active network is checked, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** flag 1: versionName; 其它: versionCode */
	public static String getAppVersionInfo(Context context, int flag) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode is returned as text. Any flag other than 1 selects it.
			return flag == 1 ? info.versionName : String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. Example: 3 dp at density 1.5 gives 4.5 + 0.5,
		// which is 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 11 位大陆手机号 */
	public static boolean isMobileNO(String mobiles) {
		// A null argument throws NullPointerException.
		return MOBILE.matcher(mobiles).matches();
	}

	/** 按所有行的高度算出 ListView 的高度 */
	public static ViewGroup.LayoutParams setListViewHeightBasedOnChildren(ListView listView) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return params;
		}
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// 0 is MeasureSpec UNSPECIFIED, so each row is measured with no width or height limit.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// Dividers are counted only between rows. Example: 3 rows of 100 with a 2-pixel divider
		// give 304. The list is not re-laid out until these params are applied.
		params.height = totalHeight + listView.getDividerHeight() * (count > 0 ? count - 1 : 0);
		return params;
	}
}
