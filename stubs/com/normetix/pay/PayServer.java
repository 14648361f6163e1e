/*
 * Stand-in for the payment services that can't be had here: Alipay, which takes ChargeToPhone's
 * orders, and the shop's server, which redeems ChargeByMCode's red-packet codes. It keeps the last
 * order and code it was handed, answers every order unpaid and refuses every code, unless a test
 * has called setPaid(true).
 */
package com.normetix.pay;

public class PayServer {

	public static String lastOrder;
	public static String lastCode;
	private static boolean paid = false;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static String pay(String order) {
		lastOrder = order;
		lastCode = null;
		return paid ? "已支付" : "未支付";
	}

	public static String redeem(String order, String code) {
		lastOrder = order;
		lastCode = code;
		return paid ? "已兑换" : "红包编码无效";
	}
}
