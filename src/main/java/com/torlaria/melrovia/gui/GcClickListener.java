package com.torlaria.melrovia.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listens for a mouse click, runs the GC and then lets the target refresh
 * its memory display.
 */ 
final class GcClickListener 
    extends MouseAdapter
{
    private final AboutDialog target;

    GcClickListener(AboutDialog target) 
    {
        this.target = target;
    }

    public void mouseClicked(MouseEvent pEvent)
    {
        // Collecting first lets the refreshed display show the memory freed by this click.
        System.gc();
        target.updateMemory();
    }
}
