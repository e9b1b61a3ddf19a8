package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A sample scrollpane frame.
 */
final class ScrollPaneFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private JScrollPane scrollPane;

	public ScrollPaneFrame() {
		setTitle("Scrolling Pane Application");
		setSize(300, 200);
		setBackground(Color.gray);

		// Create pane layout
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		getContentPane().add(panel);

		// Create pane scrollable element
		ImageIcon icon = ChordIcons.makeIcon(1000);

		// The label keeps its icon's preferred size. The scroll pane shows scrollbars when that
		// size exceeds the 300x200 frame.
		JLabel label = new JLabel(icon);

		// Create the scroll pane
		scrollPane = new JScrollPane();

		// the label goes into the scroll pane's view port
		scrollPane.getViewport().add(label);

		// The CENTER position lets the scroll pane fill the frame, so resizing the frame changes
		// the viewport, not the label.
		panel.add(scrollPane, BorderLayout.CENTER);
	}	
	
	/**
	 * Shows a ScrollPaneFrame.
	 */
	private static void showScrollFrame() {
		ScrollPaneFrame scrollFrame = new ScrollPaneFrame();
		scrollFrame.setVisible(true);
	}
}
