/*
 * Draws a row of slanted folder tabs that the user picks with the mouse, and reports selection
 * changes to item listeners. Each tab is a NamedValue in items, holding its label, a data object
 * and an enabled flag. Adding, removing and restyling tabs recompute the cached minimum and
 * preferred sizes in recalculateSizes, then repaint. paint lays the tabs out from scrollOffset and
 * decides whether the scroll buttons show. mousePressed and mouseReleased then use those buttons
 * to shift scrollOffset, or pick a tab through select.
 */
package com.torlaria.splash;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.util.Objects;
import java.util.Vector;

public class FolderTab extends Canvas implements ItemSelectable, MouseListener, KeyListener
{
	protected int verticalPadding= 3;
	protected int horizontalPadding= 4;
	protected int slantWidth= 5;
	protected int tabOverlap= 3;
	protected boolean wrapLines= false;
	/**
	 * Holds NamedValue entries in display order; every lookup by label or data scans this list
	 * from the start, so the first match wins.
	 */
	protected Vector items= new Vector();
	/**
	 * Index of the selected tab in items, or -1 when none is selected.
	 */
	protected int selectedIndex= -1;
	protected Dimension minimumSize= new Dimension(0, 0);
	protected Dimension preferredSize= new Dimension(0, 0);
	/**
	 * showHidden is set by the last paint when this button is drawn, and followLinks is true while
	 * the button is held down between a press and its release.
	 */
	protected OptionFlags leftScroll= new OptionFlags();
	protected OptionFlags rightScroll= new OptionFlags();
	protected int scrollOffset= 0;
	/**
	 * Corner points of the arrow triangles inside a 16 by 16 scroll button: the left one points
	 * left from (4,8), the right one points right to (12,8).
	 */
	protected static final int leftArrowX[]= { 4, 12, 12, 4 };
	protected static final int leftArrowY[]= { 8, 4, 12, 8 };
	protected static final int rightArrowX[]= { 4, 12, 4, 4 };
	protected static final int rightArrowY[]= { 4, 8, 12, 4 };
	/**
	 * Listeners are kept in a Vector and notified in the order they were added.
	 */
	protected transient Vector itemListeners= new Vector();
	public static final int DEFAULT_OVERLAP= 3;

	public FolderTab()
	{
		super();
		this.setBackground(SystemColor.control);
		this.addMouseListener(this);
		this.addKeyListener(this);
	}

	/**
	 * The minimum width is the widest single tab and the preferred width is the sum of all tab
	 * widths, without subtracting the overlap. For example, tabs 50 and 60 wide give a minimum
	 * width of 60 and a preferred width of 110; both heights are the first tab's height plus 4.
	 */
	protected void recalculateSizes()
	{
		int width = 0;
		for (int i = 0; i < items.size(); i++)
		{
			Dimension tabSize = tabSize(i);
			if (tabSize.width > width)
				width = tabSize.width;
		}
		// With no items, tabSize(0) measures the fallback label, so a height is still available.
		int height = tabSize(0).height + 4;
		if (width == 0 && Beans.isDesignTime())
			width = tabSize(0).width;
		minimumSize = new Dimension(width, height);
		// The preferred width is the summed width of all tabs.
		Point position = new Point(0, 0);
		for (int i = 0; i < items.size(); i++)
			position.translate(tabSize(i).width, 0);
		preferredSize = new Dimension(position.x, height);
	}

	public boolean addTab(String text)
	{
		return addTab(text, new Object());
	}

	public boolean addTab(String text, Object data)
	{
		return addTab(text, data, true);
	}

	/**
	 * Returns false for a duplicate label or on any exception. Adding to an empty, unselected
	 * control selects the first tab. If that tab is disabled, select fails and the selection stays
	 * at -1.
	 */
	public boolean addTab(String text, Object data, boolean enabled)
	{
		try
		{
			// Labels are matched by equals, so an equal but distinct string counts as the same
			// label.
			if (indexOf(text) != -1)
				return false;
			items.addElement(new NamedValue(text, data, enabled));
			if (selectedIndex == -1)
				select(0);
		}
		catch (Exception e)
		{
			return false;
		}
		recalculateSizes();
		repaint();
		return true;
	}

