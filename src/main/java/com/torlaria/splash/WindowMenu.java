/*
 * Builds a window menu for a desktop pane with six fixed commands (tile, cascade, close, close
 * all, iconify all, restore all) followed by one checkbox item per internal frame. Frames come in
 * through the desktop's container listener, which adds an item and registers the menu on the
 * frame. The frame listener then checks the item when the frame is activated and removes it when
 * the frame closes. The frame-to-item map and button group are the shared state that keeps at most
 * one item checked. Every bulk command reads the desktop's current frames and ignores property
 * vetoes, so a frame that refuses a change stays as it was.
 */
package com.torlaria.splash;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyVetoException;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * This class shows a menu for a JDesktopPane to enable cascade, tile and restore window
 * operations.
 */
public class WindowMenu extends JMenu implements InternalFrameListener, ContainerListener {

  /**
   * Desktop whose frames every command acts on and whose component additions feed the frame items.
   */
  private JDesktopPane desktop;
  private Action tileAction;
  private Action cascadeAction;
  private Action closeAction;
  private Action closeAllAction;
  private Action iconifyAllAction;
  private Action restoreAllAction;

  /**
   * Maps each listed frame to its checkbox item; it blocks duplicate items and lets a closed
   * frame's item be found and removed.
   */
  private Hashtable frameItems = new Hashtable();
  /**
   * Button group for the frame items, so checking one item unchecks the others.
   */
  private ButtonGroup frameGroup = new ButtonGroup();

  public WindowMenu(JDesktopPane desktop) {
    super(GuiMessages.getMessages().getString("DesktopMenu.name")); //$NON-NLS-1$
    setMnemonic(GuiMessages.getMessages().getString("DesktopMenu.mnemonic").charAt(0)); //$NON-NLS-1$

    this.desktop = desktop;

    // Actions must exist before the add calls below, which build menu items from them.
    createActions();
    // Each mnemonic is the first character of its localized message.
    add(tileAction).setMnemonic(
        GuiMessages.getMessages().getString("DesktopMenu.Tile.mnemonic").charAt(0)); //$NON-NLS-1$
    add(cascadeAction).setMnemonic(
        GuiMessages.getMessages().getString("DesktopMenu.Cascade.mnemonic").charAt(0)); //$NON-NLS-1$
    add(closeAction).setMnemonic(
        GuiMessages.getMessages().getString("DesktopMenu.Close.mnemonic").charAt(0)); //$NON-NLS-1$
    add(closeAllAction).setMnemonic(
        GuiMessages.getMessages().getString("DesktopMenu.CloseAll.mnemonic").charAt(0)); //$NON-NLS-1$
    add(iconifyAllAction).setMnemonic(
        GuiMessages.getMessages().getString("DesktopMenu.IconizeAll.mnemonic").charAt(0)); //$NON-NLS-1$
    add(restoreAllAction).setMnemonic(
        GuiMessages.getMessages().getString("DesktopMenu.RestoreAll.mnemonic").charAt(0)); //$NON-NLS-1$

    // Separates the fixed commands from frame items, which addFrameItem appends after it.
    addSeparator();
    // Registered last and without a scan of existing frames, so only frames added to the desktop
    // from now on get items.
    desktop.addContainerListener(this);
  }

  // entry points for the menu's actions
  static void tileFrames(WindowMenu menu) {
    menu.tile();
  }

  static void cascadeFrames(WindowMenu menu) {
    menu.cascade();
  }

  static void closeActiveFrame(WindowMenu menu) {
    menu.closeActive();
  }

  static void closeAllFrames(WindowMenu menu) {
    menu.closeAll();
  }

  static void iconifyAllFrames(WindowMenu menu) {
    menu.iconifyAll();
  }

  static void restoreAllFrames(WindowMenu menu) {
    menu.restoreAll();
  }

  protected void addFrameItem(JInternalFrame f) {
    // A frame already in the map is skipped, so its listener is registered only once and it never
    // gets a second item.
    if (frameItems.containsKey(f)) {
      return;
    }
    f.addInternalFrameListener(this);
    final String title = f.getTitle();
    Icon frameIcon = f.getFrameIcon();
    // The item shows the title and icon the frame has at the moment it is added.
    JCheckBoxMenuItem item = new JCheckBoxMenuItem(title, frameIcon);
    item.addActionListener(new FrameWindowAction(this, f));
    frameGroup.add(item);
    add(item);
    frameItems.put(f, item);
  }

