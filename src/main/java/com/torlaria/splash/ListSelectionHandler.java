/*
 * Passes every list selection change to its owning SyncTreeSelectionModel by asking it to reselect
 * its range, ignoring the event's details.
 */
package com.torlaria.splash;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//////////////////////////////////////////////
///          ListSelectionHandler              ///
//////////////////////////////////////////////
class ListSelectionHandler implements ListSelectionListener
{
ListSelectionHandler(SyncTreeSelectionModel owner)
{
	this_owner = owner;
	}

public void valueChanged(ListSelectionEvent e)
{
	this_owner.reselectRange();
	}

private final SyncTreeSelectionModel this_owner;
}
