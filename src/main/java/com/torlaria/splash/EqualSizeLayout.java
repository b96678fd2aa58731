/*
 * Lays every child of a container over the container's whole area, so all children share the
 * origin and overlap. The minimum and preferred sizes are the largest child width and the largest
 * child height, taken separately, and TiledIconPanel children are skipped for both. A
 * TiledIconPanel child therefore stretches to fill the container but never sets its size. No state
 * is kept, since each pass reads the container's current children.
 */
package com.torlaria.splash;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

// This layout manager gives every child the full size of the container.
// Its sizes are the largest of the children's, leaving out TiledIconPanel
// children.
final class EqualSizeLayout implements LayoutManager {

    /**
     * Names are ignored because layout reads the children straight from the container on every
     * call.
     */
    public void addLayoutComponent(String name, Component comp) {
        // the layout does nothing with the names of components;
    }

    public void removeLayoutComponent(Component comp) {
        // does nothing;
    }

    public void layoutContainer(Container parent) {
        Component[] children = parent.getComponents();
        if (children == null) {
            return;
        }
        Dimension size = parent.getSize();
        // Every child gets the same bounds of (0, 0, width, height), TiledIconPanel children
        // included, so each fills the whole container.
        for (int i = 0; i < children.length; i++) {
            children[i].setBounds(0, 0, size.width, size.height);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        Component[] children = parent.getComponents();
        if (children == null) {
            return new Dimension(0, 0);
        }
        // An empty child list, or one holding only TiledIconPanel children, leaves the result at
        // 0x0.
        Dimension minimum = new Dimension(0, 0);
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof TiledIconPanel) {
                continue;
            }
            Dimension min = children[i].getMinimumSize();
            // Width and height maxima are kept separately: children of 100x20 and 40x60 give
            // 100x60, a size no single child asks for.
            minimum.width = Math.max(minimum.width, min.width);
            minimum.height = Math.max(minimum.height, min.height);
        }
        return minimum;
    }

    public Dimension preferredLayoutSize(Container parent) {
        Component[] children = parent.getComponents();
        if (children == null) {
            return new Dimension(0, 0);
        }
        Dimension preferred = new Dimension(0, 0);
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof TiledIconPanel) {
                continue;
            }
            Dimension pref = children[i].getPreferredSize();
            preferred.width = Math.max(preferred.width, pref.width);
            preferred.height = Math.max(preferred.height, pref.height);
        }
        return preferred;
    }
}
