package com.torlaria.melrovia.gui;

/**
 * Small struct pairing a key with the label shown for it.
 */ 
final class LabeledValue 
{
    /** The key. */
    public String key;
    
    /** The label used in GUI Components and visual elements. */
    public String label;
    
    public LabeledValue(String pKey, String pLabel)
    {
        key = pKey;
        label = pLabel;
    }
    
    public String toString() 
    {
        // Combo boxes and lists show the label, not the key.
        return label;
    }
}
