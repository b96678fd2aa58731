package com.torlaria.dnd;

import java.awt.Point;

/**
 * A component that wants to receive drops implements
 * this interface and must sit inside a {@link DropRootPane}.
 * The root pane finds drop listeners by searching its
 * component tree at the drop point.
 *
 */
public interface DropListener {
    /**
     * Called <b>once</b> for a given drag.
     * 
     * @param event the event holds all information related
     *                    to the data dropped.
     */
    public void drop(DropEvent event);

    /**
     *
     * @param point relative to this component.
     *
     * @return true if the point falls within an acceptable area
     *         for this drop listener.
     */
    public boolean accepts(Point point);
}
