/*
 * Applies one FTP stream event to a transfer panel. If the panel has no parent yet, it is first
 * added to the status panel and that panel's window is repacked.
 */
package com.torlaria.splash;

import com.torlaria.net.FTPStreamEvent;

/**
 *
 *	Handles updating the FTPStatusPanel
 *
 */
//////////////////////////////////////////////
///           EventHandlingTask             ///
//////////////////////////////////////////////
final class EventHandlingTask implements Runnable
{
EventHandlingTask(FTPStreamEvent event,
						FTPStatusPanel dialog,
						FTPTransferPanel component)
{
	this.event = event;
	this.dialog = dialog;
	this.component = component;
	}

public void run()
{
	// Only the first event for a panel attaches it, so later events skip the add and pack.
	if (component.getParent() == null)
	{
		dialog.add(component);
		FTPStatusPanel.getWindow(dialog).pack();
		}

	// Types 0 and 1 start the panel, 2 resets it, and 3 and 4 report progress; other types are
	// ignored.
	switch (event.getType())
		{
		case 0:
		case 1:
			component.begin(event);
			break;
		case 2:
			component.reset(event);
			break;
		case 3:
		case 4:
			component.onProgress(event);
			break;
		}
	}

private final FTPStreamEvent event;

private final FTPStatusPanel dialog;

private final FTPTransferPanel component;
}
