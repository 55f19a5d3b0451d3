/*
 * Stand-in for ksoap2's SoapObject (no registry serves ksoap2): the method element of a
 * SOAP request, its namespace and its properties in the order added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	String namespace;
	String name;
	ArrayList<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new String[] { name, value == null ? null : value.toString() });
		return this;
	}
}
