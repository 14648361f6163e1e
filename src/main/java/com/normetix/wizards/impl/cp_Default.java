/*
 * Builds one SIP account profile from caller-supplied details, then stores it through the account
 * content provider and sets app preferences. The constructor fills the profile held in the account
 * field, and SaveAccount either inserts or updates it depending on its id. SaveAccount always
 * finishes with SavePrefs.
 */
package com.normetix.wizards.impl;

import android.content.ContentUris;
import android.content.Context;
import android.text.TextUtils;

import com.normetix.api.SipConfigManager;
import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.normetix.db.DBProvider;

public class cp_Default {
	
	private SipProfile account = null;
	private Context ctxt;

	public cp_Default(Context pContext, String CallerID, String DisplayName,
			String AccUserName, String AuthId, String Password,
			String SipServer, boolean UseTcp) {
		ctxt = pContext;

		long accountId = SipProfile.INVALID_ID;
		account = SipProfile.getProfileFromDbId(ctxt, accountId,
				DBProvider.ACCOUNT_FULL_PROJECTION);
		account.wizard = "BASIC";
		account.display_name = DisplayName;

		// Set domain part
		String[] serverParts = SipServer.split(":");
		// Only the host before the first colon goes into acc_id, while reg_uri and the proxy keep
		// the whole string. For example, "host:5060" gives acc_id " <sip:user@host>" but reg_uri
		// "sip:host:5060".
		account.acc_id = " <sip:" + SipUri.encodeUser(AccUserName) + "@"
				+ serverParts[0].trim() + ">";
		account.reg_uri = "sip:" + SipServer;
		account.realm = "*";

		account.username = AuthId;
		// An empty or null AuthId falls back to the account user name, so the digest login user is
		// never left empty by a missing AuthId.
		if (TextUtils.isEmpty(account.username)) {
			account.username = AccUserName;
		}
		account.data = Password;
		account.scheme = "Digest";
		account.datatype = 0;

		// UseTcp selects transport code 2; otherwise the code is 0.
		account.transport = UseTcp ? 2 : 0;

		String[] proxies = {
	    	"sip:"+ SipServer
	    };
	 
	    account.proxies = proxies;
	}

	// A new account replaces every stored account; an existing one is updated in place
	public void SaveAccount() {

		if (account.id == SipProfile.INVALID_ID) {

			// A null selection removes all account rows, even when the check below then inserts
			// nothing.
			ctxt.getContentResolver().delete(SipProfile.ACCOUNT_URI, null,
					null);

			// With no username or password, the store is left empty and the setup flag is cleared.
			if (TextUtils.isEmpty(account.username)
					|| TextUtils.isEmpty(account.data)) {
				SipConfigManager.setPreferenceBooleanValue(ctxt, "has_already_setup", false);
			} else {
				
				ctxt.getContentResolver().insert(SipProfile.ACCOUNT_URI,
						account.getDbContentValues());
				SipConfigManager.setPreferenceBooleanValue(ctxt, "has_already_setup", true);
			}
		} else {
			// Updates target the single row whose id is appended to the base URI.
			ctxt.getContentResolver()
					.update(ContentUris
							.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
									account.id), account.getDbContentValues(),
							null, null);
			SipConfigManager.setPreferenceBooleanValue(ctxt, "has_already_setup", true);
		}

		
		SavePrefs();
	}

	
	private void SavePrefs() {
		// These fixed values are written on every save, whatever the account branch did.
		SipConfigManager.setPreferenceBooleanValue(ctxt, "integrate_with_native_dialer", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "integrate_with_native_calllogs", true);

		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_3g_in", true);	
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_3g_out", true);	
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_gprs_in", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_gprs_out", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_edge_in", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_edge_out", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_wifi_in", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_wifi_out", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_other_in", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "use_other_out", true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, "lock_wifi", false);
	}
	
	
}
