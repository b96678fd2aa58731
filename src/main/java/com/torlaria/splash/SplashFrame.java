package com.torlaria.splash;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.SystemColor;

/**
 * A frame that shows a splash-screen.
 */
public class SplashFrame extends Frame
{
	/**
	 * Default labelFont.
	 */
	private static final Font labelFont = new Font("SansSerif", Font.BOLD, 18);
	
	/**
	 * Constructs a new splash-screen frame with the given image (see ImageView)
	 * and the text.
	 */
	public SplashFrame(String title, Image image, Object imageLock, String text, int width, int height)
	{
		// Builds, packs, centres and shows the frame inside the constructor.
		super(title);
		setBackground(SystemColor.control);
	
		// Default text if none specified; if no text is given but image is, create a frame
		// without text.
		if (text == null && image == null)
			text = GuiMessages.getMessages().getString("AWTSplashFrame.defaultText");
		
		if (image != null)
		{
			Component imageView;
			// A width or height of -1 keeps the image at its own size.
			if (width == -1 || height == -1)
				imageView = new ImageView(image, imageLock);
			else
				imageView = new ImageView(image, imageLock, width, height);
			
			// The frame follows image size changes after loading.
			imageView.addComponentListener(new ResizeAdapter(this));
			add(imageView, BorderLayout.CENTER);
		}
		// With an image and null text no label is added; with neither, the default text is shown
		// alone.
		if (text != null)
		{
			Label label = new Label(text);
			label.setFont(labelFont);
			// Text sits to the right of the image.
			add(label, BorderLayout.EAST);
		}
	
		pack();
		GuiUtils.center(this);
		show();
	}
	
	/**
	 * Equivalent to constructing this splash class with a new Object
	 * as ImageLock.
	 */
	public SplashFrame(String title, Image image, String text, int width, int height)
	{
		this(title, image, new Object(), text, width, height);
	}
	
	/**
	 * Constructs a new splash-screen frame with the image-resource and a new
	 * Object as lock-object. The image keeps its intrinsic width and height.
	 */
	public SplashFrame(String title, Object imageResource)
	{
		// Each call gets its own lock object, so no other code shares it.
		this(title, imageResource, new Object());
	}
	
	/**
	 * Constructs a new splash-screen frame with the image-resource and a new
	 * Object as lock-object, and scales the image to width and height.
	 */
	public SplashFrame(String title, Object imageResource, int width, int height)
	{
		this(title, imageResource, new Object(), width, height);
	}
	
	/**
	 * Equivalent to the full constructor with a width and height of -1,
	 * so the image keeps its intrinsic size.
	 */
	public SplashFrame(String title, Object img, Object imageLock)
	{
		this(title, img, imageLock, -1, -1);
	}
	
	/**
	 * Constructs a new splash-screen frame with the image-resource, and uses
	 * image-lock object to synchronize the resource's use as lock-object.  The
	 * image is scaled to width and height. A resource that is not an Image
	 * is shown as text.
	 */
	public SplashFrame(String title, Object imageResource, Object imageLock, int width, int height)
	{
		super(title);
		setBackground(SystemColor.control);
		
		Component imageComp;
		Component textComp;
				
		// A null resource shows only the default text.
		if (imageResource == null)
		{
			textComp = new Label(GuiMessages.getMessages().getString("AWTSplashFrame.defaultText"));
			textComp.setFont(labelFont);
			add(textComp);
			pack();
			GuiUtils.center(this);
			show();
			return;
		}
	
		// Use the image resource.
		if (imageResource instanceof Image)
		{
			if (width == -1 || height == -1)
				imageComp = new ImageView((Image) imageResource, imageLock);
			else
				imageComp = new ImageView((Image) imageResource, imageLock, width, height);
	
			// Listens to image component changes as the image loads or resizes.
			imageComp.addComponentListener(new SplashFrameListener(this));
			add(imageComp, BorderLayout.CENTER);
			pack();
			GuiUtils.center(this);
			show();
			return;
		}
		
		// Use whatever.toString().
		textComp = new Label(imageResource.toString());
		textComp.setFont(labelFont);
		add(textComp);
		pack();
		GuiUtils.center(this);
		show();			
	}
}