	public boolean addTab(String text, boolean enabled)
	{
		return addTab(text, new Object(), enabled);
	}

	public boolean insertTab(int index, String text)
	{
		return insertTab(index, text, new Object(), true);
	}

	public boolean insertTab(int index, String text, Object data)
	{
		return insertTab(index, text, data, true);
	}

	/**
	 * A negative index makes insertElementAt throw, so the method returns false.
	 */
	public boolean insertTab(int index, String text, Object data, boolean enabled)
	{
		try
		{
			if (indexOf(text) != -1)
				return false;
			if (index > items.size())
				addTab(text, data);
			items.insertElementAt(new NamedValue(text, data, enabled), index);
			// Shifts the selection so that it still refers to the same tab; with no selection (-1)
			// nothing changes, and inserting never selects or fires an event.
			if (selectedIndex >= index)
				selectedIndex++;
		}
		catch (Exception e)
		{
			return false;
		}
		recalculateSizes();
		repaint();
		return true;
	}

	public boolean insertTab(int index, String text, boolean enabled)
	{
		return insertTab(index, text, new Object(), enabled);
	}

	public void addItemListener(ItemListener listener)
	{
		itemListeners.addElement(listener);
	}

	protected void paintScrollButton(Graphics g, boolean left, boolean raised)
	{
		Rectangle bounds = scrollButtonBounds(left);
		g.setColor(SystemColor.control);
		// raised is true when the button is idle and false while it is pressed, so the button is
		// drawn sunk in.
		g.fill3DRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, raised);
		Polygon arrow = left ? new Polygon(leftArrowX, leftArrowY, 4) : new Polygon(rightArrowX, rightArrowY, 4);
		Point location = bounds.getLocation();
		arrow.translate(location.x, location.y);
		g.setColor(Color.black);
		g.fillPolygon(arrow);
	}

	/**
	 * Draws a trapezoid from the bottom-left corner up to the top edge 2 pixels down, across, and
	 * back down. The left and top edges are highlighted and the right edge is shaded.
	 */
	protected void paintTab(int index, boolean selected, Graphics g, Point location)
	{
		Rectangle bounds = new Rectangle(location, tabSize(index));
		Polygon tab = new Polygon();
		tab.addPoint(bounds.x, bounds.y + bounds.height - 1);
		tab.addPoint(bounds.x + slantWidth, bounds.y + 2);
		tab.addPoint(bounds.x + bounds.width - slantWidth - 1, bounds.y + 2);
		tab.addPoint(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
		tab.addPoint(bounds.x, bounds.y + bounds.height - 1);
		g.setColor(SystemColor.control);
		g.fillPolygon(tab);
		g.setColor(SystemColor.controlLtHighlight);
		g.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + slantWidth, bounds.y + 2);
		g.drawLine(bounds.x + slantWidth, bounds.y + 2, bounds.x + bounds.width - slantWidth - 1, bounds.y + 2);
		g.setColor(SystemColor.controlShadow);
		g.drawLine(bounds.x + bounds.width - slantWidth - 1, bounds.y + 2, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
		// The selected tab's bottom edge is drawn in the background color, so it opens into the
		// area below; other tabs get a highlight line there.
		g.setColor(selected ? SystemColor.control : SystemColor.controlLtHighlight);
		g.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
		g.setColor(isTabEnabled(index) ? SystemColor.controlText : SystemColor.textInactiveText);
		// The text starts after the slant and padding, with its baseline raised above the bottom
		// by the vertical padding plus the font's maximum descent.
		g.drawString(getTabLabel(index), bounds.x + slantWidth + horizontalPadding, bounds.y + 2 + bounds.height - 1 - verticalPadding - g.getFontMetrics().getMaxDescent());
	}

	public boolean isTabEnabled(int index)
	{
		if (index >= 0 && index < items.size())
			return ((NamedValue) items.elementAt(index)).flag;
		return false;
	}

	/**
	 * Matches data by identity (==), not equals; an unmatched object gives false.
	 */
	public boolean isTabEnabled(Object data)
	{
		for (int i = 0; i < items.size(); i++)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(i);
			if (namedValue.value == data)
				return namedValue.flag;
		}
		return false;
	}

	public boolean isTabEnabled(String text)
	{
		for (int i = 0; i < items.size(); i++)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(i);
			if (Objects.equals(text, namedValue.text))
				return namedValue.flag;
		}
		return false;
	}

	public int getHorizontalPadding()
	{
		return horizontalPadding;
	}

	/**
	 * Walks tabs from scrollOffset, stepping each by its width minus the overlap. The first
	 * rectangle containing the point wins, so in an overlap the left tab is chosen. Returns -1
	 * when no tab is hit.
	 */
	protected int tabIndexAt(Point location)
	{
		Point startPoint = new Point(0, 0);
		for (int i = scrollOffset; i < items.size(); i++)
		{
			Dimension tabSize = tabSize(i);
			Rectangle tabRect = new Rectangle(startPoint, tabSize);
			if (tabRect.contains(location))
				return i;
			startPoint.translate(tabSize.width - tabOverlap, 0);
		}
		return -1;
	}

	/**
	 * Identity match: tabs added without data each get a fresh Object, so they can never be found
	 * through this method.
	 */
	public int indexOf(Object data)
	{
		for (int i = 0; i < items.size(); i++)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(i);
			if (namedValue.value == data)
				return i;
		}
		return -1;
	}

	public int indexOf(String text)
	{
		for (int i = 0; i < items.size(); i++)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(i);
			if (Objects.equals(text, namedValue.text))
				return i;
		}
		return -1;
	}

	public int getTabCount()
	{
		return items.size();
	}

	public Dimension getMinimumSize()
	{
		return minimumSize;
	}

	public String getTabLabel(int index)
	{
		if (index >= 0 && index < items.size())
			return ((NamedValue) items.elementAt(index)).text;
		// At design time an out-of-range index yields a placeholder label such as "Tab2", which
		// paint uses for an empty control.
		return Beans.isDesignTime() ? "Tab" + index : "";
	}

	public String getTabLabel(Object data)
	{
		for (int i = 0; i < items.size(); i++)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(i);
			if (namedValue.value == data)
				return namedValue.text;
		}
		return "";
	}

	public int getTabOverlap()
	{
		return tabOverlap;
	}

	public Object getTabData(int index)
	{
		if (index >= 0 && index < items.size())
			return ((NamedValue) items.elementAt(index)).value;
		return null;
	}

	public Object getTabData(String text)
	{
		for (int i = 0; i < items.size(); i++)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(i);
			if (Objects.equals(text, namedValue.text))
				return namedValue.value;
		}
		return null;
	}

	public Dimension getPreferredSize()
	{
		// With no items the preferred size is the current size grown to at least the minimum;
		// otherwise it is the stored size, whose width is the summed tab width.
		if (items.size() == 0)
		{
			Dimension actualSize = this.getSize();
			if (minimumSize.width == 0)
				recalculateSizes();
			int width = actualSize.width < minimumSize.width ? minimumSize.width : actualSize.width;
			int height = actualSize.height < minimumSize.height ? minimumSize.height : actualSize.height;
			return new Dimension(width, height);
		}
		return preferredSize;
	}

	/**
	 * Both 16 by 16 buttons sit 2 pixels from the top at the right edge, the right one last. With
	 * a width of 200, the left button starts at x 168 and the right one at 184.
	 */
	protected Rectangle scrollButtonBounds(boolean left)
	{
		Dimension ourSize = this.getSize();
		return new Rectangle(ourSize.width - (left ? 32 : 16), 2, 16, 16);
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public String getSelectedLabel()
	{
		if (selectedIndex != -1)
			return ((NamedValue) items.elementAt(selectedIndex)).text;
		return "";
	}

	public Object getSelectedData()
	{
		if (selectedIndex != -1)
			return ((NamedValue) items.elementAt(selectedIndex)).value;
		return null;
	}

	/**
	 * Returns a one-element array holding the selected NamedValue itself rather than its data, or
	 * null when nothing is selected.
	 */
	public Object[] getSelectedObjects()
	{
		if (selectedIndex == -1)
			return null;
		NamedValue selectedObjects[]= new NamedValue[1];
		selectedObjects[0] = (NamedValue) items.elementAt(selectedIndex);
		return selectedObjects;
	}

	public int getSlantWidth()
	{
		return slantWidth;
	}

	/**
	 * When no font is set, a 14-point SansSerif font is installed through super.setFont, so the
	 * overriding setFont, which calls recalculateSizes and thus tabSize again, is bypassed. Width
	 * is text width plus padding and slant on both sides. For example, text 30 wide with the
	 * default paddings gives 30 + 8 + 10 = 48. Height is the font height plus twice the vertical
	 * padding plus 1.
	 */
	protected Dimension tabSize(int index)
	{
		if (this.getFont() == null)
			super.setFont(new Font("SansSerif", Font.PLAIN, 14));
		FontMetrics metrics = this.getFontMetrics(this.getFont());
		int textWidth;
		if (index >= 0 && index < items.size())
			textWidth = metrics.stringWidth(((NamedValue) items.elementAt(index)).text);
		else
			textWidth = metrics.stringWidth(getTabLabel(index));
		int tabWidth = textWidth + 2 * horizontalPadding + 2 * slantWidth;
		int tabHeight = metrics.getHeight() + 2 * verticalPadding;
		return new Dimension(tabWidth, tabHeight + 1);
	}

	public int getVerticalPadding()
	{
		return verticalPadding;
	}

	public boolean isFocusTraversable()
	{
		return true;
	}

	public boolean isWrapLines()
	{
		return wrapLines;
	}

	public void keyPressed(KeyEvent event)
	{
	}

	public void keyReleased(KeyEvent event)
	{
	}

	public void keyTyped(KeyEvent event)
	{
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}

	/**
	 * Scroll buttons are tested before tabs so that a button drawn over a tab takes the click, but
	 * only if the last paint showed it. A press only draws the button sunk in and marks it;
	 * scrolling happens on release. Pressing the selected tab does nothing, and pressing a
	 * disabled tab goes to select, which refuses it.
	 */
	public void mousePressed(MouseEvent event)
	{
		if (leftScroll.showHidden && scrollButtonBounds(true).contains(event.getPoint()))
		{
			paintScrollButton(this.getGraphics(), true, false);
			leftScroll.followLinks = true;
			return;
		}
		if (rightScroll.showHidden && scrollButtonBounds(false).contains(event.getPoint()))
		{
			paintScrollButton(this.getGraphics(), false, false);
			rightScroll.followLinks = true;
			return;
		}
		int index = tabIndexAt(event.getPoint());
		if (index != -1 && index != selectedIndex)
			select(index);
	}

	/**
	 * Dragging off the button before release redraws it raised without scrolling. Left scrolling
	 * stops at 0; right scrolling is limited to the item count, except at design time.
	 */
	public void mouseReleased(MouseEvent event)
	{
		if (leftScroll.followLinks)
		{
			Rectangle bounds = scrollButtonBounds(true);
			paintScrollButton(this.getGraphics(), true, true);
			leftScroll.followLinks = false;
			if (bounds.contains(event.getPoint()) && scrollOffset > 0)
			{
				scrollOffset= scrollOffset - 1;
				this.repaint();
			}
			return;
		}
		if (rightScroll.followLinks)
		{
			Rectangle bounds = scrollButtonBounds(false);
			paintScrollButton(this.getGraphics(), false, true);
			rightScroll.followLinks = false;
			if (bounds.contains(event.getPoint()) && (Beans.isDesignTime() || scrollOffset < items.size()))
			{
				scrollOffset= scrollOffset + 1;
				this.repaint();
			}
			return;
		}
	}

	/**
	 * location ends just past the last painted tab less one overlap. Its x decides whether the
	 * right scroll button is needed, and it fixes where the baseline line starts.
	 */
	public void paint(Graphics g)
	{
		super.paint(g);
		Dimension ourSize = this.getSize();
		Point location = new Point(0, 0);
		Point selectedLocation = new Point();
		if (Beans.isDesignTime() && items.size() == 0)
		{
			// While designing an empty control, fill its width with placeholder tabs.
			for (int i = scrollOffset; location.x < ourSize.width; i++)
			{
				paintTab(i, false, g, location);
				location.translate(tabSize(i).width - tabOverlap, 0);
			}
			// Redraws the first visible placeholder as selected, on top of the others.
			paintTab(scrollOffset, true, g, new Point(0, 0));
		}
		else
		{
			for (int i = scrollOffset; i < items.size(); i++)
			{
				// The selected tab is painted last so it lies on top of its neighbours.
				if (i == selectedIndex)
					selectedLocation = new Point(location);
				else
					paintTab(i, false, g, location);
				location.translate(tabSize(i).width - tabOverlap, 0);
			}
			// A selection of -1, or one scrolled out of view to the left, is not drawn.
			if (selectedIndex >= scrollOffset)
				paintTab(selectedIndex, true, g, selectedLocation);
		}
		Dimension tabSize = tabSize(0);
		if (scrollOffset > 0)
		{
			leftScroll.showHidden = true;
			paintScrollButton(g, true, true);
		}
		else
			leftScroll.showHidden = false;
		if (location.x > ourSize.width)
		{
			rightScroll.showHidden = true;
			paintScrollButton(g, false, true);
		}
		else
			rightScroll.showHidden = false;
		// Fill the area below the tabs with the background color.
		g.setColor(SystemColor.control);
		g.fillRect(0, location.y + tabSize.height, ourSize.width, ourSize.height - location.y + tabSize.height);
		g.setColor(SystemColor.controlLtHighlight);
		// Extends the highlight under the tabs from the end of the last tab to the right edge.
		g.drawLine(location.x + tabOverlap, location.y + tabSize.height - 1, ourSize.width, location.y + tabSize.height - 1);
		if (Beans.isDesignTime())
		{
			ourSize = this.getSize();
			g.setColor(this.getForeground());
			g.drawRect(0, 0, ourSize.width - 1, ourSize.height - 1);
		}
	}

	/**
	 * The listener list is copied under the lock, so listeners added or removed during dispatch
	 * take effect only for later events.
	 */
	protected void fireItemStateChanged(ItemEvent event)
	{
		Vector currentListeners;
		synchronized (this)
		{
			currentListeners = (Vector) itemListeners.clone();
		}
		for (int i = 0; i < currentListeners.size(); i++)
		{
			ItemListener listener= (ItemListener) currentListeners.elementAt(i);
			listener.itemStateChanged(event);
		}
	}

	public void removeTab(String text)
	{
		int index = indexOf(text);
		if (index != -1)
			removeTab(index);
	}

	/**
	 * Deselecting first fires DESELECTED while the selected item still exists; select reads items
	 * at selectedIndex, so it must run before the list is cleared.
	 */
	public void removeAll()
	{
		select(-1);
		scrollOffset= 0;
		items.removeAllElements();
		recalculateSizes();
		repaint();
	}

	public void removeTab(int index)
	{
		if (index < 0 || index >= items.size())
			return;
		// The reselection happens before the element is removed, so its ItemEvents carry indices
		// from before the removal. A tab after the removed one just shifts down, without an event.
		if (selectedIndex >= index)
		{
			// Removing the selected tab moves the selection to the tab before it, or to -1 for the
			// first tab. If that tab is disabled, the select call fails and the selection is cleared.
			if (selectedIndex == index)
			{
				if (!select(selectedIndex - 1))
					select(-1);
			}
			else
				selectedIndex--;
		}
		// A first visible tab after the removed one keeps its place. If the first visible tab
		// itself is removed, the offset stays and the next tab comes into view.
		if (scrollOffset >= index)
		{
			if (scrollOffset > index)
				scrollOffset--;
			if (scrollOffset < 0)
				scrollOffset = 0;
			else if (scrollOffset >= items.size())
				scrollOffset--;
		}
		items.removeElementAt(index);
		recalculateSizes();
		this.repaint();
	}

	public void removeItemListener(ItemListener listener)
	{
		itemListeners.removeElement(listener);
	}

	/**
	 * Changing the flag does not change the selection, even for the selected tab.
	 */
	public void setTabEnabled(int index, boolean enabled)
	{
		if (index >= 0 && index < items.size())
		{
			((NamedValue) items.elementAt(index)).flag = enabled;
			this.repaint();
		}
	}

	/**
	 * Only the first tab whose data is identical is changed, and no repaint is requested.
	 */
	public void setTabEnabled(Object data, boolean enabled)
	{
		for (int i = 0; i < items.size(); i++)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(i);
			if (namedValue.value == data)
			{
				namedValue.flag = enabled;
				return;
			}
		}
	}

	public void setTabEnabled(String text, boolean flag)
	{
		for (int i = 0; i < items.size(); i++)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(i);
			if (Objects.equals(text, namedValue.text))
			{
				namedValue.flag = flag;
				return;
			}
		}
	}

	public synchronized void setFont(Font font)
	{
		super.setFont(font);
		recalculateSizes();
		this.repaint();
	}

	/**
	 * Negative values are ignored silently; this holds for the other size setters too.
	 */
	public void setHorizontalPadding(int padding)
	{
		if (padding >= 0)
		{
			horizontalPadding = padding;
			recalculateSizes();
			this.repaint();
		}
	}

	public void setWrapLines(boolean flag)
	{
		if (flag != wrapLines)
		{
			wrapLines = flag;
			this.repaint();
		}
	}

	public void setTabOverlap(int overlap)
	{
		if (overlap >= 0)
		{
			tabOverlap = overlap;
			recalculateSizes();
			this.repaint();
		}
	}

	/**
	 * An index at or past the end returns false without any event. Otherwise the old selection, if
	 * any, gets DESELECTED before the new one gets SELECTED. Selecting the current index again
	 * fires both, and -1 clears the selection.
	 */
	public synchronized boolean select(int index)
	{
		if (index >= items.size())
			return false;
		if (index >= 0 && !((NamedValue) items.elementAt(index)).flag)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(index);
			// a disabled tab reports a state change of 3
			fireItemStateChanged(new ItemEvent(this, index, namedValue, 3));
			return false;
		}
		if (selectedIndex >= 0)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(selectedIndex);
			fireItemStateChanged(new ItemEvent(this, selectedIndex, namedValue, ItemEvent.DESELECTED));
		}
		selectedIndex = index;
		if (selectedIndex >= 0)
		{
			NamedValue namedValue= (NamedValue) items.elementAt(selectedIndex);
			fireItemStateChanged(new ItemEvent(this, selectedIndex, namedValue, ItemEvent.SELECTED));
		}
		this.repaint();
		return true;
	}

	/**
	 * Returns false for an unknown label; otherwise the result is that of select(int).
	 */
	public boolean select(String text)
	{
		int index = indexOf(text);
		if (index != -1)
			return select(index);
		return false;
	}

	public void setSlantWidth(int width)
	{
		if (width >= 0)
		{
			slantWidth = width;
			recalculateSizes();
			this.repaint();
		}
	}

	public void setVerticalPadding(int padding)
	{
		if (padding >= 0)
		{
			verticalPadding = padding;
			recalculateSizes();
			this.repaint();
		}
	}

	public String toString()
	{
		return "FolderTab";
	}
}
