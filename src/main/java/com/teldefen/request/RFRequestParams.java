package com.teldefen.request;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数
 */
public class RFRequestParams extends RequestParams {
}
