/*
 * Drives the charge dialog of the 移动 tab end to end under Robolectric. Each test starts from an
 * empty PayServer record and a shop with two 移动 products. It taps a row to open that product's
 * dialog, fills the phone field and clicks buttons. It then checks the order and code PayServer
 * received, the toast and Keys.BindPhone. Idling the main looper after each click lets posted
 * work, such as closing the dialog, run before the asserts.
 */
package cn.garnolix.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normetix.pay.PayServer;
import com.normetix.ui.SipHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

	private SipHome sipHome;

	@Before
	public void openGmccTab() {
		// PayServer's fields are static and outlive a test, so they are cleared here;
		// badNumbersChargeNothing relies on lastOrder starting as null.
		PayServer.lastOrder = null;
		PayServer.lastCode = null;
		// Tab index 2 is 移动. The charge tests tap the first product, 30M at price 5 with deduction
		// 1; the second, 1024M, has price 50 and deduction 5.
		sipHome = ShopTest.launch(ShopTest.record(30, "移动", 10086, 5, 1) + "#"
				+ ShopTest.record(1024, "移动", 10086, 50, 5), 2);
	}

	private Dialog tap(int position) {
		ListView list = ShopTest.shownList(sipHome);
		// performItemClick takes the row view, so the position must be one the list has already
		// laid out.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog opened last is the one this tap showed.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alipayChargesTheChosenOption() {
		Dialog dialog = tap(0);
		assertEquals("移动30M 叠加包", ((TextView) dialog.findViewById(R.id.tv_pay_title)).getText().toString());
		// The red-packet button is shown for the first product; redPacketCodeIsHandedOn checks
		// that it is gone for the second.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_mcode).getVisibility());
		((EditText) dialog.findViewById(R.id.charge_phone)).setText("13800138000");
		click(dialog, R.id.radio_country);
		click(dialog, R.id.btn_alipay);

		assertEquals("13800138000", Keys.BindPhone);
		// Traced through SipHome.Amount: after radio_country the range is 1, so 5 × 0.9 − 1 = 3.5,
		// with product code P30 from ShopTest.record.
		assertEquals("移动,30,P30,13800138000,1,3.5", PayServer.lastOrder);
		// The toast carries PayServer's answer, which is 未支付 while nothing has been set paid.
		assertEquals("为13800138000充值￥3.5：未支付", ShadowToast.getTextOfLatestToast());
		// A finished charge closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void redPacketCodeIsHandedOn() {
		// Opens the second product's dialog first to see the button gone. The later tap(0) opens a
		// new dialog, which getLatestDialog then returns.
		assertEquals(View.GONE, tap(1).findViewById(R.id.btn_mcode).getVisibility());
		Dialog dialog = tap(0);
		((EditText) dialog.findViewById(R.id.charge_phone)).setText("15012345678");
		click(dialog, R.id.btn_mcode);

		// The code is typed into the alert's custom view and confirmed with the positive button.
		AlertDialog codeBox = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(codeBox).getView()).setText("HB2024");
		codeBox.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("HB2024", PayServer.lastCode);
		// No range radio is clicked here, so the range is 0 and the amount is the full 5 − 1 =
		// 4.0.
		assertEquals("移动,30,P30,15012345678,0,4.0", PayServer.lastOrder);
		// redeem refuses the code, and the toast pairs the code with that answer.
		assertEquals("红包HB2024：红包编码无效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badNumbersChargeNothing() {
		Dialog dialog = tap(0);
		EditText phone = (EditText) dialog.findViewById(R.id.charge_phone);
		// Each bad number must give its own toast and no order: an empty field, a 17 prefix, ten
		// digits, and a 联通 number (130) on this 移动 product.
		String[][] cases = {
			{ "", "请输入充值手机号码" },
			{ "17012345678", "不支持17开头的号码" },
			{ "1380013800", "输入的手机号码不正确" },
			{ "13012345678", "移动流量叠加包，请输入移动号码" },
		};
		for (String[] c : cases) {
			phone.setText(c[0]);
			click(dialog, R.id.btn_alipay);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the cases reached PayServer.
		assertNull(PayServer.lastOrder);

		phone.setText("13800138000");
		phone.setSelection(11);
		// A twelfth digit typed at the end is refused: the text stays at eleven digits and a toast
		// explains why.
		phone.getText().append("1");
		assertEquals("13800138000", phone.getText().toString());
		assertEquals("手机号只有11位", ShadowToast.getTextOfLatestToast());

		((ClipboardManager) sipHome.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "1380013800012"));
		phone.setText("");
		phone.onTextContextMenuItem(android.R.id.paste);
		assertEquals("13800138000", phone.getText().toString());
		assertEquals(11, phone.getSelectionStart());
	}

	@Test
	public void operatorIsToldByTheFirstThreeDigits() {
		// Prefixes 189, 145 and 187 come from the three lists. 146 is in none, and a two-digit
		// input is compared whole; both give "".
		assertEquals("电信", sipHome.getOperaterByPhonNun("18912345678"));
		assertEquals("联通", sipHome.getOperaterByPhonNun("14512345678"));
		assertEquals("移动", sipHome.getOperaterByPhonNun("18712345678"));
		assertEquals("", sipHome.getOperaterByPhonNun("14612345678"));
		assertEquals("", sipHome.getOperaterByPhonNun("13"));
	}
}
