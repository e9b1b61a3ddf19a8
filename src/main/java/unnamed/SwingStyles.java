/*
 * Supplies shared styling values as static helpers: a 3-pixel rounded line border, 3-pixel insets
 * on each side, a black vertical separator, green as the highlight colour, and the default button
 * background.
 */
package unnamed;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public final class SwingStyles {

	/**
	 * Read once, when the class is initialised, from a new JButton, so it reflects the look and
	 * feel active at that moment.
	 */
	private static 
		Color defaultBackground = new JButton().getBackground();

	public static 
		Border createBorder(Color color) {
			return BorderFactory.createLineBorder(color, 3, true);
		}


	public static 
		JSeparator createSeparator() {
			JSeparator separator = new JSeparator(SwingConstants.VERTICAL); separator.setBackground(Color.BLACK); return separator;
		}


	public static 
		Insets createInsets() {
			return new Insets(3, 3, 3, 3);
		}


	public static 
		Color getHighlightColor() {
			return Color.GREEN;
		}


	public static 
		Color getDefaultBackground() {
			return defaultBackground;
		}


}
