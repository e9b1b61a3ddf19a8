/*
 * On a press of the N key, clears the running flag of the PointyPane it was built with; releases
 * and typed keys are ignored.
 */
package unnamed;

import com.zendador.client.pointy.PointyPane;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final public class PointyKeyListener implements KeyListener {

	public PointyKeyListener(PointyPane pane) {
		this.pane = pane;

	}

	private PointyPane pane;

	public void keyPressed(KeyEvent e) {

		int k = e.getKeyCode();
		if (k == 'N') {
			pane.running = false;
			System.out.println();
		}
	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}
}
