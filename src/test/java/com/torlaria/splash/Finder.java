package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

/** Finds the windows that the jobs open and the components in them. */
public final class Finder {

    /**
     * Depth-first search in component order that returns the first match, or null. The container
     * passed in is never tested itself.
     */
    public static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a showing window that holds a component of the given type. */
    static Window windowWith(final Class type) throws Exception {
        // A one-element array, since the lambda can only capture effectively final locals.
        final Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (type.isInstance(w) || find(w, type) != null)) found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }
}