  /**
   * Cascades the non-iconified frames, each stepped 10 pixels right and 15 down from the previous
   * one, moved to front, and stretched to the desktop's bottom-right corner but never below its
   * minimum size. Each offset wraps back to zero once it passes its limit; on a 400x300 desktop
   * the vertical limit is 150, so the eleventh frame sits at y 150 and the twelfth returns to y 0
   * at x 110.
   */
  private void cascade() {
    JInternalFrame[] allFrames = desktop.getAllFrames();
    if (allFrames == null) {
      return;
    }

    Point p = new Point(0, 0);
    Dimension dim = desktop.getSize();
    int y_incr = 15, x_incr = 10;
    int y_max = dim.height / 2, x_max = dim.width - 30;
    JInternalFrame active = null;
    int index = -1;
    while (++index < allFrames.length) {
      if (allFrames[index].isIcon()) {
        continue;
      }
      allFrames[index].reshape(p.x, p.y, Math.max(dim.width - p.x, allFrames[index]
          .getMinimumSize().width), Math.max(dim.height - p.y, allFrames[index]
              .getMinimumSize().height));
      allFrames[index].moveToFront();
      active = allFrames[index];
      p.x += x_incr;
      p.y += y_incr;
      if (p.y > y_max) {
        p.y = 0;
      }
      if (p.x > x_max) {
        p.x = 0;
      }
    }
    // The last frame placed ends up on top and is selected; if every frame is iconified nothing is
    // selected.
    if (active == null) {
      return;
    }
    try {
      active.setSelected(true);
    } catch (PropertyVetoException e) {
    }

  }

  /**
   * Closes the first frame in the desktop's order that is both selected and not iconified; if none
   * qualifies nothing happens.
   */
  private void closeActive() {
    JInternalFrame current = null;
    JInternalFrame[] allFrames = desktop.getAllFrames();
    if (allFrames == null) {
      return;
    }

    for (int i = 0; i < allFrames.length; i++) {
      if (!allFrames[i].isSelected() || allFrames[i].isIcon()) {
        continue;
      }
      current = allFrames[i];
      break;
    }

    if (current == null) {
      return;
    }
    try {
      current.setClosed(true);
    } catch (PropertyVetoException ex) {
    }
  }

  /**
   * Asks every frame to close, iconified ones included; a vetoed frame stays open and the rest are
   * still tried.
   */
  private void closeAll() {
    JInternalFrame[] allFrames = desktop.getAllFrames();
    if (allFrames == null) {
      return;
    }
    for (int i = 0; i < allFrames.length; i++) {
      try {
        allFrames[i].setClosed(true);
      } catch (PropertyVetoException ex) {
      }
    }
  }

  @Override
  public void componentAdded(ContainerEvent e) {
    if (!(e.getChild() instanceof JInternalFrame)) {
      return;
    }
    addFrameItem((JInternalFrame) e.getChild());
  }

  @Override
  public void componentRemoved(ContainerEvent e) {
  }

  private void createActions() {
    tileAction = new TileAction(this);
    tileAction.putValue(Action.NAME,
        GuiMessages.getMessages().getString("DesktopMenu.Tile.name")); //$NON-NLS-1$

    cascadeAction = new CascadeAction(this);
    cascadeAction.putValue(Action.NAME,
        GuiMessages.getMessages().getString("DesktopMenu.Cascade.name")); //$NON-NLS-1$

    closeAction = new CloseAction(this);
    closeAction.putValue(Action.NAME,
        GuiMessages.getMessages().getString("DesktopMenu.Close.name")); //$NON-NLS-1$

    closeAllAction = new CloseAllAction(this);
    closeAllAction.putValue(Action.NAME,
        GuiMessages.getMessages().getString("DesktopMenu.CloseAll.name")); //$NON-NLS-1$

    iconifyAllAction = new IconifyAllAction(this);
    iconifyAllAction.putValue(Action.NAME,
        GuiMessages.getMessages().getString("DesktopMenu.IconizeAll.name")); //$NON-NLS-1$

    restoreAllAction = new RestoreAllAction(this);
    restoreAllAction.putValue(Action.NAME,
        GuiMessages.getMessages().getString("DesktopMenu.RestoreAll.name")); //$NON-NLS-1$

  }

  /**
   * Iconifies every frame; a veto on one frame does not stop the others.
   */
  private void iconifyAll() {
    JInternalFrame[] allFrames = desktop.getAllFrames();
    if (allFrames == null) {
      return;
    }
    for (int i = 0; i < allFrames.length; i++) {
      try {
        allFrames[i].setIcon(true);
      } catch (PropertyVetoException ex) {
      }
    }
  }

