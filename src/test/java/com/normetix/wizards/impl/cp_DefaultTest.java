/*
 * Checks what cp_Default.SaveAccount writes: one account row through DBProvider and several
 * boolean settings. storedIds lists every stored account's id by reading column 0 of the full
 * projection, which is the id.
 */
package com.normetix.wizards.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.normetix.api.SipProfile;
import com.normetix.db.DBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class cp_DefaultTest {

	private final Context ctxt = RuntimeEnvironment.getApplication();

	private long[] storedIds() {
		Cursor c = ctxt.getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
		long[] ids = new long[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ids[i] = c.getLong(0);
		}
		c.close();
		return ids;
	}

	@Test
	public void saveStoresOneAccountAndTheSettings() {
		// Both saves share the same arguments except the user and the auth name. One row must
		// remain, holding the second save's values.
		new cp_Default(ctxt, "100", "Name", "user", "", "secret", "host:5060", true).SaveAccount();
		new cp_Default(ctxt, "100", "Name", "user name", "auth", "secret", "host:5060", true).SaveAccount();

		long[] ids = storedIds();
		assertEquals(1, ids.length);
		SipProfile account = SipProfile.getProfileFromDbId(ctxt, ids[0], DBProvider.ACCOUNT_FULL_PROJECTION);
		// The space in 'user name' is percent-encoded to %20, as SipUri.encodeUser does. The port
		// from host:5060 is not part of this value.
		assertEquals(" <sip:user%20name@host>", account.acc_id);
		// The registrar keeps the port and is also the single proxy, stored and read back through
		// the '|'-joined proxy column.
		assertEquals("sip:host:5060", account.reg_uri);
		assertArrayEquals(new String[] { "sip:host:5060" }, account.proxies);
		assertEquals(2, account.transport);
		// The non-empty auth name becomes the username, and the password is stored in data.
		assertEquals("auth", account.username);
		assertEquals("secret", account.data);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
		// The setup flags are stored along with the account; lock_wifi is read with default true,
		// so false proves it was written.
		assertTrue(prefs.getBoolean("has_already_setup", false));
		assertTrue(prefs.getBoolean("integrate_with_native_dialer", false));
		assertTrue(prefs.getBoolean("use_other_out", false));
		assertFalse(prefs.getBoolean("lock_wifi", true));
	}

	@Test
	public void emptyPasswordStoresNoAccount() {
		// After a save with a password and one with an empty password, both with the last flag
		// false, no row may remain. has_already_setup is read with default true, so false proves
		// it was written as false.
		new cp_Default(ctxt, "100", "Name", "user", "", "secret", "host", false).SaveAccount();
		new cp_Default(ctxt, "100", "Name", "user", "", "", "host", false).SaveAccount();
		assertEquals(0, storedIds().length);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(ctxt).getBoolean("has_already_setup", true));
	}
}
