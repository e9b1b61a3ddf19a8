/*
 * A Swing panel holding one fixed label, plus a main method that shows it alone in a window whose
 * closing ends the program.
 */
package toload;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class LoadedPane extends JPanel {
	public LoadedPane() {
		this.add(new JLabel("I'm loaded"));
	}

	public static void main(final String[] args) {
		final JFrame f = new JFrame();
		f.setContentPane(new LoadedPane());
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// Sizes the frame to the panel's preferred size before it becomes visible.
		f.pack();
		f.setVisible(true);
	}
}
