/*
 * Launch screen that picks a layout from the stored version code, then after one second asks an
 * upgrade endpoint whether the installed version matches the server's. On a match it deletes any
 * downloaded package and goes to login, or for a logged-in user checks the stored token first; an
 * expired token is replaced through a salt request and an AES-encrypted token request before the
 * home screen opens. On a mismatch it offers to download the package into a folder on the SD card
 * and hand it to the system installer. Alongside this it fetches a center address and stores its
 * directory part. The "isOKapk" flag in the "upDataFlag" preferences records whether a downloaded
 * package is ready to install.
 */
package com.teldefen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teldefen.Entity.WelcomeBean;
import com.teldefen.R;
import com.teldefen.base.ClientApp;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFAsyncHttpClient;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.AES_Util;
import com.teldefen.util.BaseUtil;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.NotifyListener;
import com.teldefen.util.SharedPreferencesUtils;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class MainActivity extends Activity implements NotifyListener {


	/**
	 * One client instance sends every request in this screen.
	 */
	protected RFAsyncHttpClient mHttpClient = new RFAsyncHttpClient();
	// 获取当前版本号
	int currentVersion;
	// 要显示的布局
	List<View> views;
	// 导航面
	ViewPager pager;
	// 先获取默认首选项来判断程序是否是第一次运行
	SharedPreferences prefs;
	boolean isToken;
	WelcomeBean resBean;
	// 版本更新地址
	String url;
	int Type;
	String URL;
	String strURL = "";
	String Images;
	private TextView mProcess;
	private int downloaded = 0;
	public static Handler mHandler;
	/**
	 * The handler is built on the main thread when the activity is created, so its messages run
	 * there, which lets the download thread post progress safely; mProcess must already be set,
	 * which both layout paths do before the download can start.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int process = bundle.getInt("process");
			mProcess.setText("正在下载：" + process + "%");
		}
	};
	/**
	 * Folder holding the single downloaded package sml.apk; it is cleared after an app upgrade and
	 * whenever the server version matches.
	 */
	private final static String APK_PATH = "/sdcard/sml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取当前版本号
		currentVersion = BaseUtil.getVersionCode(this);
		// 添加观察者用于接收信息
		Subject.getInstance().addPushListener(MainActivity.this);
		// 获取首选项
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The last launched version code is kept under key "1", defaulting to 0, so a fresh
		// install takes the first-launch path; e.g. current 5 against stored 3 runs firstIntoApp,
		// which then stores 5.
		int lastVersion = prefs.getInt("1", 0);
		if (currentVersion > lastVersion) {
			firstIntoApp();
			// Removes packages left from before the upgrade; this also resets the ready flag.
			deleteFolderFile(APK_PATH, true);

		} else {
			notFirstIntoApp();
		}

		// Runs on both paths and does not wait for the version check started by the timer.
		getCenterAddress();
		if (!UHelper.isNetworkAvailable(this)) {
			UHelper.showToast(this, "请链接网络");
		}

	}

	/**
	 * 获取中心地址
	 */
	private void getCenterAddress() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		// Sends the stored "type" value, or "A" when none is stored.
		params.put("type",ClientApp.getMsp().getString("type","A"));
		mHttpClient.get(this, RUrl.PIC_CENTER,
				params, new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JsonUtils response) {
						if (response.getState() == 1) {
							JSONArray addrs = response.getJSONArray("Data");
							JSONObject obj = (JSONObject) addrs.opt(0);

							try {
								String versionAddr = obj.getString("CodePath");
								String[] alist = versionAddr.split("/");
								System.out.println(alist);
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < alist.length - 1; i++) {
									buffer.append(alist[i]).append("/");
								}
								String centerUrl = buffer.toString();
								// 将地址重新整理保存首选项
								ClientApp.getMsp().edit()
										.putString("centerUrl", centerUrl)
										.commit();
								System.out.println(centerUrl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {

					}
				});
	}

	@SuppressLint("InflateParams")
	private void firstIntoApp() {
		// The first-launch layout shows activity_main as the only page of a ViewPager.
		setContentView(R.layout.activity_main_first);
		timeOver();
		pager = (ViewPager) findViewById(R.id.view_pager);
		views = new ArrayList<View>();
		View v1 = LayoutInflater.from(this).inflate(R.layout.activity_main,
				null);
		views.add(v1);
		MyPagerAdapter adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);

		// 暂时无引导页,第一次判定略过
		prefs.edit().putInt("1", currentVersion).commit();
		// 如果是第一次启动展示
		mProcess = (TextView) v1.findViewById(R.id.tv_update_count);
	}

	private void notFirstIntoApp() {
		setContentView(R.layout.activity_main);
		// 如果不是第一次启动展示
		mProcess = (TextView) findViewById(R.id.tv_update_count);
		timeOver();
	}

	// 1秒后执行跳转方法到浏览页面
	private void timeOver() {
		// 起一个线程跳转到浏览页面
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside run ends the Timer thread after a single run; the check is
				// moved to the UI thread because it can show dialogs.
				timer.cancel();// 只执行一次,结束计时线程
				runOnUiThread(new Runnable() { // 切换UI界面
					public void run() {
						// 检测版本更新
						checkVersion();
					}
				});
			}
		};
		timer.schedule(task, 1000);
	}

	/**
	 * Asks the server whether the saved token is still valid: state 1 opens the home screen, any
	 * other state starts a token refresh, and a network failure shows a toast and goes to login.
	 */
	public void getToken() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		String token = SharedPreferencesUtils.getString(this, "token", "token",
				null);
		params.put("token", token);
		mHttpClient.get(this, RUrl.USERINFO_GETPASSTOKEN, params,
				new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JsonUtils response) {
						if (response.getState() == 1) {
							isToken = true;
							toMain();

						} else {
							isToken = false;
							Log.e("TAG", "======token过期====");
							getSaltforService();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
						Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_LONG)
								.show();
						toLogin();
					}
				});
	}

	/**
	 * Requests a salt for the session user's mobile number; only a state-1 reply continues to
	 * getTokenforService, and everything else goes to login.
	 */
	private void getSaltforService() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		final String phone = SessionManager.getInstance().getUser().getMobile();
		params.put("mobile", phone);
		mHttpClient.get(this, RUrl.GetEngineerSalt,
				params, new RequestCallBack(this) {
			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JsonUtils response) {
				Log.e("TAG", "sdadasda" + response.getResponse());
				if (response.getState() == 1) {
					String salt = response.getString("Data");
					getTokenforService(salt, phone);
				} else {
					toLogin();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String response, Throwable error) {
				toLogin();
			}
		});
	}

	private void getTokenforService(String salt, String phone) {
		String keypsw = SharedPreferencesUtils.getString(this, "psw_key",
				"psw_key", null);
		Log.e("TAG", "=======bbbb=======");
		// The plain text is "mobile|key|salt", e.g. "138...|k|s"; if encryption throws, the
		// request is sent without "sn".
		String str = phone + "|" + keypsw + "|" + salt;
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		try {
			params.put("sn", AES_Util.aesEncrypt(str));
		} catch (Exception e) {

			e.printStackTrace();
		}
		mHttpClient.get(this, RUrl.GetEngineerToken,
				params, new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JsonUtils response) {
						if (response.getState() == 1) {

							String newtoken = response.getString("Data");
							// The new token is written both to preferences and to the session
							// user, so later launches and the current session use the same value.
							SharedPreferencesUtils.saveString(
									MainActivity.this, "token", "token",
									newtoken);
							SessionManager.getInstance().getUser()
									.setToken(newtoken);
							toMain();
						} else {
							toLogin();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
						toLogin();

					}
				});
	}

	/**
	 * 检测更新
	 */
	private void checkVersion() {
		mHttpClient.get(this, "http://203.0.113.10/api/Upgrade/GetUpgrade?type=1",
				null, new RequestCallBack(this) {
			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JsonUtils response) {
				if (response.getState() == 1) {

					JSONArray addrs = response.getJSONArray("Data");
					// The reply's Data array is read by position: the second entry supplies
					// Version and Address, and the first entry's Address is read but not kept.
					JSONObject obj = (JSONObject) addrs.opt(1);
					JSONObject obj0 = (JSONObject) addrs.opt(0);
					try {
						obj0.optString("Address");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String ver = obj.getString("Version");
						url = obj.getString("Address");
						UHelper.getAppVersionInfo(MainActivity.this, 1);

						// Only an exact string match counts as up to date, so any difference from
						// the server version leads to the update path.
						if (UHelper.getAppVersionInfo(MainActivity.this, 1)
								.equals(ver)) {
							deleteFolderFile(APK_PATH, true);
							// 判断是否已经登录了
							boolean isLogin = ClientApp.getMsp().getBoolean(
									"isLogin", false);
							if (isLogin) {
								getToken();
							} else {
								toLogin();
							}

						} else {

							// The flag is true only after openFile has run for a finished
							// download, so the existing package is reopened instead of being
							// downloaded again.
							boolean flag = SharedPreferencesUtils.getBoolean(
									MainActivity.this, "upDataFlag",
									"isOKapk",
									false);
							if (flag) {
								// Any entry in the folder counts here; the name sml.apk is not
								// checked.
								if (isHaveApk(APK_PATH)) {
									String fileName = "sml.apk";
									File file = new File(APK_PATH
											+ File.separator + fileName);
									openFile(file);
								} else {
									myDialog();
								}
							} else {
								// Without a finished download the folder is cleared and the user
								// is asked again.
								SharedPreferencesUtils.saveBoolean(
										MainActivity.this, "upDataFlag",
										"isOKapk", false);
								deleteFolderFile(APK_PATH, true);
								myDialog();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String response, Throwable error) {
				// After a failed check it waits two seconds and routes on the login flag alone,
				// without a token check.
				overTime();

			}
		});
	}

	protected void overTime() {

		// 起一个线程跳转到浏览页面

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();// 只执行一次,结束计时线程
				runOnUiThread(new Runnable() { // 切换UI界面
					public void run() {
						// 检测版本更新(网络超时)
						boolean isLogin = ClientApp.getMsp().getBoolean(
								"isLogin", false);
						if (isLogin) {
							toMain();
						} else {
							toLogin();
						}
					}
				});
			}
		};
		timer.schedule(task, 2000);

	}

	protected void toLogin() {
		Intent mIntent = new Intent(MainActivity.this, LoginActivity.class);
		MainActivity.this.startActivity(mIntent);
		// Finishing keeps the launch screen out of the back stack.
		MainActivity.this.finish();
	}

	protected void toMain() {

		Intent mIntent = new Intent(MainActivity.this, HomeMainActivity.class);
		MainActivity.this.startActivity(mIntent);
		MainActivity.this.finish();
	}

	/**
	 * The dialog cannot be dismissed by back; "取消" closes this screen, and "确定" downloads at once
	 * on Wi-Fi or otherwise warns about mobile data first.
	 */
	protected void myDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("版本更新");
		builder.setMessage("有新版本您确定要更新吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (UHelper.isWifi(MainActivity.this)) {
					downLoad();
				} else {
					showMessage();
				}

			}
		});

		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	protected void showMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage("您当前的网络不是wifi网络，下载可能会产生流量！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoad();
				dialog.dismiss();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void downLoad() {
		// 下载apk
		if (!url.equals("")) {
			// The download runs on its own thread because network I/O is not allowed on the main
			// thread; on failure the toast and finish are posted back to the UI thread.
			new Thread() {
				@Override
				public void run() {
					File file = downLoadFile(url);
					if (file != null) {
						openFile(file);
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								UHelper.showToast(MainActivity.this, "下载失败");
								finish();
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * Sets the ready flag before launching the installer, so a later launch that still sees a
	 * version mismatch reinstalls this file.
	 */
	private void openFile(File file) {
		// 下载完成
		SharedPreferencesUtils.saveBoolean(MainActivity.this, "upDataFlag",
				"isOKapk", true);
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		// ACTION_VIEW with the package-archive MIME type opens the system installer; NEW_TASK is
		// added because this can run off the main thread.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);

		finish();
	}

	protected File downLoadFile(String httpUrl) {
		// 在SD卡创建一个下载时用的临时文件
		File tmpFile = new File(APK_PATH);
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		// Each download writes to the same file name and replaces the previous package.
		final File file = new File(APK_PATH + File.separator + "sml.apk");
		try {
			URL url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(this, "连接超时", Toast.LENGTH_SHORT).show();
				} else {
					long fileLength = conn.getContentLength();
					int fileDownload = 0;
					// count never changes, so the loop ends only through a break: end of stream, a
					// zero-length read or a null stream.
					while (count <= 100) {
						if (is != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();

							int numRead = is.read(buf);
							fileDownload += numRead;
							// The 100L makes the multiply a long, so large files do not overflow
							// int; e.g. 51,200 of 102,400 bytes gives 5,120,000 / 102,400 = 50
							// percent.
							downloaded = (int) ((fileDownload * 100L) / fileLength);
							bundle.putInt("process", downloaded);
							msg.setData(bundle);
							handler.sendMessage(msg);
							// read returns -1 at the end of the stream; the progress message for
							// that read is sent before the loop stops.
							if (numRead <= 0) {
								break;
							}
							fos.write(buf, 0, numRead);
						} else {
							break;
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;// 下载失败
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}

		return file;
	}

	/**
	 * Creates the folder if it is missing and reports true when it holds at least one entry; any
	 * exception counts as an empty folder.
	 */
	public boolean isHaveApk(String filePath) {
		File[] files;
		boolean flag = false;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			files = file.listFiles();
		} catch (Exception e) {
			files = new File[0];
			e.printStackTrace();
		}
		if (files.length > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Each call, including each recursive one, first resets the ready flag. It deletes children
	 * depth-first, then the path itself when asked; e.g. for /sdcard/sml holding sml.apk it
	 * deletes the file, then the now-empty folder.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		SharedPreferencesUtils.saveBoolean(MainActivity.this, "upDataFlag",
				"isOKapk", false);
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {// 如果下面还有文件
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件删除
						file.delete();
					} else {// 目录
						// A folder is removed only once it is empty, so a child that could not be
						// deleted keeps its parent in place.
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录,删除
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refushUi() {

	}

	/**
	 * 主页面翻页适配器
	 */
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * Pages are the prebuilt views in views; instantiateItem returns the view itself as the
		 * page key, so isViewFromObject can compare by identity.
		 */
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 初始化item布局
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		// 销毁item
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the push listener added in onCreate.
		Subject.getInstance().removePushListener(MainActivity.this);

	}

}
