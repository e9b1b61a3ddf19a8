/*
 * Clicking the pane's label turns it into an edit prompt: the text field is added with the current
 * value and focus, and the frame is repacked to fit it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

final class MaxAccelClickListener extends MouseAdapter
{
	MaxAccelClickListener(MaxAccelPane pane, final JFrame frame)
	{
		super();
		this.pane = pane;
		this.frame = frame;
	}
	public final void mouseClicked(MouseEvent e)
	{
		pane.label.setText("Max accelerando/ritardando: ");
		pane.textField.setText(pane.valueText);
		// Width follows the text, so "5.0" gives 7 columns.
		pane.textField.setColumns(pane.valueText.length() + 4);
		pane.add(pane.textField);
		pane.textField.requestFocusInWindow();
		pane.revalidate();
		frame.pack();
		frame.setVisible(true);
	}
	private final JFrame frame;

	private MaxAccelPane pane;
}
