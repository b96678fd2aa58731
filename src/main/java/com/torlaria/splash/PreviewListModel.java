package com.torlaria.splash;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The preview of a CronEditorPanel: the next times its schedule runs, worked out again whenever
 * one of its boxes changes.
 */
class PreviewListModel extends AbstractListModel implements ChangeListener {

	/** How many run times the preview shows. */
	private static final int COUNT = 10;

	private final CronEditorPanel owner;
	private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
	Vector entries = new Vector();

	PreviewListModel(CronEditorPanel owner) {
		this.owner = owner;
	}

	public int getSize() {
		return entries.size();
	}

	public Object getElementAt(int index) {
		return entries.elementAt(index);
	}

	public void stateChanged(ChangeEvent e) {
		com.torlaria.util.CronSchedule schedule = owner.toCronExpression();
		Vector times = new Vector();
		// Stops after COUNT times or when nextTime returns -1. Each search starts from the time
		// found before it.
		for (long t = System.currentTimeMillis(); times.size() < COUNT && (t = schedule.nextTime(t)) != -1;) {
			times.addElement(format.format(new Date(t)));
		}
		// The Vector is replaced whole rather than filled in place, so readers see the old list or
		// the new one.
		entries = times;
		// Listeners are told later, on the event thread.
		SwingUtilities.invokeLater(new ContentsChangedTask(this));
	}

	/**
	 * Overridden in this package so that ContentsChangedTask can call it.
	 */
	protected void fireContentsChanged(Object source, int index0, int index1) {
		super.fireContentsChanged(source, index0, index1);
	}

}
