/*
 * Stand-in replacement for the ksoap2 class of the same name (not part of the app): no registry
 * reachable here serves ksoap2, so this holds only what the app's code uses.
 */
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.1, the only version this replacement speaks. */
	public static final int VER11 = 110;
}
