package com.teldefen.base;

import android.support.v4.app.Fragment;

import com.teldefen.request.RFAsyncHttpClient;

public abstract class ParentFragment extends Fragment {
	protected RFAsyncHttpClient mHttpClient = new RFAsyncHttpClient();

	public abstract void init();
}
