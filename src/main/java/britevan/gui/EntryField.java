/*
 * Abstract base panel for value entry fields, taking input from both keys and the scroll wheel.
 * Fonts, colors, field size and border come from resources keyed by this class and are shared by
 * all subclasses. Subclasses supply key-press handling, wheel handling and refreshValue. Typed and
 * released keys are ignored, and dispose is an empty hook for subclasses to override.
 */
package britevan.gui;

import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

public abstract class EntryField extends JPanel implements KeyListener, ScrollWheelListener {

	protected static final Resources res = Resources.getResources(EntryField.class.getName());
	
	protected static final Font TITLE_FONT = res.getFont("title.font");
	
	protected static final Color TITLE_COLOR = res.getColor("title.color");

	protected static final Color VALUE_COLOR = res.getColor("value.color");

	protected static final Font VALUE_FONT = res.getFont("value.font");

	/**
	 * Width and height are both read from resources.
	 */
	protected static final Dimension VALUE_FIELD_SIZE = new Dimension(res.getInt("width"), res.getInt("height"));

	protected static final HydroBorderPainterConfig BORDER_CONFIG = res.getBorderConfig("border");
	
	public EntryField() {
		setBackground(null);	// This will make the background of this component inherit from the parent.
	}
	
	public abstract void scrollWheelMoved(ScrollWheelEvent ewe);
	
	public abstract void scrollWheelMoveComplete();

	public void keyTyped(KeyEvent ke) {
		;
	}

	public abstract void keyPressed(KeyEvent ke);

	public void keyReleased(KeyEvent ke) {
		;
	}
	
	public abstract void refreshValue();

	public void dispose() {
		;
	}
}
