/*
 * Each Must is built with exactly one key mapped to one FieldName, held in a mutable map.
 */
package com.pb.spectrum.smartdq.matching.sample.query;

import java.util.HashMap;
import java.util.Map;

public class Must {
	private Map<String, FieldName> fuzzy = new HashMap<String, FieldName>();
	public Must(String key, FieldName fuzzy){
		this.fuzzy.put(key, fuzzy);
	}
	public Map<String, FieldName> getFuzzy() {
		return fuzzy;
	}
}
