/*
 * Refreshes the logged-in user's token with two chained GET requests. getSaltforService sends the
 * session user's mobile number and, on state 1, passes the returned salt to getTokenforService.
 * That method AES-encrypts phone|password|salt into the sn parameter. A non-empty token is set on
 * the session user and saved. An empty token or state 0 opens LoginActivity in a fresh task.
 * Failures and other states do nothing, so the old token stays.
 */
package com.teldefen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teldefen.activity.LoginActivity;
import com.teldefen.base.ClientApp;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFAsyncHttpClient;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;

import org.apache.http.Header;

/**
 * 服务端 刷新token Util
 */
public class GetNewTokenUtil {
	/**
	 * One client shared by both steps of the chain.
	 */
	protected static RFAsyncHttpClient mHttpClient = new RFAsyncHttpClient();
	public static void getSaltforService(final Context mContext){
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(mContext);
		// Final so the token step encrypts the same number that was used to fetch the salt.
		final String phone = SessionManager.getInstance().getUser().getMobile();
		
		params.put("mobile", phone);
		mHttpClient.get(mContext, RUrl.GetEngineerSalt, params, new RequestCallBack(mContext) {

			@Override
			public void onStart(String uri) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JsonUtils response) {
				int state = response.getState();
				if (state == 1) {
					String salt = response.getString("Data");
					// Only state 1 continues the chain; any other state ends it here with no
					// feedback.
					getTokenforService(salt, phone, mContext);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

			}
		});
	}
	
	protected static void getTokenforService(String salt,String phone, final Context mContext) {   
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(mContext);
		String sn = null;
		try {
			// Password stored under psw_key, null when none was saved.
			String psw = SharedPreferencesUtils.getString(mContext, "psw_key", "psw_key", null);
			// If encryption throws, the stack trace is printed and sn is sent as null.
			sn = AES_Util.aesEncrypt(phone + "|" + psw + "|" + salt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		params.put("sn", sn);
		mHttpClient.get(mContext, RUrl.GetEngineerToken, params, new RequestCallBack(mContext) {
			@Override
			public void onStart(String uri) {

			}

			@SuppressLint("InlinedApi")
			@Override
			public void onSuccess(int statusCode, Header[] headers, JsonUtils response) {
				int state = response.getState();
				if (state == 1) {
					String newtoken = response.getString("Data");
					// A successful response with an empty token means renewal was refused: the
					// stored user is cleared and login opens with isTokenError set.
					if (TextUtils.isEmpty(newtoken)) {
						UHelper.showToast(mContext, "登录已失效，请重新登录");
						ClientApp.getApplicationInstance().clearLoginUser();
						Intent intent = new Intent(mContext, LoginActivity.class);
						// NEW_TASK allows starting from a non-activity context; CLEAR_TASK drops
						// the current back stack so the user cannot go back behind the login
						// screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("isTokenError", true);
						mContext.startActivity(intent);
					} else {
						SessionManager.getInstance().getUser().setToken(newtoken);
						// Saves the session user, which now carries the new token, through the
						// application instance.
						ClientApp.getApplicationInstance().saveLoginUser(SessionManager.getInstance().getUser());
					}
				} else if (state == 0){
					// State 0 opens login without clearing the saved user or setting isTokenError.
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mContext.startActivity(intent);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

			}
		});
    }
}
