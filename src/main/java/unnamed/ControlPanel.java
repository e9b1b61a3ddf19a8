/*
 * Opens its own window showing one bar per particle, its height following the particle's weight
 * and its colour the source indicator's, beside two radio buttons whose action events go to the
 * given ItemList. The particle list is read on every repaint, so callers change weights and then
 * call refresh to redraw.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Draws a bar for the weight of each particle, and lets the user choose between
 * "f=f" and "f = f*f".
 */
public final class ControlPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private List particles;
	JRadioButton fButton;
	JRadioButton ffButton;
	public IconFrame frame;

	private int scale = 600; // Height in pixels of a bar with weight 1.
	private int barWidth = 40;
	/**
	 * Top of the bar area; every bar stands on y = baseY + scale, which is 650.
	 */
	private int baseY = 50;

	public ControlPanel(ItemList solver, List particles, String stateName) {

		this.frame = new IconFrame("Distance state " + stateName);
		frame.setContentPane(this);
		this.particles = particles;

		repaint();

		frame.setLocation(600, 0);

		setLayout(new GridBagLayout());
		fButton = new JRadioButton("f=f");
		ffButton = new JRadioButton("f = f*f");
		fButton.addActionListener(solver);
		ffButton.addActionListener(solver);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weighty = Integer.MAX_VALUE; // Take up all our vertical space.
		add(fButton, gbc);
		gbc.gridx = 1;
		add(ffButton, gbc);

		ButtonGroup group = new ButtonGroup();
		group.add(fButton);
		group.add(ffButton);
		// The group keeps exactly one of the two on, and f=f starts selected.
		fButton.setSelected(true);

		frame.pack();
		frame.setVisible(true);
	}

	public final Dimension getPreferredSize() {
		return new Dimension(1000, 800);
	}

	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);

		int x = 50;
		int y = baseY;

		for (Iterator iterator = particles.iterator(); iterator.hasNext();) {
			Particle p = (Particle) iterator.next();
			g.setColor(Color.BLACK);
			g.drawLine(x, y, x + 50, y);
			g.setColor(p.getSource().getColor());
			// The cast truncates: weight 0.5 gives 300 px, drawn from y = 350 down to 650.
			int bh = (int) (p.getWeight() * scale);
			g.draw3DRect(x, y + scale - bh, barWidth, bh, true);
			g.fill3DRect(x, y + scale - bh, barWidth, bh, true);

			// Steps 50 px per particle, leaving a 10 px gap after each 40 px bar.
			x += 50;
		}

		paintChildren(g);
	}

	public final void refresh() {
		repaint();
	}

	public final void setCloseOnExit(boolean closeOnExit) {
		// true ends the application when the window closes; false only hides the window.
		frame.setDefaultCloseOperation(closeOnExit ? javax.swing.WindowConstants.EXIT_ON_CLOSE
				: javax.swing.WindowConstants.HIDE_ON_CLOSE);
	}
}
