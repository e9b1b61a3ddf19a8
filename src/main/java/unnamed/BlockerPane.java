package unnamed;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * The glass pane of the main frame. While visible it takes every mouse and key event, so the
 * windows below are blocked during a long command. savedCursor holds the cursor to restore.
 */
public class BlockerPane extends JComponent {

	private static final long serialVersionUID = 1L;

	public Cursor savedCursor;

	public BlockerPane() {
		addMouseListener(new MouseAdapter() {
		});
		addMouseMotionListener(new MouseAdapter() {
		});
		addKeyListener(new KeyAdapter() {
		});
		setFocusTraversalKeysEnabled(false);
	}
}
