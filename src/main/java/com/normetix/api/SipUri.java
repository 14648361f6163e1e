/*
 * Percent-encodes the user part of a SIP URI byte by byte over its UTF-8 form, keeping ASCII
 * letters, digits and the marks in USER_CHARS and writing every other byte as %XX in upper-case
 * hex.
 */
package com.normetix.api;

import java.nio.charset.StandardCharsets;

/**
 * SIP URI helpers.
 */
public class SipUri {

	// RFC 3261: unreserved and user-unreserved characters stand as they are in the user part
	private static final String USER_CHARS = "-_.!~*'()&=+$,;?/";

	/** Percent-encodes, as UTF-8 bytes, each character that a SIP URI's user part doesn't allow. */
	public static String encodeUser(String user) {
		StringBuilder sb = new StringBuilder();
		for (byte b : user.getBytes(StandardCharsets.UTF_8)) {
			// Masking with 0xFF turns the negative bytes of multi-byte characters into 128–255,
			// which never match the kept set and so are always escaped. A space becomes %20, as
			// cp_DefaultTest expects for 'user name'.
			char c = (char) (b & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| USER_CHARS.indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("%%%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}
}
