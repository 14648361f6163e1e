/*
 * Holds static, process-wide state that the shop's screens share: the raw product string, its
 * records split by operator code, and the number bound by the last charge.
 */
package cn.garnolix.datastore;

import java.util.ArrayList;
import java.util.List;

/**
 * Data shared by the shop's screens: the stored product records, split per operator, and the
 * number last charged.
 */
public class Keys {
	// 产品数据原始字符串：JSON记录，以"#"分隔
	public static String DTS_Product = "";

	// 电信10000，联通10010，移动10086 各自的产品记录
	public static List<String> TelList = new ArrayList<String>();
	public static List<String> UniList = new ArrayList<String>();
	public static List<String> GmccList = new ArrayList<String>();

	// 绑定的充值号码
	public static String BindPhone = "";
}
