/*
 * Loads images from resources found relative to an owner class through the default toolkit. It can
 * block the caller by polling every 100 ms, and passes itself as the image observer.
 */
package com.torlaria.splash;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 *
 *	Loads images from the resources of a class, optionally waiting
 *	until they have been loaded.
 */
//////////////////////////////////////////////
///              ImageLoader              ///
//////////////////////////////////////////////
public class ImageLoader implements ImageObserver
{
public ImageLoader(Class ownerClass)
{
	this(ownerClass, true);
	}

public ImageLoader(Class ownerClass, boolean wait)
{
	this.ownerClass = ownerClass;

	waitForLoad = wait;

	toolkit = Toolkit.getDefaultToolkit();
	}

public boolean imageUpdate(Image img,
                           int flags,
                           int x,
                           int y,
                           int w,
                           int h)
{
	// Returning false once ALLBITS is set tells the toolkit that no further updates are needed.
	return ((flags & ImageObserver.ALLBITS) == 0);
	}

public Image getImage(String name)
{
	return loadImage(name, waitForLoad);
	}

public Image loadImage(String name, boolean wait)
{
	URL imageURL = ownerClass.getResource(name);
	if (imageURL != null)
	{
		Image img = toolkit.getImage(imageURL);
		if (wait==true)
		{
			// prepareImage returns true when the image is already fully prepared, and then no
			// polling happens.
			wait = toolkit.prepareImage(img, -1, -1, this)==false;
			// poll until the image is complete, has failed, or its width is known
			while (wait)
			{
				try {
					Thread.sleep(100);
					}
				catch (InterruptedException ex) {}
				int flags = toolkit.checkImage(img, -1, -1, this);
				if ((flags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT))!=0)
					break;
				// The loop also ends once the width is known, so the returned image may still be
				// only partly loaded.
				wait = (img.getWidth(this)==-1);
				}
			}
		return img;
		}
	return null;
	}

boolean waitForLoad;

Toolkit toolkit;

Class ownerClass;
}
