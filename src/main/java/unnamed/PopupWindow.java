/*
 * A small fixed-size frame with a centred label; both its Close button and the window's own close
 * control dispose it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A small window that AmgLauncher pops up; its Close button disposes it.
 */
public class PopupWindow extends JFrame implements ActionListener {

	private final JButton closeButton = new JButton("Close");

	public PopupWindow() {
		super("Popup");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(new JLabel("Popup window", SwingConstants.CENTER), BorderLayout.CENTER);
		closeButton.addActionListener(this);
		getContentPane().add(closeButton, BorderLayout.SOUTH);
		setSize(240, 120);
		// Comes after setSize so the centring uses the final size; a null component centres the
		// window on the screen.
		setLocationRelativeTo(null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only closeButton registers this listener, so any action here closes the window.
		dispose();
	}
}
