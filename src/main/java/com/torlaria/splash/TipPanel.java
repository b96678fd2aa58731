package com.torlaria.splash;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Shows the card belonging to whichever of a set of components
 * the mouse last entered.
 */
public class TipPanel extends JPanel
  implements MouseListener
{
      /**
       * Background color shared by all tip panels.
       */
    private static Color backgroundColor = null;

      /**
       * Border shared by all tip panels.
       */
    private static Border border = null;

      /**
       * It's just cards.
       */
    private CardLayout cardLayout;

      /**
       * Maps components in the set to the name of their card.
       */
    private Hashtable cardNames = new Hashtable();

      /**
       * Source of card names; incremented for each card added.
       */
    private int cardCounter = 1;

      /**
       * Start up as expected, then initialize our border and color.
       */
    public TipPanel()
    {
      setLayout(cardLayout = new CardLayout());
      // Color and border are built once by the first panel and shared by every later one.
      if(backgroundColor == null)
      {
        // Pale yellow background.
        backgroundColor = new Color(255, 255, 200);
        border = BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.gray, 1),
                    BorderFactory.createEmptyBorder(2, 2, 2, 2));
      }
      setBackground(backgroundColor);
      setBorder(border);
    }

      /**
       * Add a <code>component</code> whose mouse-entered event will show
       * the given card.
       * @param c Component whose mouse-entered event shows the card.
       * @param card The card to add.
       */
    public void addCard(Component c, Component card)
    {
      // Counter starts at 1, so the first card is "1"; each call makes a new card even for a
      // repeated component.
      String name = String.valueOf(cardCounter++);
      // Adding a second card for the same component replaces its mapping; the older card stays in
      // the layout but is no longer reachable.
      cardNames.put(c, name);
      // Swing cards go transparent so the shared background shows through; other components copy
      // the background instead.
      if(card instanceof JComponent)
      {
        ((JComponent)card).setOpaque(false);
      }
      else
      { card.setBackground(getBackground()); }
      add(card, name);
      // The listener is added once per call, so a repeated component gets it more than once.
      c.addMouseListener(this);
    }

      /**
       * Add a card that is plain text.
       * @param c Component whose mouse-entered event shows the card.
       * @param card <code>String</code> or <code>String</code>'s to have
       * mapped to <code>c</code>.
       */
    public void addTextCard(Component c, Object card)
    {
      // A string array becomes one label per line; anything else is shown via toString, so a null
      // card throws.
      if(card instanceof String[])
      {
        JPanel pn = new JPanel(new ListLayout());
        String[] strings = (String[])card;
        for(int i = 0; i < strings.length; i++)
        { pn.add(new JLabel(strings[i])); }
        addCard(c, pn);
      }
      else
      { addCard(c, MultiLineLabel.createLabel(card.toString())); }
    }

      /**
       * Shows the card mapped to the entered component, if there is one.
       */
    public void mouseEntered(MouseEvent e)
    {
      // Events from components never passed to addCard leave the current card showing.
      String name = (String)cardNames.get(e.getSource());
      if(name != null)
      { cardLayout.show(this, name); }
    }

    /**
     * Only mouse-entered matters; the other events are ignored.
     */
    public void mouseClicked(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }

}
