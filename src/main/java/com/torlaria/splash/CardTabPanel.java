package com.torlaria.splash;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 Card/Tab Panel
 */

public class CardTabPanel extends Panel implements ItemListener, ItemSelectable {

    protected FolderTab tabBar;
    protected Panel cardPanel;
    protected transient Vector itemListeners;

    /**
     [Create CardTabPanel]
     */

    public CardTabPanel() {

        GridBagLayout g=new GridBagLayout();
        GridBagConstraints c=new GridBagConstraints();
        setLayout(g);
        setBackground(SystemColor.control);

        // REMAINDER puts the tab bar and the card panel on separate rows; only the card panel gets
        // vertical weight.
        c.gridwidth=GridBagConstraints.REMAINDER;
        c.weightx=1;
        tabBar=new FolderTab();
        tabBar.addItemListener(this);
        c.fill=GridBagConstraints.HORIZONTAL;
        g.setConstraints(tabBar,c);
        add(tabBar);

        cardPanel=new Panel(); cardPanel.setLayout(new CardLayout());
        c.fill=GridBagConstraints.BOTH;
        c.weighty=1;
        g.setConstraints(cardPanel,c);
        add(cardPanel);

        cardPanel.setBackground(SystemColor.control);

        // The listener Vector is transient and set only here, so it is not serialized. Listeners
        // are called in the order they were added, and adding one twice calls it twice.
        itemListeners=new Vector();
    }

    /**
     [Add card at end of list]
     @param tabName Tab Name
     @param cardToAdd Card to add
     @return True if successful
     */

    public boolean addCard(String tabName, Panel cardToAdd) {
        if (tabBar.addTab(tabName,cardToAdd) == false) return false;
        // CardLayout finds cards by the name they were added under; itemStateChanged shows a card
        // by the tab's text, so these two strings must match.
        cardPanel.add(tabName,cardToAdd);
        return true;
    }

    /**
     [Add card at specified index]
     @param index Index
     @param tabName Tab Name
     @param cardToAdd Card to add
     @return True if successful
     */

    public boolean addCardAt(int index,
                             String tabName, Panel cardToAdd) {
        if (tabBar.insertTab(index,tabName,cardToAdd) == false) return false;
        cardPanel.add(tabName,cardToAdd);
        return true;
    }

    /**
     [Add ItemListener to this object]
     @param l Listener
     */

    public void addItemListener(ItemListener l) {
        itemListeners.addElement(l);
    }

    public int getHorizontalPadding() {
        return tabBar.getHorizontalPadding();
    }

    /**
     [Find index of panel]
     @param panel Panel
     @return Index of panel or -1
     */

    public int indexOfPanel(Panel panel) {
        return tabBar.indexOf(panel);
    }

    /**
     [Find index of title]
     @param title Title
     @return Index of title or -1
     */

    public int indexOfTitle(String title) {
        return tabBar.indexOf(title);
    }

    /**
     [Get number of panels]
     @return Number of panels
     */

    public int getCardCount() {
        return tabBar.getTabCount();
    }

    /**
     [Get title at given index]
     @param index Index
     @return Title
     */

    public String getTitle(int index) {
        return tabBar.getTabLabel(index);
    }

    /**
     [Get title of panel]
     @param panel Panel
     @return Title
     */

    public String getTitleOf(Panel panel) {
        return tabBar.getTabLabel(panel);
    }

    public int getTabOverlap() {
        return tabBar.getTabOverlap();
    }

    /**
     [Get panel at specified index]
     @param index Index
     @return Panel
     */

    public Panel getPanel(int index) {
        return (Panel)tabBar.getTabData(index);
    }

    /**
     [Get panel at specified title]
     @param title Title
     @return Panel
     */

    public Panel getPanelByTitle(String title) {
        return (Panel)tabBar.getTabData(title);
    }

    /**
     [Get preferred size]
     @return Preferred size
     */

