package com.torlaria.splash;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

//////////////////////////////////////////////
///              GuiUtils                   ///
//////////////////////////////////////////////
public final class GuiUtils
{

/**
 *
 *	Centers a component.
 *
 *	@param component the component to center.
 */
public static void center(Component component)
{
	int compWidth = component.getSize().width;
	int compHeight = component.getSize().height;

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	// When the component is larger than the screen, the top-left coordinate comes out negative.
	Point topLeft = new Point((screenSize.width - compWidth) / 2,
	                          (screenSize.height - compHeight) / 2);

	// Only set the location if it differs from the current one.
	if (! topLeft.equals(component.getLocation()))
		component.setLocation(topLeft);
	}
/**
 *
 *	Centers one component over another.
 *
 *	@param centerOver the component to center over
 *
 *	@param toCenter the component to center.
 */
public static void centerOver(Component centerOver,
										Component toCenter)
{
	int compWidth = toCenter.getSize().width;
	int compHeight = toCenter.getSize().height;

	Rectangle bounds = centerOver.getBounds();

	Point topLeft = new Point((bounds.width - compWidth) / 2,
	                          (bounds.height - compHeight) / 2);

	// The centered point is computed in the coordinate space of centerOver, converted to screen
	// coordinates, and then into the coordinate space of toCenter's parent unless toCenter is a window.
	SwingUtilities.convertPointToScreen(topLeft, centerOver);
	if (!(toCenter instanceof Window) && toCenter.getParent() != null)
		SwingUtilities.convertPointFromScreen(topLeft, toCenter.getParent());

	if (! topLeft.equals(toCenter.getLocation()))
		toCenter.setLocation(topLeft);
	}

static Class classForName(String name)
{
	try {
		return Class.forName(name);
		}
	catch (ClassNotFoundException e) {
		// A missing class is rethrown as an Error, so callers never need to handle a checked
		// exception.
		throw new NoClassDefFoundError(e.getMessage());
		}
	}
/**
 *
 *	When a mouse event reports both the left and the right mouse
 *	button, returns a copy of it with the BUTTON1 and BUTTON2
 *	modifiers removed.
 *
 *	@param ev the mouse event
 *
 *	@return `ev' if the event does not report both the left and the
 *	right mouse button; otherwise a new event with those modifiers
 *	removed.
 */
public static MouseEvent clearButtonModifiers(MouseEvent ev)
{
	if (SwingUtilities.isLeftMouseButton(ev)&&
	    SwingUtilities.isRightMouseButton(ev))
	{
		ev = new MouseEvent(ev.getComponent(),
								  ev.getID(),
								  ev.getWhen(), 
								  ev.getModifiers()&
								  ~(InputEvent.BUTTON1_MASK|
									 InputEvent.BUTTON2_MASK),
								  ev.getX(),
								  ev.getY(),
								  ev.getClickCount(),
								  ev.isPopupTrigger());
		}
	return ev;
	}
/**
 *
 *	Increases the height of a component by 15 pixels.
 *
 *	@param component the component to resize.
 */
public static void addTitleBarHeight(Component component)
{
	Dimension size = component.getSize();
	component.setSize(size.width, size.height+15);
	}

private static DecimalFormat sizeFormat = new DecimalFormat(
	GuiMessages.getMessages().getString("GuiUtils.byteCountFormat"));
/**
 *
 *	Utility method to format a byte count.
 *
 *	@param count a byte count.
 *
 *	@return A formatted string.
 */
public static String formatByteCount(long count)
{
	// A negative count means the size is unknown. For example, -1 gives "-".
	if (count < 0) // unknown size
		return "-";
	if (count < 1000)
		return String.valueOf(count);
	// The thresholds use powers of 1000 but the divisors use powers of 1024. For example, 999999
	// bytes divided by 1024 is about 976.6, so it is shown as KB.
	if (count < 1000000)
		return new StringBuffer(String.valueOf(sizeFormat.format(count/1024.0))).append("KB").toString();
	return new StringBuffer(String.valueOf(sizeFormat.format(count/1048576.0))).append("MB").toString();
	}
/**
 *
 *	Parses a keystroke made of modifier names followed by a key name,
 *	separated by tabs, spaces, '+' or '-'.
 */
public static KeyStroke parseKeyStroke(String keystroke)
{
	StringTokenizer tok = new StringTokenizer(keystroke, "\t +-");
	int modifiers = 0;
	tokens:
	for (String token = tok.nextToken(); token != null; token = tok.nextToken())
	{
		// Upper-casing makes modifier names case-insensitive. For example, "ctrl" matches CTRL.
		token = token.toUpperCase();
		for (int i = 0; i < modifierNames.length; ++i)
		{
			if (token.equals(modifierNames[i]))
			{
				modifiers |= modifierMasks[i];
				continue tokens;
				}
			}
		// The key name is matched against a VK_ constant of KeyEvent. For example, "ctrl+A"
		// becomes VK_A with CTRL_MASK.
		String keyname = new StringBuffer("VK_").append(token).toString();
		try {
			Field keyField = (keyEventClass != null ? keyEventClass :
				(keyEventClass=classForName("java.awt.event.KeyEvent"))).getField(keyname);
			int keycode = keyField.getInt((keyEventClass != null ? keyEventClass :
				(keyEventClass=classForName("java.awt.event.KeyEvent"))));
			return KeyStroke.getKeyStroke(keycode, modifiers);
			}
		catch (Exception ex) {
			ex.printStackTrace();
			}
		// Reaching this line means the reflective lookup failed, so any unknown key name ends in
		// an Error rather than a null.
		throw new Error(new StringBuffer("Unrecognized keycode name: ").append(keyname).toString());
		}

	// When the input has only modifiers, nextToken throws NoSuchElementException before this line
	// can run.
	throw new Error(new StringBuffer("Can't parse KeyStroke: \"").append(keystroke).append("\"").toString());
	}

static Class keyEventClass;

/**
 * Each name matches the mask at the same index in modifierMasks, so the two arrays must stay
 * aligned. CONTROL and CTRL both map to CTRL_MASK.
 */
private static final String[] modifierNames = {
	"SHIFT",
	"CONTROL",
	"CTRL",
	"META",
	"ALT",
	"BUTTON1",
	"BUTTON2",
	"BUTTON3",
	};

private static final int[] modifierMasks = {
	InputEvent.SHIFT_MASK,
	InputEvent.CTRL_MASK,
	InputEvent.CTRL_MASK,
	InputEvent.META_MASK,
	InputEvent.ALT_MASK,
	InputEvent.BUTTON1_MASK,
	InputEvent.BUTTON2_MASK,
	InputEvent.BUTTON3_MASK,
	};

public static void removeCopyBinding(JTextComponent component)
{
	removeKeyBinding(component, KeyStroke.getKeyStroke(KeyEvent.VK_CANCEL, 0));
	}

public static void removeCopyAndEnterBindings(JTextComponent component)
{
	GuiUtils.removeEnterBinding(component);
	GuiUtils.removeCopyBinding(component);
	}

public static void removeEnterBinding(JTextComponent component)
{
	removeKeyBinding(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	}

/**
 * The binding is removed from the shared keymap, which can also affect other components that use
 * the same keymap.
 */
public static void removeKeyBinding(JTextComponent component,
                                    KeyStroke keystroke)
{
	Keymap keymap = component.getKeymap();
	keymap.removeKeyStrokeBinding(keystroke);
	}

/**
 * A button whose text is not null has its text cleared. The text becomes the tooltip only if it is
 * non-empty and the button has no tooltip yet.
 */
public static void moveButtonTextToTooltips(JToolBar toolbar)
{
	for (int i = 0, limit = toolbar.getComponentCount(); i < limit; ++i)
	{
		Component button = toolbar.getComponentAtIndex(i);
		if (button instanceof JButton)
		{
			JButton button2 = (JButton) button;
			String text = button2.getText();
			if (text != null)
			{
				button2.setText("");
				if (text.length() > 0)
				{
					String tip = button2.getToolTipText();
					if ((tip==null)||(tip.length()==0))
						button2.setToolTipText(text);
					}
				}
			}
		}
	}
}
