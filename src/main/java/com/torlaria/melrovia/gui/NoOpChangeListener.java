/*
 * Change listener with an empty handler, so registering it has no effect.
 */
package com.torlaria.melrovia.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeListener that ignores every event.
 */ 
final class NoOpChangeListener 
    implements ChangeListener
{
    public void stateChanged(ChangeEvent pIgnore)
    {
    }
}
