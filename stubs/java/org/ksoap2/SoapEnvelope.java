/*
 * Stand-in for ksoap2-android's SoapEnvelope (the library is not served): only the members this
 * project uses, SOAP 1.1 only.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	// 请求体与应答体
	public Object bodyOut;
	public Object bodyIn;

	/**
	 * The version is ignored here; ksoap2 keeps it and picks its namespaces by it.
	 */
	public SoapEnvelope(int version) {
	}
}
