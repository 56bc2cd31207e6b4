/*
 * Three static string-to-integer maps shared across the process; callers use them directly, and
 * plain HashMap adds no synchronization.
 */
package com.miterex.com.model;

import java.util.HashMap;
import java.util.Map;

public class ListState {

	public static Map<String, Integer> state = new HashMap<String, Integer>();
	public static Map<String, Integer> completeSizes = new HashMap<String, Integer>();
	public static Map<String, Integer> fileSizes = new HashMap<String, Integer>();

}
