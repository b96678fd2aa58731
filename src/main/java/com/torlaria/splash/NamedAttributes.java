/*
 * Pairs a name with a Swing text attribute set, both stored as given.
 */
package com.torlaria.splash;

import javax.swing.text.AttributeSet;

class NamedAttributes
{

public NamedAttributes(String name,
                AttributeSet as)
{
	this_name = name;
	this_attributes = as;
	}

String this_name;

AttributeSet this_attributes;
}
