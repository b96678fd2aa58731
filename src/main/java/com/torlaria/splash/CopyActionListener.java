/*
 * Passes each action event, unchanged, to the onBack method of the Wizard it was built with, and
 * keeps no other state.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyActionListener implements ActionListener
{
    private final Wizard panel;

    CopyActionListener(final Wizard panel)
    {
        this.panel     = panel;
    }
    public void actionPerformed(final ActionEvent actionEvent)
    {
        panel.onBack(actionEvent);
    }
}
