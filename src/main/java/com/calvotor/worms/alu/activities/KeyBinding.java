/*
 * A key binding record: display name, key code and adjusting flag, with toString printing the name
 * and code.
 */
package com.calvotor.worms.alu.activities;

class KeyBinding {
	String name;
	boolean adjusting;
	int key;
	
	@Override
	public String toString(){
		return "Key: " + name + " | Code: " + key;
	}
}
