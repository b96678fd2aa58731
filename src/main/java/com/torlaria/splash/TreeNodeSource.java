package com.torlaria.splash;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The folder tree of a TreeListView: the owner's model with its leaves left out. Children are
 * read from the model on every call, so nodes that finish loading show up when the model fires
 * its structure change. The model in use when this source is built is kept, since setModel
 * builds a new source for a new model.
 */
final class TreeNodeSource implements TreeModel {

	/**
	 * The model is read once here, so this source keeps showing it even if the owner later
	 * switches models.
	 */
	private final AsyncTreeModel model;

	TreeNodeSource(TreeListView owner) {
		this.model = owner.model;
	}

	public Object getRoot() {
		return model.getRoot();
	}

	/**
	 * Returns the index-th child that is not a leaf, or null past the last one.
	 */
	public Object getChild(Object parent, int index) {
		for (int i = 0, n = model.getChildCount(parent); i < n; i++) {
			Object child = model.getChild(parent, i);
			// index counts down only on folders, so the index-th folder is found whatever leaves
			// lie between.
			if (!model.isLeaf(child) && index-- == 0) {
				return child;
			}
		}
		return null;
	}

	public int getChildCount(Object parent) {
		int count = 0;
		for (int i = 0, n = model.getChildCount(parent); i < n; i++) {
			if (!model.isLeaf(model.getChild(parent, i))) {
				count++;
			}
		}
		return count;
	}

	public int getIndexOfChild(Object parent, Object child) {
		// index counts the folders before child, which is child's position in this view.
		for (int i = 0, index = 0, n = model.getChildCount(parent); i < n; i++) {
			Object node = model.getChild(parent, i);
			if (child.equals(node)) {
				// A leaf is not shown in this view, so it has no index here.
				return model.isLeaf(node) ? -1 : index;
			}
			if (!model.isLeaf(node)) {
				index++;
			}
		}
		return -1;
	}

	public boolean isLeaf(Object node) {
		return model.isLeaf(node);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		model.valueForPathChanged(path, newValue);
	}

	/**
	 * The model fires structure changes without child indices, so its events suit this view as
	 * they are.
	 */
	public void addTreeModelListener(TreeModelListener l) {
		model.addTreeModelListener(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		model.removeTreeModelListener(l);
	}
}
