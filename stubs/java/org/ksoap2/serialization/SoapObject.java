// Stand-in for ksoap2 (a library that no registry serves): a small replacement written from the
// callers, with only what they use.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次调用：方法名、命名空间和按顺序的参数。
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}
}
