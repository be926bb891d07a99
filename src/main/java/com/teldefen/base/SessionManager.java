/*
 * Lazily created, process-wide holder for the logged-in user and the last Baidu location, both
 * filled in by ClientApp.
 */
package com.teldefen.base;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.teldefen.Entity.LoginBean;

public class SessionManager {
	public static SessionManager manager;
	private BDLocation mlocation;
	private LoginBean mUser;
	public static SessionManager getInstance() {
		if (manager == null) {
			manager = new SessionManager();
		}
		return manager;
	}
	public void setUser(LoginBean user) {
		this.mUser = user;
	}
	
	public void setBDLocation(BDLocation location){
		this.mlocation = location;
	}
	
	public BDLocation getBDLocation(){
		return mlocation;
	}
	
	public LoginBean getUser() {
		return mUser;
	}
	/**
	 * Counts as logged in only when a user is set and its mobile number is non-empty.
	 */
	public boolean isLogin() {
		if (mUser == null) {
			return false;
		} else if (TextUtils.isEmpty(mUser.getMobile())) {
			return false;
		} else {
			return true;
		}
	}
}