    public Dimension getPreferredSize() {
        // The preferred size is never smaller than the current size, so the panel does not shrink
        // on relayout.
        Dimension d=getSize();
        Dimension p=super.getPreferredSize();
        int w=d.width<p.width ? p.width : d.width;
        int h=d.height<p.height ? p.height : d.height;
        return new Dimension(w,h);
    }

    /**
     [Get selected tab index]
     @return Index
     */

    public int getSelectedIndex() {
        return tabBar.getSelectedIndex();
    }

    /**
     [Get selected panel title]
     @return Panel title
     */

    public String getSelectedTitle() {
        return tabBar.getSelectedLabel();
    }

    /**
     [Get selected panel]
     @return Panel
     */

    public Panel getSelectedPanel() {
        return (Panel)tabBar.getSelectedData();
    }

    /**
     [Get selected objects]
     @return Always null
     */

    public Object[] getSelectedObjects() {
        return null;
    }

    public int getSlantWidth() {
        return tabBar.getSlantWidth();
    }

    public int getVerticalPadding() {
        return tabBar.getVerticalPadding();
    }

    /**
     [Handle item state changed event]
     @param e ItemEvent
     */

    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED switches the visible card; deselection events are still passed on to
        // listeners.
        NamedValue nv=(NamedValue)e.getItem();
        if (e.getStateChange() == ItemEvent.SELECTED) {
            ((CardLayout)cardPanel.getLayout()).show(cardPanel,nv.text);
        }
        fireItemEvent(new ItemEvent(this,tabBar.getSelectedIndex(),nv.text,e.getStateChange()));
    }

    /**
     [Fire item state changed event]
     @param e Event
     */

    protected void fireItemEvent(ItemEvent e) {
        for(int i=0; i<itemListeners.size(); i++) {
            Object isi=itemListeners.elementAt(i);
            // Elements that are not ItemListener are skipped.
            if (isi instanceof ItemListener) {
                isi=itemListeners.elementAt(i);
                ((ItemListener)isi).itemStateChanged(e);
            }
        }
    }

    /**
     [Remove the given card]
     @param title Title
     */

    public void removeCard(String title) {
        int ii=tabBar.indexOf(title);
        if (ii != -1) {
            removeCard(ii);
        }
    }

    /**
     [Remove all cards]
     */

    public void removeAll() {
        // Each card is removed from the CardLayout's name table before the tab bar is cleared,
        // since the tab bar is what supplies the panels.
        CardLayout cl=(CardLayout)cardPanel.getLayout();
        for(int i=0; i<tabBar.getTabCount(); i++) {
            Panel p=(Panel)tabBar.getTabData(i);
            cl.removeLayoutComponent(p);
            cardPanel.remove(p);
        }
        tabBar.removeAll();
    }

    /**
     [Remove card at given index]
     @param index Index
     */

    public void removeCard(int index) {
        // Out-of-range indexes are ignored rather than throwing.
        if (index < 0 || index >= tabBar.getTabCount()) {
            return;
        }
        Panel p=(Panel)tabBar.getTabData(index);
        CardLayout cl=(CardLayout)cardPanel.getLayout();
        cl.removeLayoutComponent(p);
        cardPanel.remove(p);
        tabBar.removeTab(index);
    }

    /**
     [Remove ItemListener from this object]
     @param l Listener
     */

    public void removeItemListener(ItemListener l) {
        itemListeners.removeElement(l);
    }

    public void setHorizontalPadding(int padding) {
        tabBar.setHorizontalPadding(padding);
    }

    public void setTabOverlap(int overlap) {
        tabBar.setTabOverlap(overlap);
    }

    public synchronized boolean select(int index) {
        return tabBar.select(index);
    }

    public boolean select(String title) {
        return tabBar.select(title);
    }

    public void setSlantWidth(int width) {
        tabBar.setSlantWidth(width);
    }

    public void setVerticalPadding(int padding) {
        tabBar.setVerticalPadding(padding);
    }

}
