package com.torlaria.splash;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * <p>Component showing a "background" icon, either tiled over the parent's area or
 *   drawn once, centered in its own area.
 *   Can be used in layered panes and such, behind components placed in a container.
 * </p>
 **/
public class TiledIconPanel extends JComponent {
  
  /**
   * The icon is painted on each repaint, but its size is read only in the constructor.
   */
  Icon icon;
  int height;
  int width;
  boolean fillParent = true;
  /**
     * @param icon image to show
     * @param fillParent true to tile the image over the parent's area, false to center it once
  **/
  public TiledIconPanel(Image icon) {
    // The one-argument constructors tile over the parent.
    this(icon,true); }
  public TiledIconPanel(Image icon, boolean fillParent) {
    // ImageIcon waits for the image to load, so its size is known when the constructor reads it.
    this(new ImageIcon(icon),fillParent);
  }
  public TiledIconPanel(Icon icon) {
    this(icon,true); }
  public TiledIconPanel(Icon icon, boolean fillParent) {
    this.icon = icon;
    this.fillParent = fillParent;
    // Icon size is captured once, so a later change to the icon's size is not picked up.
    width = icon.getIconWidth();
    height = icon.getIconHeight();
  }
  
  /**
   * <p>Support method to overlay a JComponent on a background component.
   * </p>
   * @param on Component to overlay on the background
   * @param myself background component
   * @return JPanel with the specified background behind the component
   */
   public static JComponent overlay(JComponent on, TiledIconPanel myself) {
     JPanel result = new JPanel(new EqualSizeLayout());
     result.add(on);
     // Index -1 appends the background after the overlaid component, and Swing paints later
     // children first, so it ends up behind.
     result.add(myself,-1);
     return result; }
  
  /**
   * <p>Support method to overlay a JComponent on a background image.
   * </p>
   * @param on Component to overlay on the background
   * @param myself background image
   * @return JPanel with the specified background behind the component
   */
  public static JComponent overlay(JComponent on, Image myself, boolean stretch) {
    // stretch is passed as fillParent: true tiles the image over the parent, it does not scale it.
    return overlay(on,new ImageIcon(myself),stretch); }
  
  /**
    * <p>Support method to overlay a JComponent on a background icon.
    * </p>
    * @param on Component to overlay on the background
    * @param myself background icon
    * @return JPanel with the specified background behind the component
    */
  public static JComponent overlay(JComponent on, Icon myself, boolean stretch) {
    return overlay(on,new TiledIconPanel(myself,stretch)); }
  
  static Class resourceClass;
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, which callers need not catch.
   */
  static Class loadClass(String s) {
    try { return Class.forName(s); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
  /**
   * <p>Alias for <code>getPreferredSize()</code>.
   * </p>
   */
  public Dimension getMinimumSize() { return getPreferredSize(); }
  /**
   * <p>Preferred size is the component's current size.
   * </p>
   */
  public Dimension getPreferredSize() {
    // Preferred size follows whatever size the layout or setBounds gave, so the component never
    // asks for room of its own.
    return new Dimension(super.getSize());
  }

  /** Shows a test frame with tiled and centered backgrounds.
   * @param args image file names
  */
  public static void main(String args[]) {
    JFrame jf = new JFrame("Background test");
    // A missing home.gif gives a null URL, and ImageIcon fails on it.
    ImageIcon img = new ImageIcon(
        (resourceClass != null ? resourceClass : (resourceClass = TiledIconPanel.class)).getResource("home.gif"));
    // There is one row for the built-in image and one per argument, with the tiled panel on the
    // left and the centered one on the right.
    jf.getContentPane().setLayout(new GridLayout(1+args.length,2));
    jf.getContentPane().add(new TiledIconPanel(img,true));
    jf.getContentPane().add(new TiledIconPanel(img,false));
    for (int i = 0; i < args.length;i++) {
      img = new ImageIcon(args[i]);
      jf.getContentPane().add(new TiledIconPanel(img,true));
      jf.getContentPane().add(new TiledIconPanel(img,false));
    }
    jf.pack();
    jf.show();
  }
 /**
  * <p>Paints the background image, tiled over the parent's area or centered once.
  * </p>
  * @param g graphics pane
  */
  public void paintComponent(Graphics g) {
    // With fillParent the painted area is the parent's full size, so the tiles cover the parent
    // even if this component is smaller; getParent() must not be null here.
    final Dimension size = fillParent ? getParent().getSize() : getSize();
    // Tiles start at this component's own 0,0, not the parent's, even when the parent's size is
    // used.
    final int cumaxx = size.width;
    final int cumaxy = size.height;
    // Clear the paint area with the background colour
    if (isOpaque()) {
      g.setColor(getBackground());
      // With fillParent the fill covers the parent's size, drawn from this component's origin.
      g.fillRect(0,0,cumaxx,cumaxy);
    }
    // An icon with zero width or height would keep the tiling loop from advancing, so painting
    // stops after the background fill.
    if (height < 1 || width < 1) {
      return; }
    // Centered: a 30-wide icon in a 100-wide area goes at x 35. An icon wider than the area is
    // pinned at 0 and cut on the right only.
    if (fillParent) {
      int x = 0;
      // The loop bounds run one icon past the area so a partial tile still covers the right and
      // bottom edges; for a 100-wide area and 30-wide icon, x takes 0, 30, 60, 90 and 120.
      for (;x < cumaxx + width;x += width)
        for (int y = 0; y < cumaxy + height;y += height)
          icon.paintIcon(this,g,x,y); }
    else icon.paintIcon(this,g,Math.max(0,(cumaxx - width)/2),
          Math.max(0,(cumaxy - height)/2)); }
  /**
   * <p>Installs a background image in the lowest layer of a layered pane.
   * </p>
   * @param cont layered pane or root pane container to install the background in
   */
  public static void installBackground(JComponent cont, Image bg, boolean fillParent) {
    // The Image is wrapped in an ImageIcon, which waits for it to load.
    installBackground(cont,new ImageIcon(bg),fillParent); }
  /**
   * <p>Installs a background icon in the lowest layer of a layered pane.
   * </p>
   * @param cont layered pane or root pane container to install the background in
   */
  public static void installBackground(JComponent cont, Icon bg, boolean fillParent) {
    // If cont is neither a layered pane nor a root pane container, layerr stays null and the add
    // below throws NullPointerException.
    JLayeredPane layerr = null;
    // A RootPaneContainer gives up its layered pane, so a JComponent that is also a root pane
    // container works here.
    if (cont instanceof JLayeredPane)
      layerr = (JLayeredPane)cont;
    else if (cont instanceof RootPaneContainer)
      layerr = ((RootPaneContainer)cont).getLayeredPane();
    // The layered pane becomes this panel's parent, so with fillParent the tiles cover the whole
    // pane.
    JComponent bgp = new TiledIconPanel(bg,fillParent);
    // Integer.MIN_VALUE puts the background below every other layer of the pane.
    layerr.add(bgp,new Integer(Integer.MIN_VALUE));
    // Layered panes have no layout manager, so explicit bounds are required; 5000 by 5000 covers
    // the usual window sizes.
    bgp.setBounds(0,0,5000,5000);
  }
}
