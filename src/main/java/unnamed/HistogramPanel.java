/*
 * Shows a list of edges as a bar chart in its own window, with one bar per edge whose height is
 * proportional to its weight, and the weight and dSq printed below it. The constructor builds and
 * shows the frame, and adds two grouped radio buttons whose action events go to the given Network.
 * The edge list is held by reference, so callers can change it and then call refresh to redraw.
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
import javax.swing.WindowConstants;

public final class HistogramPanel extends JPanel {

	public HistogramPanel(Network network, List<Edge> edges, String name) {
		super();
		barWidth = 40;
		gridHeight = 600;
		baseline = 50;
		window = new IconFrame("Distance state " + name);
		window.setContentPane(this);
		values = edges;
		repaint();
		window.setLocation(600, 0);
		setLayout(new GridBagLayout());
		fixedButton = new JRadioButton("f=f");
		squareButton = new JRadioButton("f = f*f");
		fixedButton.addActionListener(network);
		squareButton.addActionListener(network);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		// The huge vertical weight gives the button row all spare height, so the NORTHWEST anchor
		// pins the buttons at the top left.
		constraints.weighty = 2147483647D;
		add(fixedButton, constraints);
		constraints.gridx = 1;
		add(squareButton, constraints);
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(fixedButton);
		buttonGroup.add(squareButton);
		fixedButton.setSelected(true);
		window.pack();
		window.setVisible(true);
	}

	@Override
	public final Dimension getPreferredSize() {
		return new Dimension(1000, 800);
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x = 50;
		// Bars stand on the line y = baseline + gridHeight = 650, weight labels are drawn at y 700
		// and dSq labels at y 740.
		int labelY = baseline + gridHeight + 50;
		int y = labelY + 40;
		// Bars are 40 pixels wide on a 50-pixel pitch, which leaves 10-pixel gaps between them.
		for (Iterator iterator = values.iterator(); iterator.hasNext(); x += 50) {
			Edge value = (Edge) iterator.next();
			g.setColor(Color.BLACK);
			g.drawLine(x, baseline, x + 50, baseline);
			g.setColor(Edge.defaultColor());
			// A weight of 0.5 gives 300 pixels, so the bar spans y 350 to 650; a weight of 1.0
			// reaches the black line drawn at baseline.
			int valueHeight = (int) (value.weight * (double) gridHeight);
			g.draw3DRect(x, (baseline + gridHeight) - valueHeight, barWidth, valueHeight, true);
			g.fill3DRect(x, (baseline + gridHeight) - valueHeight, barWidth, valueHeight, true);
			g.drawString(SwingLayoutUtils.formatDouble(value.weight, 5), x, labelY);
			g.drawString(SwingLayoutUtils.formatDouble(value.dSq, 5), x, y);
		}

		paintChildren(g);
	}

	public final void refresh() {
		repaint();
	}

	public final void setExitOnClose(boolean exit) {
		window.setDefaultCloseOperation(exit ? WindowConstants.EXIT_ON_CLOSE : WindowConstants.HIDE_ON_CLOSE);
	}

	private static final long serialVersionUID = 1L;
	private int barWidth;
	private int gridHeight;
	private List<Edge> values;
	private int baseline;
	JRadioButton fixedButton;
	JRadioButton squareButton;
	IconFrame window;
}