  @Override
  public void internalFrameActivated(InternalFrameEvent e) {
    if (!(e.getSource() instanceof JInternalFrame)) {
      return;
    }
    JInternalFrame f = (JInternalFrame) e.getSource();
    // The map lookup yields null for a frame without an item, which is then left alone.
    JCheckBoxMenuItem item = (JCheckBoxMenuItem) frameItems.get(f);
    if (item != null) {
      item.setSelected(true);
    }
  }

  @Override
  public void internalFrameClosed(InternalFrameEvent e) {
    if (!(e.getSource() instanceof JInternalFrame)) {
      return;
    }
    // Closing a frame takes its item out of the menu and stops the menu listening to it.
    removeFrameItem((JInternalFrame) e.getSource());
  }

  @Override
  public void internalFrameClosing(InternalFrameEvent e) {
  }

  @Override
  public void internalFrameDeactivated(InternalFrameEvent e) {
  }

  @Override
  public void internalFrameDeiconified(InternalFrameEvent e) {
  }

  @Override
  public void internalFrameIconified(InternalFrameEvent e) {
  }

  @Override
  public void internalFrameOpened(InternalFrameEvent e) {
  }

  protected void removeFrameItem(JInternalFrame f) {
    f.removeInternalFrameListener(this);
    // The listener is removed even when the frame has no item, and a missing item is just skipped.
    final JMenuItem item = (JMenuItem) frameItems.remove(f);
    if (item != null) {
      this.remove(item);
    }
  }

  /**
   * Restores every iconified frame to normal size, ignoring vetoes frame by frame.
   */
  private void restoreAll() {
    JInternalFrame[] allFrames = desktop.getAllFrames();
    if (allFrames == null) {
      return;
    }

    for (int i = 0; i < allFrames.length; i++) {
      try {
        allFrames[i].setIcon(false);
      } catch (PropertyVetoException ex) {
      }
    }
  }

  /**
   * Tiles the non-iconified frames in a near-square grid whose cells are at least as large as the
   * biggest minimum frame size. When those cells do not all fit on the desktop, the surplus frames
   * go onto further pages, each page shifted 10 right and 15 down from the one before.
   */
  private void tile() {
    JInternalFrame[] allFrames = desktop.getAllFrames();
    if (allFrames == null) {
      return;
    }

    int cols;
    int rows;

    int numFrames = 0;        // number of frames to process
    int maxF_width = 0;       // max width of all frames
    int maxF_height = 0;      // max height of all frames

    for (int i = 0; i < allFrames.length; i++) {
      // get max frame width and height
      if (allFrames[i].isIcon()) {
        continue;
      }
      final Dimension minimumSize = allFrames[i].getMinimumSize();
      maxF_width = Math.max(minimumSize.width, maxF_width);
      maxF_height = Math.max(minimumSize.height, maxF_height);
      numFrames++;
    }

    // Leaves early when every frame is iconified or there are none.
    if (numFrames == 0) {
      return;   // nothing to do
    }

    // cascade depth
    int depth_x = 0;
    int depth_y = 0;

    // determines the number of cols and rows
    cols = (int) Math.ceil(Math.sqrt(numFrames));
    // For example, 5 frames give 3 columns (ceiling of the square root of 5) and 2 rows.
    rows = (int) Math.ceil((double) numFrames / cols);

    Dimension dim = desktop.getSize();
    // On an 800x600 desktop with 100x50 minimum sizes the cells are 266x300, taking the larger of
    // the share of the desktop and the biggest minimum size.
    int cell_width = Math.max(dim.width / cols, maxF_width);
    int cell_height = Math.max(dim.height / rows, maxF_height);

    // determines the max number of windows per page
    int Fpp = (int) dim.width / cell_width;
    int Fpc = (int) dim.height / cell_height;

    // determines the number of pages needed
    int numPages = (int) Math.ceil(numFrames / ((double) (Fpp * Fpc)));

    int index = 0;

    //calculates tiling
    for (int p = 0; p < numPages; p++) {
      for (int r = 0; r < Fpc; r++) {
        for (int c = 0; c < Fpp; c++) {
          // skip iconified frames
          while (index < allFrames.length && allFrames[index].isIcon()) {
            index++;
          }
          if (index >= allFrames.length) {
            return;
          }
          JInternalFrame frame = allFrames[index++];

          // transforms to give a staggered look
          int s_x = c * cell_width + depth_x;
          int s_y = r * cell_height + depth_y;

          // A frame whose minimum size exceeds the cell keeps its minimum size and may overlap its
          // neighbours.
          frame.reshape(s_x, s_y, Math.max(cell_width, frame
              .getMinimumSize().width), Math.max(cell_height, frame
                  .getMinimumSize().height));
        }
      }
      // increase depth with page number
      depth_x += 10;
      depth_y += 15;
    }
  }
}
