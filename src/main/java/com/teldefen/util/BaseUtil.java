/*
 * Static helpers: one builds a centered, content-sized loading dialog from the loading_dialog
 * layout, the other reads the version code of the installed package named in the code and returns
 * 0 when that lookup fails.
 */
package com.teldefen.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.teldefen.R;

/**
 * 管理类
 */
public class BaseUtil {
	/**
	 * 显示Loading样式的Dialog
	 * @return 返回一个LoadingDialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view_loading = inflater.inflate(R.layout.loading_dialog, null);
        Dialog loadingDialog = new Dialog(context);
        loadingDialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
        // The back key can still dismiss the dialog even though touches outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(view_loading);
        Window window = loadingDialog.getWindow();
		// Sizes the window to the inflated layout instead of the dialog's default width.
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		return loadingDialog;
	}
	
	
	/**
	 * 获取APP的version code
	 */
	public static int getVersionCode(Context context){
		// Stays 0 if the package is not found, so callers get 0 instead of an exception.
		int versioncode = 0;
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo("com.teldefen", 0);
			versioncode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}
	
}
