// Stand-in for ksoap2 (a library that no registry serves): a small replacement written from the
// callers, with only what they use.
package org.ksoap2;

/**
 * SOAP 版本常量。VER10 与 VER11 都按 SOAP 1.1 发送。
 */
public class SoapEnvelope {

	public static final int VER10 = 100;
	public static final int VER11 = 110;

	/** SOAP 1.1 Envelope 命名空间 */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
