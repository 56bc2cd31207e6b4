// Stand-in for kobjects (a library that no registry serves): a small replacement written from the
// callers, with only what they use.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
