/*
 * Serializable holder for a menu code (initially null), URL and integer ID.
 */
package com.miterex.com.model;

import java.io.Serializable;

public class QrReturnsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String menuCode = null;
	public String url;
	public int ID;

}
