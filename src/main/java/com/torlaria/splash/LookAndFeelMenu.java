package com.torlaria.splash;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * <code>JMenu</code> which lists the installed and supported
 * <code>LookAndFeel</code>'s on your <code>UIManager</code>.  Selecting
 * one will set the PLAF (pluggable look-and-feel) for your application.
 */
public class LookAndFeelMenu extends JMenu
  implements ItemListener
{
    /**
     * Maps MenuItem's to the name of their PLAF class.
     */
    protected Hashtable menuItemClasses = new Hashtable();
    /**
     * Maps PLAF class names to their MenuItem.
     */
    protected Hashtable classMenuItems = new Hashtable();


      /**
       * Ask UIManager for installed LookAndFeel's and add them to the menu
       * along with a listener.
       */
  public LookAndFeelMenu()
  {
    // Label and mnemonic come from the message bundle; an empty mnemonic string throws at
    // charAt(0).
    super(GuiMessages.getMessages().getString("PLAFMenu.name"));
    setMnemonic(GuiMessages.getMessages().getString("PLAFMenu.mnemonic")
                .charAt(0));

    UIManager.LookAndFeelInfo[] lookAndFeelCandidates
      = UIManager.getInstalledLookAndFeels();
    // Compared by class name against each candidate so the running look-and-feel starts selected.
    String currentPlafClassName
      = UIManager.getLookAndFeel().getClass().getName();
    ButtonGroup cbg = new ButtonGroup();
    for (int i = 0; i < lookAndFeelCandidates.length; i++)
    {
      // A candidate that cannot be loaded or instantiated is silently left off the menu.
      try {
        LookAndFeel candidate =
          (LookAndFeel)Class.forName(lookAndFeelCandidates[i].getClassName())
                      .newInstance();
        // Only look-and-feels usable on this platform get an item.
        if(candidate.isSupportedLookAndFeel())
        {
          JRadioButtonMenuItem menuItem
            = new JRadioButtonMenuItem(lookAndFeelCandidates[i].getName());
          // The button group keeps at most one item selected, so selecting one deselects the
          // previous.
          cbg.add(menuItem);
          // Selection is set before the listener is attached, so it does not trigger a
          // look-and-feel change.
          menuItem.setSelected(currentPlafClassName.equals(
                        lookAndFeelCandidates[i].getClassName()));
          menuItem.addItemListener(this);
          add(menuItem);
          // Both maps are kept so events can find a class name and updateUI can find an item.
          menuItemClasses.put(menuItem, lookAndFeelCandidates[i].getClassName());
          classMenuItems.put(lookAndFeelCandidates[i].getClassName(), menuItem);
        }
      }
      catch (Exception e) { }
    }
  }

      /**
       * User selected a PLAF.  Try to change the look-and-feel of the
       * whole component tree, starting at the top-most parent of this menu.
       */
    public void itemStateChanged(ItemEvent e)
    {
      // Deselection events from the button group are ignored; only the newly chosen item acts.
      if(e.getStateChange() == ItemEvent.SELECTED)
      {
        String plafClassName = (String)menuItemClasses.get(e.getItem());
        if(plafClassName != null)
        {
          // Re-selecting the current look-and-feel, as updateUI does, returns here without redoing
          // the tree.
          if(UIManager.getLookAndFeel().getClass().getName().equals(plafClassName) )
          { return; }

          // Walk to the root so the whole window, not only this menu, is updated.
          Component top = this;
          while(top.getParent() != null)
          {  top = top.getParent();  }
          Cursor cursor = top.getCursor();
          try
          {
            top.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            UIManager.setLookAndFeel(plafClassName);
            SwingUtilities.updateComponentTreeUI(top);
          }
          catch(Exception ex)
          {
            ex.printStackTrace(System.err);
            // Resyncs the selected item with whatever look-and-feel is still installed after the
            // failure.
            updateUI();

            JOptionPane.showMessageDialog(null,
                MultiLineLabel.createLabel(GuiMessages.getMessages().getString("PLAFMenu.error.plafChange.msg")),
                GuiMessages.getMessages().getString("PLAFMenu.error.plafChange.title"),
                JOptionPane.ERROR_MESSAGE);
          }
          finally
          { top.setCursor(cursor);   }
        }
      }
    }

      /**
       * Keeps the selected item in step with the current look-and-feel.
       * The map may still be <code>null</code> while the superclass
       * constructor runs.
       */
    public void updateUI()
    {
      super.updateUI();
      String plafClassName = UIManager.getLookAndFeel().getClass().getName();
      // Null while the superclass constructor calls updateUI before field initializers run.
      if(classMenuItems != null && plafClassName != null)
      {
        JRadioButtonMenuItem mi = (JRadioButtonMenuItem)
                                  classMenuItems.get(plafClassName);
        if(mi != null)
        { mi.setSelected(true); }
      }
    }

}
