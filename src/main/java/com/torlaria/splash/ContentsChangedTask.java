/*
 * A Runnable that tells listeners of the owning PreviewListModel that all of its entries have
 * changed.
 */
package com.torlaria.splash;

//////////////////////////////////////////////
///          ContentsChangedTask               ///
//////////////////////////////////////////////
final class ContentsChangedTask implements Runnable
{
ContentsChangedTask(PreviewListModel owner)
{
	this_owner = owner;
	}

public void run()
{
	// The range end is the entry count read when the task runs.
	this_owner.fireContentsChanged(this_owner,
	                           0,
	                           this_owner.entries.size());
	}

private final PreviewListModel this_owner;
}
