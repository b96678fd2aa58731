package com.torlaria.splash;

import java.awt.Color;

// A simple class that associates a name with a color.
final class NamedColor {

    /**
     * Fields are package-visible and mutable; nothing here checks them for null.
     */
    String name;
    Color color;

    public NamedColor(String name, Color color) {
        this.name = name;
        this.color = color;
    }
}
