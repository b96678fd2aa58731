package com.torlaria.splash;

import com.torlaria.net.FTP;
import com.torlaria.net.FTPHook;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 *
 *	Prompts the user for the system type of an FTP server.
 *
 */
//////////////////////////////////////////////
///            FtpSystemTypePrompt             ///
//////////////////////////////////////////////
class FtpSystemTypePrompt implements FTPHook
{

/**
 *
 *	@param dialog	A reference to the parent dialog.
 *
 */
FtpSystemTypePrompt(FTPConnectDialog dialog)
{
	this_dialog = dialog;
	}
/**
 *
 *	Asks the user to pick a system type.
 *
 *	@return the selected system type, or null if the prompt was
 *			cancelled or nothing was selected.
 *
 */
public String promptSystemType(FTP ftp)
{
	// The combo box shows server software names, but the value returned is taken from the OS name
	// array at the same index, so both arrays must stay the same length and in the same order.
	JComboBox systype = new JComboBox(FTPConnectDialog.getServerSoftwareNames());
	int pick = JOptionPane.showConfirmDialog(this_dialog, new Object[] {
		MultiLineLabel.createLabel(GuiMessages.getMessages().getString("FTPDialog.Checker.systype")),
		systype
	},FTPConnectDialog.getDefaultTitle(), JOptionPane.OK_CANCEL_OPTION);

	if (pick == JOptionPane.OK_OPTION)
	{
		int selected = systype.getSelectedIndex();
		// A selected index of -1 means nothing was selected, and it is treated the same as a
		// cancelled prompt.
		if (selected == -1)
			return null;
		return FTPConnectDialog.getOsNames()[selected];
		}
	return null;
	}
/**
 *
 *	Reference to dialog.
 *
 */
private final FTPConnectDialog this_dialog;
}
