/*
 * Serializable pair of view options, hidden-file display and link following, both false by
 * default.
 */
package com.torlaria.splash;

import java.io.Serializable;

class OptionFlags implements Serializable {
	
	boolean showHidden;
	boolean followLinks;
		
	public OptionFlags () {
		showHidden = false;
		followLinks = false;
	}
}
