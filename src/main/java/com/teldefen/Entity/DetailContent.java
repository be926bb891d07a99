package com.teldefen.Entity;

/**
 * 按对账状态的统计
 */
public class DetailContent {
	private int CheckState;
	private String TotalFlag;
	private Integer TotalNum;
	private Integer TotalPrice;

	public int getCheckState() {
		return CheckState;
	}

	public void setCheckState(int checkState) {
		this.CheckState = checkState;
	}

	public String getTotalFlag() {
		return TotalFlag;
	}

	public void setTotalFlag(String totalFlag) {
		this.TotalFlag = totalFlag;
	}

	public Integer getTotalNum() {
		return TotalNum;
	}

	public void setTotalNum(Integer totalNum) {
		this.TotalNum = totalNum;
	}

	public Integer getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(Integer totalPrice) {
		this.TotalPrice = totalPrice;
	}
}
