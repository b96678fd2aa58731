/*
 * Forwards any action event to AgreementDialog.accept for the dialog given at construction; the
 * event itself is ignored.
 */
package com.torlaria.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handle the accept action
 */
final class AcceptHandler implements ActionListener {
    private final AgreementDialog owner;
    AcceptHandler(AgreementDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        AgreementDialog.accept(owner);
    }
}
