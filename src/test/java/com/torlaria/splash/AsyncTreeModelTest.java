/*
 * Tests AsyncTreeModel, which answers child queries from a cache and loads children in the
 * background, telling its custom and Swing listeners as it goes. waitFor, which several other test
 * classes here also use, runs a condition on the event thread every 20 ms until it holds or ten
 * seconds pass.
 */
package com.torlaria.splash;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class AsyncTreeModelTest {

    /** Polls on the event thread until the condition holds; fails after ten seconds. */
    static void waitFor(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // A one-element array lets the lambda pass its result out, since a lambda can only capture
        // effectively final locals.
        final boolean[] met = new boolean[1];
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // invokeAndWait returns only after the condition has run, so met[0] is current when
            // read; an exception from the condition reaches this thread wrapped in an
            // InvocationTargetException and ends the wait at once.
            SwingUtilities.invokeAndWait(() -> {
                try { met[0] = condition.call(); } catch (Exception e) { throw new RuntimeException(e); }
            });
            if (met[0]) return;
        }
        throw new AssertionError("condition not met in time");
    }

    @Test
    public void childrenLoadInTheBackgroundAndListenersHearOfIt() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        root.add(new DefaultMutableTreeNode("a"));
        root.add(new DefaultMutableTreeNode("b"));
        final AsyncTreeModel model = new AsyncTreeModel(root);
        final List<String> events = new ArrayList<>();
        model.addCustomListener(new TreeEventListener() {
            public void fileListChanged(TreePathEvent e) { events.add("started"); }
            public void fileListRefreshed(TreePathEvent e) { events.add("finished"); }
            public void nodeChanged(TreePathEvent e) { events.add("loading " + e.getPath()); }
            public void nodeReloaded(TreePathEvent e) { events.add("loaded " + e.getPath()); }
        });
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { }
            public void treeNodesInserted(TreeModelEvent e) { }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { events.add("structure " + e.getTreePath()); }
        });

        // The first query finds nothing loaded yet and queues the node.
        assertEquals(0, model.getChildCount(root));
        waitFor(() -> events.contains("finished"));
        // The load start comes first, then the node's loading and loaded events, then the
        // structure change for the root, and the finished event last; TreePath prints a one-node
        // path as [root].
        assertEquals(List.of("started", "loading [root]", "loaded [root]", "structure [root]", "finished"), events);
        assertEquals(2, model.getChildCount(root));
        assertEquals("b", model.getChild(root, 1).toString());

        // Cached children stay until the node is refreshed.
        root.add(new DefaultMutableTreeNode("c"));
        assertEquals(2, model.getChildCount(root));
        model.refreshNode(root);
        // The count is asked for again after the refresh, as the first query did; its value is not
        // checked, since the reload may still be pending.
        model.getChildCount(root);
        waitFor(() -> model.getChildCount(root) == 3);
    }
}
