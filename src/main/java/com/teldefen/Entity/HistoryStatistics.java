package com.teldefen.Entity;

/**
 * 每月的历史统计
 */
public class HistoryStatistics {
	private String CheckMonth;
	private String TotalNum;
	private String TotalPrice;

	public String getCheckMonth() {
		return CheckMonth;
	}

	public String getTotalNum() {
		return TotalNum;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}
}
