package com.torlaria.splash;

import javax.swing.DefaultListSelectionModel;

/**
 * Selection of a TreeListView's contents. One instance is installed on both its list and its
 * table, so the two views show one selection.
 */
final class SelectionModel extends DefaultListSelectionModel {

	/**
	 * Starts empty, in DefaultListSelectionModel's multiple-interval mode.
	 */
	SelectionModel(TreeListView owner) {
	}
}
