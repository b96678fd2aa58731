/*
 * Passes each action event, unchanged, to the onNext method of the Wizard it was built with, and
 * keeps no other state.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteActionListener implements ActionListener
{
    private final Wizard panel;

    DeleteActionListener(final Wizard panel)
    {
        this.panel     = panel;
    }
    public void actionPerformed(final ActionEvent actionEvent)
    {
        panel.onNext(actionEvent);
    }
}
