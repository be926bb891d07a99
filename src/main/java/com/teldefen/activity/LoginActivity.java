/*
 * Runs a phone-number and SMS-code login screen: the user types a phone number, requests a code,
 * then submits it with the code. Text watchers on both fields make the code link and the login
 * button clickable only when the input looks complete. getVerCode locks the code link until the
 * server rejects the request, the network fails or the countdown ends. On a successful login,
 * toLogin decrypts a returned field to pull out a password key and a token, stores them with the
 * user profile in preferences and a local database, then opens the home screen.
 */
package com.teldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldefen.Entity.LoginBean;
import com.teldefen.R;
import com.teldefen.base.ClientApp;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.sql.LoginDBHelper;
import com.teldefen.util.AES_Util;
import com.teldefen.util.CountDownButtonHelper;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.SharedPreferencesUtils;

import java.util.ArrayList;

import org.apache.http.Header;

public class LoginActivity extends ParentActivity implements View.OnClickListener{
	
	private TextView tvTitle;//title名
	private Button btLogin;//登录按钮
	private ImageButton ibReturn;
	/**
	 * Milliseconds of the last back press that showed the exit hint; starting at 0 makes the first
	 * press always show the hint.
	 */
	private long exitTime=0;//返回退出程序的计时器的上次点击
	private TextView tvGetVcode;
	private EditText etPhone,etVcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initview();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		ibReturn=(ImageButton) findViewById(R.id.ib_getback);
		ibReturn.setVisibility(View.GONE);
		findViewById(R.id.iv_other_right).setVisibility(View.GONE);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText("上门了");
		tvGetVcode=(TextView) findViewById(R.id.tv_get_vcode);
		tvGetVcode.setOnClickListener(this);
		etPhone=(EditText) findViewById(R.id.et_login_phone);
		etVcode=(EditText) findViewById(R.id.et_login_vcode);
		btLogin=(Button) findViewById(R.id.bt_to_login);
		btLogin.setOnClickListener(this);
		// One watcher class serves both fields; each instance keeps its own field so
		// afterTextChanged can tell which one changed.
		MyTextWatcher ptextWatcher=new MyTextWatcher(etPhone);//要监听更画的控件
		MyTextWatcher vtextWatcher=new MyTextWatcher(etVcode);//要监听更画的控件
		etPhone.addTextChangedListener(ptextWatcher);
		etVcode.addTextChangedListener(vtextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_vcode://点击获取验证码
			getVerCode();
			break;
		case R.id.bt_to_login://点击按钮登录
			toLogin();
			break;
		}
	}
	
	
	/**
	 * 提交手机号码，获取验证码
	 */
	private void getVerCode(){
		String phoneNumber=etPhone.getText().toString().trim();
		// Locked before the request is sent so another tap does not fire a second request while
		// this one is pending; every path that sends no code unlocks it again.
		tvGetVcode.setClickable(false);//设置验证码不可以点击
		// Built now but started only after the server confirms the code was sent, so a rejected
		// request never begins a countdown.
		final CountDownButtonHelper  helper=new CountDownButtonHelper(tvGetVcode, "", 60, 1);
		RFRequestParams params=RequestParamsBuilder.buildRequestParams(LoginActivity.this);
		params.put("Mobile", phoneNumber);
		mHttpClient.get(LoginActivity.this, RUrl.REPAIRLOCKENGINEER_GETSENDENGINEE, params, new RequestCallBack(this) {

			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JsonUtils response) {
				if (response.getState()==1) {//success
					helper.start();
				}else {
					Toast.makeText(LoginActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
					tvGetVcode.setClickable(true);//未发出验证码,可以再次点击
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String response, Throwable error) {
				Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_LONG).show();
				tvGetVcode.setClickable(true);//未发出验证码,可以再次点击
			}
		});
		
		// When the countdown ends the link text is restored and the link unlocked, so a new code
		// can be requested.
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			
			@Override
			public void finish() {
				tvGetVcode.setText("获取验证码");
				tvGetVcode.setClickable(true);//验证码可以点击
			}
		});
		
	}
	
	/**
	 * 登录接口，解密返回的数据并保存密钥password和Token
	 */
	private void toLogin(){
		final String phoneNumber=etPhone.getText().toString().trim();
		String vCode=etVcode.getText().toString().trim();
		RFRequestParams params=RequestParamsBuilder.buildRequestParams(LoginActivity.this);
		params.put("Mobile", phoneNumber);
		params.put("InviteCode",vCode);
		mHttpClient.get(LoginActivity.this, RUrl.REPAIRLOCKENGINEER_GETLOGINBYMOBILE, params, new RequestCallBack(this) {

			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JsonUtils response) {
				if (response.getState()==1) {//登录成功
					// Only the first entry of the "Data" list is used as the logged-in user.
					ArrayList<LoginBean> loginBeans=response.getEntityList("Data",new LoginBean());
					LoginBean loginBean=loginBeans.get(0);
					loginBean.getIP();//获取IP地址
					try {
			            // The decrypted text is a '|'-separated list; for "a|b|c|d" the password
			            // is "b" (index 1) and the token is "d" (index 3).
			            String key =AES_Util.aesDecrypt(loginBean.getPassWord());
			            String password=(key.split("\\|"))[1];//取出的password
			            String token=(key.split("\\|"))[3];//取出的Token
			            SharedPreferencesUtils.saveString(LoginActivity.this, "psw_key", "psw_key", password);//存储密钥password
			            SharedPreferencesUtils.saveString(LoginActivity.this, "token", "token", token);//存储Token
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
					((ClientApp)getApplication()).saveLoginUser(loginBean);
					// 登录成功更新数据库
					int MemberID = loginBean.getMemberID();
					ClientApp.getMsp().edit().putInt("userId", MemberID).commit();
					
					ClientApp.getMsp().edit().putString("type", loginBean.getType()).putString("IP", loginBean.getIP()).putInt("CityID", loginBean.getCityID())
					.putString("IdentityCard", loginBean.getIdentityCard()).putString("EngineerType", loginBean.getEngineerType())
					.putString("code", loginBean.getCode()).putBoolean("isLogin", true).commit();

					// Records the member id in the local "LoginSqlite.db" database (version 1)
					// after creating its table through creatdb.
					LoginDBHelper helper = new LoginDBHelper(LoginActivity.this,
							"LoginSqlite.db", null, 1);
					helper.creatdb(LoginActivity.this);
					helper.insertdb(LoginActivity.this, String.valueOf(MemberID));
					
					Intent intent = new Intent(LoginActivity.this,HomeMainActivity.class);
					intent.putExtra("tellnumber", phoneNumber);
					startActivity(intent);
					// Finishing here removes the login screen, so pressing back on the home screen
					// does not return to it.
					LoginActivity.this.finish();
				}else {//登录失败
					Toast.makeText(LoginActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String response, Throwable error) {
				Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	/**
	 * 监听用户点击返回键,并提示再次点击退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getAction()==KeyEvent.ACTION_DOWN)){
			// A second press within 2000 ms exits; for example, presses at 10000 and 11500 ms
			// exit, but at 10000 and 12500 ms the hint shows again and the timer restarts.
			if(System.currentTimeMillis()-exitTime>2000){
        		Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
        		exitTime=System.currentTimeMillis();
			}
        	else{
        		finish();
        	}
            // Returning true consumes the back press, so the default handling that would close the
            // screen does not run.
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 监听EditText的变化，改变颜色
	 *
	 */
	class MyTextWatcher implements TextWatcher{
		/**
		 * The field this watcher is attached to; its id picks which control afterTextChanged
		 * updates.
		 */
		View v;
		public MyTextWatcher(View v) {
			this.v=v;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(v.getId()==R.id.et_login_phone){
				// Only exactly 11 characters unlock the code link, and fewer lock it; a longer
				// input matches neither check and leaves the link as it was.
				if (s.toString().length()==11) {
					tvGetVcode.setClickable(true);
					tvGetVcode.setBackgroundResource(R.drawable.login_gray_unclick);
				}
				if (s.toString().length()<11) {
					tvGetVcode.setClickable(false);
					tvGetVcode.setBackgroundResource(R.drawable.login_gray);
				}
			}else if(v.getId()==R.id.et_login_vcode){
				// Any non-empty code unlocks the login button, and clearing the field locks it
				// again.
				if (s.toString().length()!=0) {
					btLogin.setClickable(true);
					btLogin.setBackgroundResource(R.drawable.login_gray_unclick);
				}
				if (s.toString().length()==0) {
					btLogin.setClickable(false);
					btLogin.setBackgroundResource(R.drawable.login_gray);
				}
			}
		}
		
	}


}
