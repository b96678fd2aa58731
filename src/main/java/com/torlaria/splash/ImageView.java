package com.torlaria.splash;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Shows an image, at its own size or scaled to a given one. Once the image has loaded or failed,
 * the window grows to show it if need be and the threads waiting on the view's lock are woken.
 */
public class ImageView extends JComponent implements Runnable {

	private final Image image;
	private final Object lock;
	private final int width;
	private final int height;
	/**
	 * Set once, by the constructor or by the first final update, so run is queued only once.
	 */
	private boolean loaded;

	/**
	 * With a private lock no other thread can wait for the load, so run's notify wakes no one.
	 */
	public ImageView(Image image) {
		this(image, new Object());
	}

	public ImageView(Image image, Object lock) {
		this(image, lock, -1, -1);
	}

	/**
	 * @param width the width to scale to, or -1 for the image's own size
	 * @param height the height to scale to, or -1 for the image's own size
	 */
	public ImageView(Image image, Object lock, int width, int height) {
		this.image = image;
		this.lock = lock;
		this.width = width;
		this.height = height;
		// The creating thread may hold the lock and wait on it only afterwards, so an image that
		// is already complete is reported from the event thread, never from here.
		if (prepareImage(image, this) || (checkImage(image, this) & (ERROR | ABORT)) != 0) {
			loaded = true;
			EventQueue.invokeLater(this);
		}
	}

	public Dimension getPreferredSize() {
		if (width < 0 || height < 0) {
			// Image.getWidth and getHeight return -1 until the size is known, so they are clamped
			// to 0.
			return new Dimension(Math.max(image.getWidth(this), 0), Math.max(image.getHeight(this), 0));
		}
		return new Dimension(width, height);
	}

	protected void paintComponent(Graphics g) {
		Dimension size = getPreferredSize();
		// The image is centered. In a smaller component the offset goes negative: an image 100
		// wide in 80 starts at x -10 and loses 10 on each side.
		g.drawImage(image, (getWidth() - size.width) / 2, (getHeight() - size.height) / 2,
				size.width, size.height, this);
	}

	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		// FRAMEBITS counts as loaded, so an animated image reports after its first frame.
		if (!loaded && (flags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
			loaded = true;
			EventQueue.invokeLater(this);
		}
		// super repaints and tells the producer whether it still wants updates.
		return super.imageUpdate(img, flags, x, y, w, h);
	}

	/**
	 * Lays the window out again for the image's size, then wakes the threads waiting on the lock.
	 */
	public void run() {
		invalidate();
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			Dimension size = window.getSize();
			Dimension pref = window.getPreferredSize();
			// The window is packed only when it is too small, so it never shrinks a window that is
			// already big enough.
			if (pref.width > size.width || pref.height > size.height) {
				window.pack();
			} else {
				window.validate();
			}
		}
		// The lock is notified last, so a waiting thread wakes to a window already laid out for
		// the image.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

}
