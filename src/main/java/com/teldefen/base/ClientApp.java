/*
 * Sets up the application process at launch. It initializes the Baidu map SDK and restores the
 * saved login user into SessionManager. It configures Universal Image Loader and opens the
 * "singleId" preferences. Finally it starts Baidu location updates. Each non-null location fix
 * updates the static mBDLocation and city and is copied into SessionManager. The login user is
 * stored as Gson JSON in preferences, and saveLoginUser and clearLoginUser keep SessionManager in
 * step with that stored value. instance and msp are assigned only in onCreate, so getMsp returns
 * null before it runs.
 */
package com.teldefen.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.teldefen.Entity.LoginBean;
import com.teldefen.finals.SharePrefKey;
import com.teldefen.util.SharedPreferencesUtils;

import java.io.File;

public class ClientApp extends Application {
	private static ClientApp instance;
	private static SharedPreferences msp;
	public static BDLocation mBDLocation;
	/**
	 * This default city stays until the first non-null location fix overwrites it with that fix's
	 * city.
	 */
	public static String city = "西安";
	private LocationClient mLocClient;
	/**
	 * This listener is handed to StartBaiDuMapLocation in onCreate. The same object must be passed
	 * to stopLocation to unregister it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean p = false;
	
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored, so the previous location and city are kept.
            if (location != null) {
            	mBDLocation = location;
            	city = mBDLocation.getCity();
            	SessionManager.getInstance().setBDLocation(mBDLocation); 
            }
        }
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

	/**
	 * Normally returns the object onCreate stored. If called before onCreate, it builds a new
	 * ClientApp with new instead.
	 */
	public static ClientApp getApplicationInstance() {
		if (instance == null) {
			instance = new ClientApp();
		}
		return instance;
	}
	
	
	public static SharedPreferences getMsp() {
		return msp;
	}

	public static void setMsp(SharedPreferences msp) {
		ClientApp.msp = msp;
	}

	
	
	

	@Override
	public void onCreate() {
		SDKInitializer.initialize(this);
		super.onCreate();
		instance = this;
		// The saved user is restored through SharedPreferencesUtils, which does not depend on msp
		// being assigned yet.
		initUserInfo();
		initImageLoader();
		// ParentActivity reads its "color" entry from these preferences through getMsp.
		msp = getSharedPreferences("singleId", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		StartBaiDuMapLocation(myListener);
	}

	/**
	 * 初始化image loader
	 */
	private void initImageLoader() {
		//		　　缓存文件的目录
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"shangmenle");
		// Decoded images are held at most 200 by 200 in memory, and each image is cached at one
		// size only. Three download threads run below normal priority. LIFO order loads the newest
		// request first. The disc cache lives in the app's own "shangmenle" cache directory, with
		// a 5 s connect and 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(200, 200)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
//				缓存的最大字节数
				.memoryCacheSize(10 * 1024 * 1024)
//				可以缓存的文件大小（B）
				.discCacheSize(50 * 1024 * 1024) 
//				线程池内图片任务的顺序
				.tasksProcessingOrder(QueueProcessingType.LIFO)
//				可以缓存文件的个数
				.discCacheFileCount(400) 
//				自定义缓存路径
				.discCache(new UnlimitedDiscCache(cacheDir)) 
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
//				connectTimeout (5 s), readTimeout (30 s)超时时间
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) 
				.writeDebugLogs() // Remove for release app
				.build();
		
		
		ImageLoader.getInstance().init(config);
		
	}
	
	private File initCacheDirPath(){
		File file = null;
		String SDCardStatu = Environment.getExternalStorageState();
		String cachePath = null;
		File rootFile;
		// External storage is used only when it is mounted; otherwise the path falls under the
		// app's internal cache directory. Either way the directory is created if it is missing.
		if (SDCardStatu.equals(Environment.MEDIA_MOUNTED)) {
			cachePath = Environment.getExternalStorageDirectory()
					.getPath() + File.separator + "shangmenle" + File.separator;
		} else {
			cachePath = this.getCacheDir().getPath() + File.separator
					+ "shangmenle" + File.separator;
		}
		rootFile = new File(cachePath);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		file = new File(cachePath);
		return file;
	}

	/**
	 * 保存登录用户信息
	 */
	public void saveLoginUser(LoginBean user) {
		// A null user leaves both the stored data and the session untouched.
		if (user == null) {
			return;
		}
		Gson gson = new Gson();
		String data = gson.toJson(user);
		SharedPreferencesUtils.saveString(ClientApp.this, SharePrefKey.XML_NAME_USER_INFO,
				SharePrefKey.SP_KEY_USER, data);
		// The saved JSON is read back, so SessionManager holds a freshly deserialized copy of the
		// user.
		initUserInfo();
	}

	/**
	 * 清除登录用户信息
	 */
	public void clearLoginUser() {
		// The whole user-info preferences file is wiped, not just the user key. Nulling the
		// session user then makes isLogin return false.
		SharedPreferencesUtils.clearAll(ClientApp.this, SharePrefKey.XML_NAME_USER_INFO);

		SessionManager.getInstance().setUser(null);
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		String data = SharedPreferencesUtils.getString(ClientApp.this,
				SharePrefKey.XML_NAME_USER_INFO, SharePrefKey.SP_KEY_USER, "");
		// A missing or empty stored string leaves the session user as it was.
		if (!TextUtils.isEmpty(data)) {
			Gson gson = new Gson();
			LoginBean user = gson.fromJson(data, LoginBean.class);
			SessionManager sessionManager = SessionManager.getInstance();
			if (user != null) {
				sessionManager.setUser(user);
			}
		}
	}
	
	
	public void StartBaiDuMapLocation(BDLocationListener listener){
		Log.d("StartBaiDuMapLocation", "StartBaiDuMapLocation");
        // The client is created lazily and kept until stopLocation nulls it.
        if (mLocClient == null) {
			mLocClient = new LocationClient(this);
		}
  	  LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 3000 ms asks for a new fix about every three seconds, with GPS, bd09ll
		// coordinates and address details.
		option.setScanSpan(3000);
		option.setAddrType("all");// 返回的定位结果包含地址信息

		mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(listener);
        mLocClient.requestLocation();
        mLocClient.start();
        
	}
	
	public void stopLocation(BDLocationListener listener){
		if (mLocClient != null) {
			// The client is stopped and unregistered before being nulled, so the next
			// StartBaiDuMapLocation builds a fresh one.
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(listener);
			mLocClient = null;
		}
	}

}
