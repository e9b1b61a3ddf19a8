/*
 * Draws the shared list of balls as Turtle objects on a double-buffered panel with a fixed
 * preferred size, and forwards mouse and motion events to the given listener. The paintEnabled
 * flag lets the game hide every ball while the panel still repaints.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.JPanel;

public final class BoardPanel extends JPanel {
	private List balls;
	boolean paintEnabled = true; 
	
	BoardPanel(final int width,
			final int height,
			final BallMouseListener mouseListener ,
			final List balls) {
		super(true);
		
		this.balls=balls;
		this.setPreferredSize(new Dimension(width, height));
		this.setFont(new Font("Arial", Font.ITALIC, 30));
		
		this.addMouseListener(mouseListener);
		this.addMouseMotionListener(mouseListener);
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2=(Graphics2D)g;
		// When disabled, only what super.paint draws is left on screen.
		if (paintEnabled)
		for (Turtle ball : (List<Turtle>)balls) {
			ball.draw(g2);
		}
	}
	
		public final void setPaintEnabled(boolean paintEnabled) {
			this.paintEnabled=paintEnabled;
		}
		public final boolean isPaintEnabled() {
			return paintEnabled;
		}
}
