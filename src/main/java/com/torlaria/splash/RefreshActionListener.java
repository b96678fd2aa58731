/*
 * Passes each action event, unchanged, to the onHelp method of the Wizard it was built with, and
 * keeps no other state.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener
{
    private final Wizard panel;

    RefreshActionListener(final Wizard panel)
    {
        this.panel     = panel;
    }
    public void actionPerformed(final ActionEvent actionEvent)
    {
        panel.onHelp(actionEvent);
    }
}
