package com.teldefen.Entity;

/**
 * 登录返回的工程师信息
 */
public class LoginBean {
	private int MemberID;
	private String Mobile;
	private String RealName;
	private String PassWord;
	private String IP;
	private String Type;
	private int CityID;
	private String IdentityCard;
	private String EngineerType;
	private String Code;
	private String PhotoImage;
	private String Membership;
	private String Account;
	private String Token;

	public int getMemberID() {
		return MemberID;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getRealName() {
		return RealName;
	}

	public String getPassWord() {
		return PassWord;
	}

	public String getIP() {
		return IP;
	}

	public String getType() {
		return Type;
	}

	public int getCityID() {
		return CityID;
	}

	public String getIdentityCard() {
		return IdentityCard;
	}

	public String getEngineerType() {
		return EngineerType;
	}

	public String getCode() {
		return Code;
	}

	public String getPhotoImage() {
		return PhotoImage;
	}

	public String getMembership() {
		return Membership;
	}

	public String getAccount() {
		return Account;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		this.Token = token;
	}
}
