/*
 * Disposes the given about dialog whenever the attached control fires an action, whatever the
 * event holds.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogDisposeListener
  implements ActionListener
  {

  private final AboutDialog dialog;

  DialogDisposeListener(AboutDialog dialog)
    {
    this.dialog = dialog;
    }

  public void actionPerformed(ActionEvent e)
    {
    dialog.dispose();
    }

  } /* class DialogDisposeListener */
