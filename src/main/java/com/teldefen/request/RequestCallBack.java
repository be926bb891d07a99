package com.teldefen.request;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldefen.util.GetNewTokenUtil;
import com.teldefen.util.JsonUtils;

import org.apache.http.Header;

/**
 * 请求回调: 应答文本转为 JsonUtils; token 过期(State -1)时先刷新 token
 */
public abstract class RequestCallBack extends TextHttpResponseHandler {
	protected Context context;

	public RequestCallBack(Context context) {
		this.context = context;
	}

	public abstract void onStart(String uri);

	public abstract void onSuccess(int statusCode, Header[] headers, JsonUtils response);

	@Override
	public void onStart() {
		onStart(String.valueOf(getRequestURI()));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JsonUtils response = new JsonUtils(responseString);
		if (response.getState() == -1) {
			// 发送的 token 已过期,重新获取
			GetNewTokenUtil.getSaltforService(context);
		}
		onSuccess(statusCode, headers, response);
	}
}
