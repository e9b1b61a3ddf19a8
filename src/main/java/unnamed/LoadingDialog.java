package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows a borderless frame with a large italic label. run() makes only the frame visible; the
 * modal dialog is only hidden and disposed in hide().
 */
public final class LoadingDialog implements Runnable {
	
	JDialog dialog;
	JFrame frame;
	private Frame owner;
	private String text;
	private JLabel label;

	private LoadingDialog(Frame owner) {
		this.owner = owner;
		frame = new JFrame();
		frame.setUndecorated(true);
		// create a dialog with "owner" as the parent
		dialog = new JDialog(owner, true);
		dialog.setLocationRelativeTo(owner);

		// ... and using the label as the content pane
		label = new JLabel();
		label.setOpaque(false);
		label.setBackground(Color.white);
		label.setFont(new Font("Arial", Font.ITALIC, 30));
		label.setForeground(Color.blue);
		dialog.setContentPane(label);
		// A component has one parent, so using the label as the frame's content pane takes it out
		// of the dialog.
		frame.setContentPane(label);
		
		label.setText("Start");
		dialog.setUndecorated(true);
	}

	/**
	 * Shows the given text on the event dispatch thread.
	 */
	public final void showMessage(String text) {
		// run() reads this field, so it is set on the event thread just before run() is called.
		final String msg = text;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.this.text = msg;
				LoadingDialog.this.run();
			}
		});
	}

	public final void hide() {
		frame.setVisible(false);
		frame.dispose();
		dialog.setVisible(false);
		dialog.dispose();
		System.out.println("dispose.end");

	}

	private static void showDemo() {
		JFrame frame = new JFrame("Dialog test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLocation(400, 400);
		frame.setUndecorated(true);

		// create a dialog instance, using "frame" as the parent window
		LoadingDialog dlg = new LoadingDialog(frame);

		// create a button to fire the dialog
		JButton button = new JButton("This is a button");
		frame.add(button);

		// create a listener for the button
		button.addActionListener(new ShowDialogListener(dlg));

		frame.pack();
		frame.setVisible(true);
	}

	@Override
	public final void run() {
		System.out.println("setText: " + text);
		label.setText(text);
		// The frame is placed at the owner's top-left corner and sized to fit the current text.
		frame.setLocation(owner.getLocation());
		frame.pack();
		frame.setVisible(true);
	}
}
