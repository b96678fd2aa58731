package com.torlaria.splash;

import java.awt.CardLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Just like you think, a slide show of images.  You can start and stop
 * the show at will via the methods <code>start</code> and <code>stop</code>.
 */
public class ImageSlideshow extends JPanel
  implements ActionListener
{
      /**
       * Names of <code>JPanel</code>'s inside our <code>CardLayout</code>.
       */
    private Vector cardNames = new Vector();

      /**
       * Driver for our animation.
       */
    private Timer timer;

      /**
       * Layout that flips between the slides.
       */
    private CardLayout cardLayout = new CardLayout();

      /**
       * Index of the card currently shown.
       */
    private int currentIndex;

      /**
       * Keep track of card names as we add.  Increment for each image added.
       * @see #addImage
       * @see #cardNames
       */
    private int cardCounter = 0;

      /**
       * Create an empty ImageSlideshow.
       * @param rate Delay between slides.
       */
    public ImageSlideshow(int rate)
    { this(rate, null); }

      /**
       * Create an ImageSlideshow holding the given images.
       * @param rate Delay between slides.
       * @param images Array of images, may be <code>null</code>.
       */
    public ImageSlideshow(int rate, Image[] images)
    {
      setLayout(cardLayout);
      timer = new Timer(rate, this);
      // Coalescing drops piled-up ticks, so a busy event thread skips slides instead of flipping
      // several at once.
      timer.setCoalesce(true);
      currentIndex = 0;
      if(images != null)
      { addImages(images); }
    }

      /**
       * Flip a card.
       */
    public void actionPerformed(ActionEvent e)
    {
      synchronized(this) {
        // Wraps to the first card after the last; with one card it just reshows it.
        if(++currentIndex >= cardNames.size())
        { currentIndex = 0; }
        // With no cards added this throws, since index 0 does not exist.
        cardLayout.show(this, (String)cardNames.elementAt(currentIndex));
      }
    }

      /**
       * Add an image to the end of the slide show.
       * @param im Image to add.
       */
    public void addImage(Image im)
    {
      // Locked on this so a flip never sees a card added but not yet named in the list.
      synchronized(this) {
        // Names are unique counter values, for example "0", "1", "2", so adding the same image
        // twice still makes two cards.
        String name = String.valueOf(cardCounter++);
        add(new ImageView(im), name);
        cardNames.addElement(name);
      }
    }

      /**
       * Add an array of Image to the end of the show.
       * @param im Array of Image's to append.
       */
    public void addImages(Image[] im)
    {
      if(im != null)
      {
        for(int i = 0; i < im.length; i++)
        { addImage(im[i]); }
      }
    }

      /**
       * Start animation.
       */
    public void start()
    { timer.start(); }

      /**
       * Stop animation.
       */
    public void stop()
    { timer.stop(); }

}
