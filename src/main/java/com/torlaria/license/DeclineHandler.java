/*
 * Routes each action event to AgreementDialog.decline for the owning dialog passed to the
 * constructor, ignoring the event details.
 */
package com.torlaria.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handle the decline action
 */
final class DeclineHandler implements ActionListener {
    private final AgreementDialog owner;
    DeclineHandler(AgreementDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        AgreementDialog.decline(owner);
    }
}
