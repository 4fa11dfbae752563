/*
 * Pairs a name with a float value and a selection flag that starts false.
 */
package com.wellarix.smartpregnancy.ovulation;

/**
 * 键值对
 * 
 */
public class NamedValue {
	public NamedValue(String _name, float _val) {
		name = _name;
		value = _val;
	}

	public NamedValue() {

	}

	public String name;
	public float value;
	public boolean selected = false;
}
