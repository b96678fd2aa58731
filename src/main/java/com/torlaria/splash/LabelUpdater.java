/*
 * Sets a label's text, marks its layout for revalidation, and paints the label at its current size
 * at once rather than through a queued repaint.
 */
package com.torlaria.splash;

import java.awt.Dimension;

import javax.swing.JLabel;

class LabelUpdater implements Runnable {
    public LabelUpdater(JLabel label, String s) { l = label; t = s; }

    public void run() {
        l.setText(t);
        l.revalidate();
        Dimension d = l.getSize();
        l.paintImmediately(0, 0, d.width, d.height);
    }
    private JLabel l;
    private String t;
}
