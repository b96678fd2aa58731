package com.torlaria.splash;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 *
 *	Layout manager that lays out components in a vertical list
 *	and optionally indents each component.
 */
//////////////////////////////////////////////
///             ListLayout                 ///
//////////////////////////////////////////////
public class ListLayout implements LayoutManager2
{
public ListLayout()
{
	this(5);
	}

public ListLayout(int gap)
{
	this.gap = gap;
	}
/**
 *
 *	Used by AWT to add a component with the specified name
 *	to the container.  Since names aren't implemented here,
 *	this method doesn't do anything.
 *
 *	@param name	Component name.
 *
 *	@param comp	Component to add.
 *
 */
public void addLayoutComponent(String name, Component comp)
{
	}
/**
 *
 *	Add and associate the specified component with the
 *	specified constraint (indent).  If the component has
 *	already been added, the indent value is changed to
 *	the specified value.
 *
 *	@param comp	Component to add.
 *
 *	@param constraint	Optional indent amount.
 *
 */
public void addLayoutComponent(Component comp, Object constraint)
{
	// A null constraint is ignored and leaves any earlier indent in place. The only entries stored
	// are indents, keyed by component.
	if (constraint == null)
		return;
	else if (! (constraint instanceof Number))
		throw new IllegalArgumentException("ListLayout constraint must be a Number");
	constraints.put(comp, constraint);
	}

public float getLayoutAlignmentX(Container target)
{
	return 0;
	}

public float getLayoutAlignmentY(Container target)
{
	return 0;
	}
/**
 *
 *	@param target Container to invalidate.
 *
 */
public void invalidateLayout(Container target)
{
	layoutValid = false;
	}
/**
 *
 *	@param styleIndex 0 = Minimum,  1 = Preferred
 */
protected void layoutComponents(Container target, int styleIndex)
{
	Dimension targetSize = target.getSize();
	Insets insets = target.getInsets();
	Component[] comps = target.getComponents();

	// The running y position starts below the top inset plus one gap.
	for (int i = 0, y = insets.top+gap; i < comps.length; ++i)
	{
		Component comp = comps[i];
		if (! comp.isVisible())
			continue;
		Dimension compSize;
		if (styleIndex == MINIMUM)
			compSize = comp.getMinimumSize();
		else
			compSize = comp.getPreferredSize();
		int xOffset = insets.left;
		Number val = (Number) constraints.get(comp);
		if (val != null)
			xOffset += val.intValue();
		// Each height is clipped to the space that remains and kept at least 1 pixel. For example,
		// a height of 20 with only 8 pixels left becomes 8.
		compSize.height = Math.min(compSize.height, targetSize.height-(insets.bottom+y));
		if (compSize.height < 1)
			compSize.height = 1;
		comp.setBounds(xOffset,
		               y,
		               Math.min(targetSize.width-(xOffset+insets.right), compSize.width),
		               compSize.height);
		y += (gap+compSize.height);
		}
	}

public void layoutContainer(Container target)
{
	computeSizes(target);
	Dimension size = target.getSize();
	// When the container is smaller than the preferred size, the components are laid out at
	// minimum size and then laid out again at preferred size, so the preferred-size layout always
	// decides the final bounds.
	if (size.width < preferredSize.width ||
	    size.height < preferredSize.height)
	{
		layoutComponents(target, MINIMUM);
		}
	layoutComponents(target, PREFERRED);
	}
/**
 *
 *	Debugging main.
 *
 */
public static void main(String[] args)
{
	Frame surface = new Frame("ListLayout test");
	surface.setLayout(new ListLayout());
	surface.add(new Label("Label 1"));
	surface.add(new Label("Label 2"), new Integer(10));
	surface.add(new Label("Label 3"), new Integer(20));
	surface.add(new Label("Label 4"));
	surface.pack();
	surface.show();
	}

public Dimension maximumLayoutSize(Container target)
{
	computeSizes(target);
	return maximumSize;
	}

public Dimension minimumLayoutSize(Container target)
{
	computeSizes(target);
	return minimumSize;
	}

public Dimension preferredLayoutSize(Container target)
{
	computeSizes(target);
	return preferredSize;
	}
/**
 *
 *	@param comp		Component to remove.
 *
 */
public void removeLayoutComponent(Component comp)
{
	}
/**
 *
 *	Compute the min, max, and preferred sizes of
 *	the specified container.
 *
 *	@param target	Container being laid out.
 *
 */
protected void computeSizes(Container target)
{
	// The cached sizes are reused until invalidateLayout clears the flag. Adding a component or
	// changing an indent does not clear it.
	if (layoutValid)
		return;

	Insets insets = target.getInsets();
	Component[] comps = target.getComponents();
	int pw = 0;
	int mw = 0;
	int Mw = 0;
	/////// has a chance of being too tall...
	int ph = gap;
	int mh = gap;
	int Mh = gap;

	for (int i = 0; i < comps.length; ++i)
	{
		if (! comps[i].isVisible())
			continue;

		int xOffset = 0;
		Number val = (Number) constraints.get(comps[i]);
		if (val != null)
			xOffset = val.intValue();
		Dimension dim = comps[i].getPreferredSize();
		pw = Math.max(pw, dim.width+xOffset);
		ph += (dim.height + gap);
		dim = comps[i].getMinimumSize();
		mw = Math.max(mw, dim.width+xOffset);
		mh += (dim.height + gap);
		dim = comps[i].getMaximumSize();
		// Large maximum sizes can overflow int when they are summed or added to an offset.
		Mw = Math.max(Mw, dim.width+xOffset);
		Mh += (dim.height + gap);
		}

	preferredSize = new Dimension(pw+insets.left+insets.right,
	                              ph+insets.top+insets.bottom);

	minimumSize = new Dimension(mw+insets.left+insets.right,
	                            mh+insets.top+insets.bottom);

	maximumSize = new Dimension(Mw+insets.left+insets.right,
					  Mh+insets.top+insets.bottom);

	layoutValid = true;
	}

// KEY = Component, VALUE = Number
Hashtable constraints = new Hashtable();

Dimension minimumSize;
Dimension preferredSize;
Dimension maximumSize;

// A flag for whether or not the min and pref sizes
// need to be recomputed.
boolean layoutValid = false;

// gap between components.
int gap;

// Minimum and preferred constants.
private static final int MINIMUM = 0;
private static final int PREFERRED = 1;
}
