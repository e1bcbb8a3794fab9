/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2-android library (not on Maven Central):
 * the SOAP 1.1 envelope with the outgoing and the parsed incoming body.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;
	/** The request element, a SoapObject. */
	public Object bodyOut;
	/** The first element of the reply's Body, a SoapObject, after HttpTransportSE.call. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
