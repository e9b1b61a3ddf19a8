package unnamed;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose preferred width fits the given number of characters, whatever its items are.
 */
public class SizedComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;
	private final int columns;

	public SizedComboBox(ComboBoxModel model, int columns) {
		super(model);
		this.columns = columns;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		FontMetrics metrics = getFontMetrics(getFont());
		Insets insets = getInsets();
		// The arrow button is as wide as the box is high; 8 pixels leave room for the renderer's
		// border.
		size.width = columns * metrics.charWidth('m') + insets.left + insets.right + size.height + 8;
		return size;
	}
}
