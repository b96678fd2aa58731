/*
 * Builds a login form for an FTP connection: host, port (default 21), an anonymous checkbox, then
 * user name and password. The user and password labels and fields are kept in fields and exposed
 * to package code through static accessors, so a listener built with this panel can reach them.
 * That listener is attached to the checkbox before the checkbox is selected, so it sees the
 * initial change. The public getters read the fields live each time they are called.
 */
package com.torlaria.splash;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class FTPConnectPanel extends JPanel
{
    private JTextField hostField;
    private JTextField portField;

    private JTextField userField;
    private JTextField passwordField;

    private JLabel userLabel;
    private JLabel passwordLabel;

    private JCheckBox anonymousCheckBox;

    public FTPConnectPanel()
    {
      FormPanel p;
      setLayout(new BorderLayout());
      p = new FormPanel();

      p.addLabeledRow(GuiMessages.getMessages().getString("FTPConnectPane.Host"),
                hostField = new JTextField(30));
      GuiUtils.removeCopyAndEnterBindings(hostField);

      p.addLabeledRow(GuiMessages.getMessages().getString("FTPConnectPane.Port"),
                portField = new JTextField("21", 4));
      GuiUtils.removeCopyAndEnterBindings(portField);

      p.addLabeledRow(GuiMessages.getMessages().getString("FTPConnectPane.Anonymous"),
               anonymousCheckBox = new JCheckBox());
      // Unlike the host and port rows, these labels are created here and kept, so the static
      // accessors can return them along with their fields.
      p.addRow(userLabel
                = new JLabel(GuiMessages.getMessages().getString("FTPConnectPane.User")),
               userField = new JTextField(30));
      GuiUtils.removeCopyAndEnterBindings(userField);

      p.addRow(passwordLabel
                  = new JLabel(GuiMessages.getMessages().getString("FTPConnectPane.Password")),
               passwordField = new JPasswordField());
      GuiUtils.removeCopyAndEnterBindings(passwordField);

      // The filler takes all spare space, so the rows stay at the top-left when the panel grows.
      p.addFiller();

      add(p, BorderLayout.CENTER);

      (anonymousCheckBox).addChangeListener(new EditableStateListener(this));
      // Done after the listener is added: the change from unselected to selected fires it, so the
      // initial state goes through the same path as a user click.
      anonymousCheckBox.setSelected(true);
    }

    static JCheckBox getAnonymousCheckBox(FTPConnectPanel panel)
    { return panel.anonymousCheckBox; }

    static JTextField getUserField(FTPConnectPanel panel)
    { return panel.userField; }

    static JTextField getPasswordField(FTPConnectPanel panel)
    { return panel.passwordField; }

    static JLabel getUserLabel(FTPConnectPanel panel)
    { return panel.userLabel; }

    static JLabel getPasswordLabel(FTPConnectPanel panel)
    { return panel.passwordLabel; }

      /**
       * Gets the host entered by the user.
       * @return Host field text.
       */
    public String getHost()
    { return hostField.getText(); }

      /**
       * Gets the text in the user password field.
       * @return password field text.
       */
    public String getPassword()
    { return passwordField.getText(); }

      /**
       * Gets the port number specified by the user.
       * @return Port number, or -1 if the number wasn't parsable.
       */
    public int getPort()
    {
      // Any parse failure, such as empty or non-numeric text, leaves -1. Parsed values are not
      // range-checked, so "-5" returns -5.
      int port = -1;
      try
      { port = Integer.parseInt(portField.getText()); }
      catch(Exception e) { }

      return port;
    }

      /**
       * Gets the user name.
       * @return User name as a <code>String</code>.
       */
    public String getUser()
    { return userField.getText(); }

      /**
       * @return Whether the anonymous login box is checked.
       */
    public boolean isAnonymous()
    { return anonymousCheckBox.isSelected(); }

}
