package com.obraro.networks.goldenbluevips188.vo;

/**
 * One list row: a product name, its count as text and its di code.
 */
public class Order {
	private String orderName;
	private String orderStatus;
	private String di;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setdi(String di) {
		this.di = di;
	}
}
