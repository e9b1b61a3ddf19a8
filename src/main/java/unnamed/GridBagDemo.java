/*
 * Builds a three-row GridBagLayout panel with a button, a scrolling text area and a second button,
 * and shows it in a frame.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class GridBagDemo {

	private JPanel panel = new JPanel();

	GridBagDemo() {
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;

		// Zero weights keep the button at its preferred size, anchored at the top left of its
		// cell.
		gbc.weighty = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(createButton("Button 1"), gbc);
		gbc.gridy++;

		// Only this row has weight, so it takes all extra space when the frame is resized, and
		// BOTH fill makes the scroll pane grow with it.
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(createScrollArea(), gbc);
		gbc.gridy++;

		gbc.weighty = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(createButton("Button 2"), gbc);
	}

	private static Component createScrollArea() {
		JTextArea textArea = new JTextArea(10, 50);
		JScrollPane scrollPane = new JScrollPane(textArea);
		return scrollPane;
	}

	private static JButton createButton(String name) {
		JButton button = new JButton(name);
		return button;
	}

	static void showDemo() {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		GridBagDemo demo = new GridBagDemo();
		frame.setContentPane(demo.getPanel());
		frame.pack();
		frame.setVisible(true);
	}

	private Container getPanel() {
		return panel;
	}
}
