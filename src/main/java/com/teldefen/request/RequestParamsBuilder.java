package com.teldefen.request;

import android.content.Context;

/**
 * 创建请求参数
 */
public class RequestParamsBuilder {

	public static RFRequestParams buildRequestParams(Context context) {
		return new RFRequestParams();
	}
}
