package com.torlaria.melrovia.gui;

import java.awt.event.MouseAdapter;

/**
 * Listens on the busy glass pane. A glass pane with a mouse listener takes the mouse events, so
 * while it is shown (setBusy(true)) they do not reach the window below.
 */
final class GlassPaneBlocker extends MouseAdapter
{
}
