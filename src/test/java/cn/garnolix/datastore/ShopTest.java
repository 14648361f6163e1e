/*
 * Checks that the stored product string reaches the right tab and that ProductAdapter renders,
 * filters and parses its records. record builds one JSON record in the stored format. launch
 * stores the '#'-joined records under the Product setting, starts IndexActivity from the launcher
 * intent, follows it to SipHome and selects a tab. shownList finds the selected tab's ListView
 * through the tag that equals the tab title. ChargeTest and Start reuse these helpers.
 */
package cn.garnolix.datastore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normetix.ui.SipHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * The product code is 'P' followed by the product, so record(30, ...) gives P30, which
	 * ChargeTest expects in its orders. Province and Recommend are always the same.
	 */
	static String record(int product, String operator, int opCode, double price, double deductions) {
		return "{\"Product\":" + product + ",\"ProductCode\":\"P" + product + "\",\"Operator\":\"" + operator
				+ "\",\"OpCode\":" + opCode + ",\"Province\":\"全国\",\"Recommend\":\"热销\",\"SalePrice\":" + price
				+ ",\"Deductions\":" + deductions + "}";
	}

	/** Stores the list as the shop's server does, launches the app from its launcher intent and selects a tab. */
	static SipHome launch(String products, int tab) {
		// commit writes synchronously, so the list is stored before either activity starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Product", products).commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup takes IndexActivity through onCreate to resumed, where it starts SipHome and
		// finishes. The started intent is taken from its shadow to build SipHome, because
		// Robolectric does not launch it by itself.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
		Intent home = shadowOf(index).getNextStartedActivity();
		SipHome sipHome = Robolectric.buildActivity(SipHome.class, home).setup().get();
		// Tab indices follow onCreate's order: 0 电信, 1 联通, 2 移动. Idling lets the tab's fragment
		// transaction run.
		sipHome.getSupportActionBar().setSelectedNavigationItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return sipHome;
	}

	static ListView shownList(SipHome sipHome) {
		String tab = sipHome.getSupportActionBar().getSelectedTab().getText().toString();
		// Relies on SipHome tagging each page with its tab title.
		return (ListView) sipHome.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.listView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View row) {
		// Identifies the image by the drawable resource id it was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabShowsItsOperatorsStoredRows() {
		// Only the two 联通 records (opcode 10010) should appear on tab 1, in stored order; 500M at
		// price 30 less 3 shows ￥27.0.
		SipHome sipHome = launch(record(30, "电信", 10000, 5, 0) + "#" + record(20, "联通", 10010, 3, 0) + "#"
				+ record(500, "联通", 10010, 30, 3), 1);
		ListView list = shownList(sipHome);
		assertEquals("联通", sipHome.getSupportActionBar().getSelectedTab().getText());
		assertEquals(2, list.getChildCount());
		assertEquals("20M", text(list.getChildAt(0), R.id.tv_Product));
		assertEquals("500M", text(list.getChildAt(1), R.id.tv_Product));
		assertEquals("￥27.0", text(list.getChildAt(1), R.id.tv_DiscountPrice));
	}

	/**
	 * launch stores the list and opens the shop, so the adapter built afterwards reads that list
	 * for the given opcode.
	 */
	private ProductAdapter adapter(String products, int opCode) {
		launch(products, 0);
		return new ProductAdapter(RuntimeEnvironment.getApplication(), opCode);
	}

	@Test
	public void rowsShowNamesPricesAndDeductionImages() {
		ProductAdapter adapter = adapter(record(30, "移动", 10086, 5, 0) + "#" + record(2048, "移动", 10086, 50, 1.5)
				+ "#" + record(1536, "移动", 10086, 70, 15), 10086);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		// Row 0 has no deduction, so its tip and deduction texts are empty, the full price shows
		// in gray and the image is matte_radio_on.
		View none = adapter.getView(0, null, parent);
		assertEquals("30M", text(none, R.id.tv_Product));
		assertEquals("", text(none, R.id.tv_SalePriceTip));
		assertEquals("", text(none, R.id.tv_Deductions));
		assertEquals("￥5.0", text(none, R.id.tv_DiscountPrice));
		assertEquals(Color.GRAY, ((TextView) none.findViewById(R.id.tv_DiscountPrice)).getCurrentTextColor());
		assertEquals(R.drawable.matte_radio_on, image(none));

		View small = adapter.getView(1, null, parent);
		// 2048M is shown as 2G with the megabytes in brackets; price 50 less 1.5 gives ￥48.5.
		assertEquals("2G (2048M)", text(small, R.id.tv_Product));
		assertEquals("省￥1.5", text(small, R.id.tv_Deductions));
		assertEquals("￥48.5", text(small, R.id.tv_DiscountPrice));
		assertEquals(R.drawable.discount_enable_white, image(small));

		View large = adapter.getView(2, null, parent);
		assertEquals("1G (1536M)", text(large, R.id.tv_Product));
		// 1536M is expected as 1G (1536M); with deduction 15 the red discount image is expected,
		// where deduction 1.5 gave the white one.
		assertEquals(R.drawable.discount_enable_red, image(large));

		// With the busy flag set, rows show a gray placeholder image and empty texts.
		adapter.setFlagBusy(true);
		View busy = adapter.getView(0, null, parent);
		assertEquals(R.drawable.market_gray, image(busy));
		assertEquals("", text(busy, R.id.tv_Product));
	}

	@Test
	public void reloadDropsUnknownOpCodeAndStopsAtMalformedRecord() {
		// The input holds, in order: a 10000 record, a 10001 record dropped by opcode, an empty
		// piece from '##', the 50M record, a cut-off record, then the 60M record. A count of 2,
		// with 50M second, shows that the scan keeps 30M and 50M and stops at the malformed piece,
		// so 60M is never read.
		ProductAdapter adapter = adapter(record(30, "电信", 10000, 5, 0) + "#" + record(40, "电信", 10001, 5, 0)
				+ "##" + record(50, "电信", 10000, 5, 0) + "#{\"Product\":#" + record(60, "电信", 10000, 5, 0), 10000);
		assertEquals(2, adapter.getCount());
		assertEquals(2, Keys.TelList.size());
		assertEquals(record(50, "电信", 10000, 5, 0), Keys.TelList.get(1));
		View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		// On this 电信 list a record with no deduction is expected to show matte_radio_on_focused.
		assertEquals(R.drawable.matte_radio_on_focused, image(row));
	}
}
