/*
 * Holds a boolean flag and one object value that callers set and read back through the matching
 * getters.
 */
package com.garlevan.teendopaanch.gameplay;

import java.util.HashMap;
import java.util.Map;

public class ResultHolder {
	
	private boolean flag;
	private Object value;
	private Map<String, Object> extras = new HashMap<String, Object>();
	
	public void setValue(Object value) {
		this.value = value;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public boolean isFlag() {
		return flag;
	}
	public Object getValue() {
		return value;
	}
}
