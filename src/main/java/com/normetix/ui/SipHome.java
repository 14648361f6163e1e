/*
 * Runs the shop screen and its charges. onCreate switches the action bar to tab mode and adds one
 * tab per operator. Each TabListener adds its page fragment on first selection, then shows and
 * hides it, and tells the page through ViewPagerVisibilityListener. The charge methods compute the
 * amount, build a comma-separated order, hand it to PayServer and show the answer in a toast.
 * getOperaterByPhonNun works out the operator from a number's first three digits.
 */
package com.normetix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import cn.garnolix.datastore.ShopListFragmentGmcc;
import cn.garnolix.datastore.ShopListFragmentTel;
import cn.garnolix.datastore.ShopListFragmentUni;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.normetix.pay.PayServer;
import com.normetix.utils.Log;

/**
 * The shop: one action-bar tab per operator, and the charges that the charge dialog asks for.
 */
public class SipHome extends SherlockFragmentActivity {

	private static final String THIS_FILE = "SipHome";

	/**
	 * Set on each onCreate, so it refers to the most recently created SipHome.
	 */
	public static SipHome _instance;

	// 号段：电信，联通，移动
	private static final List<String> TelHeads = Arrays.asList("133", "149", "153", "180", "181", "189");
	private static final List<String> UniHeads = Arrays.asList("130", "131", "132", "145", "155", "156", "185", "186");
	private static final List<String> GmccHeads = Arrays.asList("134", "135", "136", "137", "138", "139", "147",
			"150", "151", "152", "157", "158", "159", "182", "183", "184", "187", "188");

	/** A tab's page, told when its tab is shown and when it is left. */
	public interface ViewPagerVisibilityListener {
		void onVisibilityChanged(boolean visible);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;

		ActionBar ab = getSupportActionBar();
		// The first tab added becomes selected, so the 电信 page is built while onCreate runs.
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Each tab title is also its fragment's tag; ShopTest.shownList finds the shown page by
		// the selected tab's text.
		addTab(ab, "电信", ShopListFragmentTel.class);
		addTab(ab, "联通", ShopListFragmentUni.class);
		addTab(ab, "移动", ShopListFragmentGmcc.class);
	}

	private void addTab(ActionBar ab, String title, Class<? extends Fragment> page) {
		ab.addTab(ab.newTab().setText(title).setTabListener(new TabListener(title, page)));
	}

	private class TabListener implements ActionBar.TabListener {
		private final String mTag;
		private final Class<? extends Fragment> mPage;
		/**
		 * Null until the tab is first selected, so onTabUnselected does nothing before that.
		 */
		private Fragment mFragment;

		TabListener(String tag, Class<? extends Fragment> page) {
			mTag = tag;
			mPage = page;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Looks the page up by tag first, so a fragment the manager already holds, for example
			// after the activity is recreated, is reused rather than added a second time.
			mFragment = getSupportFragmentManager().findFragmentByTag(mTag);
			// Whichever branch runs, the page is then told it is visible, so every page class must
			// implement ViewPagerVisibilityListener or that cast throws ClassCastException.
			if (mFragment == null) {
				mFragment = Fragment.instantiate(SipHome.this, mPage.getName());
				// Pages are stacked in the window's content view; only the selected one shows,
				// because leaving a tab hides its page.
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.show(mFragment);
			}
			((ViewPagerVisibilityListener) mFragment).onVisibilityChanged(true);
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				// Hiding keeps the page and its state in the fragment manager instead of removing
				// it.
				ft.hide(mFragment);
				((ViewPagerVisibilityListener) mFragment).onVisibilityChanged(false);
			}
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	// 按号码前三位判断运营商，不认识的号段返回""
	public String getOperaterByPhonNun(String phone) {
		// A number shorter than three characters is compared whole, so "13" matches no prefix and
		// gives "" instead of throwing.
		String head = phone.length() < 3 ? phone : phone.substring(0, 3);
		if (TelHeads.contains(head)) return "电信";
		if (UniHeads.contains(head)) return "联通";
		if (GmccHeads.contains(head)) return "移动";
		return "";
	}

	// 应付金额：全国按原价，省内（area_range 1）按九折，减去红包抵扣，保留两位小数
	private static double Amount(double price, double deductions, int area_range) {
		// area_range 0 charges the full price and any other value takes 10% off. The deduction is
		// subtracted after the discount, and the result is rounded to cents. Example: price 5,
		// deduction 1 and area_range 1 give 5 × 0.9 − 1 = 3.5; with area_range 0 the same values
		// give 4.0.
		return Math.round(((area_range == 0 ? price : price * 0.9) - deductions) * 100) / 100.0;
	}

	// 订单：运营商,面值,产品编码,号码,范围,金额
	private static String Order(String operator, String product, String productCode, String phone,
			int area_range, double amount) {
		// Fields are joined with bare commas, so no field may contain a comma. The amount prints
		// through Double.toString, e.g. 3.5 or 4.0.
		return operator + "," + product + "," + productCode + "," + phone + "," + area_range + "," + amount;
	}

	// 支付宝充值
	public void ChargeToPhone(String operator, String product, String productCode, double price,
			double deductions, String phone, int area_range) {
		// The amount is computed once, so the order and the toast show the same figure.
		double amount = Amount(price, deductions, area_range);
		String order = Order(operator, product, productCode, phone, area_range, amount);
		// PayServer.pay runs on the calling thread, and its answer string goes into the log and
		// the toast as it is.
		String answer = PayServer.pay(order);
		Log.i(THIS_FILE, "支付宝订单：" + order + " " + answer);
		Toast.makeText(this, "为" + phone + "充值￥" + amount + "：" + answer, Toast.LENGTH_LONG).show();
	}

	// 流量红包充值
	public void ChargeByMCode(String operator, String product, String productCode, double price,
			double deductions, String phone, int area_range, String mCode) {
		// Builds the same order as ChargeToPhone and hands it, with the red-packet code, to
		// PayServer.redeem. The toast shows the code and the answer rather than the amount.
		String order = Order(operator, product, productCode, phone, area_range, Amount(price, deductions, area_range));
		String answer = PayServer.redeem(order, mCode);
		Log.i(THIS_FILE, "红包订单：" + order + " 编码：" + mCode + " " + answer);
		Toast.makeText(this, "红包" + mCode + "：" + answer, Toast.LENGTH_LONG).show();
	}
}
