/*
 * Stand-in replacement for the ksoap2 class of the same name (not part of the app): no registry
 * reachable here serves ksoap2, so this holds only what the app's code uses.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP request: the method's namespace and name, and its parameters in order. */
public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(PropertyInfo property) {
		properties.add(property);
	}
}
