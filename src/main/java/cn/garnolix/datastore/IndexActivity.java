/*
 * Starts the shop and steps aside: onCreate records itself in _instance, starts SipHome and
 * finishes at once. Get_Preference reads one stored string setting from the default
 * SharedPreferences.
 */
package cn.garnolix.datastore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.normetix.ui.SipHome;

/**
 * Launcher: opens SipHome, the shop with one tab per operator.
 */
public class IndexActivity extends Activity {

	public static IndexActivity _instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		startActivity(new Intent(this, SipHome.class));
		// Finishing right after startActivity takes this screen off the back stack, so Back from
		// SipHome leaves the app instead of returning to an empty launcher screen.
		finish();
	}

	// 读取本地保存的设置，没有时返回""
	public String Get_Preference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}
}
