/*
 * A custom-painted panel showing a vertical black bar with a gap in its middle, a model drawn
 * through its own draw method, a red marker and a caption that scrolls left. The constructor fixes
 * the geometry at 600 by 600 with a 200-wide bar and a 100-high gap. It then derives the corner
 * points and places the marker at the gap's upper-right corner. Each paint also moves the owner's
 * caption position by its step, so the owner's position, step and board are shared state that this
 * panel reads and changes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JPanel;

public final class PassingThroughPanel extends JPanel 
{
	int width = 1000; 
	int height = 800;

	private static final long serialVersionUID = 4291614209126522998L;
	int blockSize = 100;
	int centerX = width / 2;
	/**
	 * Field initialisers compute geometry from the default sizes above; the constructor recomputes
	 * all of it.
	 */
	private int topSegmentEnd = height / 2 - blockSize / 2; 
	private int bottomSegmentStart = topSegmentEnd + blockSize;
	CarKeyController model;
	int barWidth = 20;
	int barGap = 10;
	Point topLeft, topRight, midRight, midLeft, lowLeft, lowRight;
	private Point anchorPoint;
	private Point extraPoint;
	/**
	 * Y midpoint 
	 */
	public int midY;
	/**
	 * Marker for passing through bar scene.
	 */
	Turtle passMarker;
	private PassThroughGame owner;
	Font font;
	PassingThroughPanel(PassThroughGame owner, final int argWidth, 
			final int argHeight, final int argBlockSize, final int argBarWidth, 
			final int argBarGap) 
	{
		super(true); 
		this.owner = owner;
		this.width = 600;
		this.height= 600;
		// The arguments are ignored, fixed dimensions are used instead
		int barWidth = 200;
		int barGap = 20;
		int blockSize = 100;
		int height = 600;
		int width = 600;
		this.width = width;
		this.height = height;
		this.barGap = barGap;
		this.barWidth = barWidth;
		this.midY = (height / 2);
		// With these sizes: centerX is 300, topSegmentEnd is 300 - 50 = 250 and bottomSegmentStart
		// is 350. The gap therefore spans y 250 to 350, and the bar spans x 200 to 400.
		this.centerX = this.width / 2; 
		this.topSegmentEnd = this.height / 2 - blockSize / 2; 
		this.bottomSegmentStart = topSegmentEnd + blockSize;
		this.topLeft = new Point(centerX - this.barWidth / 2, 0);
		this.topRight = new Point(centerX + this.barWidth / 2, 0);
		this.midRight = new Point(centerX + this.barWidth / 2, topSegmentEnd);
		this.midLeft = new Point(centerX - this.barWidth / 2, topSegmentEnd);
		this.lowLeft= new Point(centerX - this.barWidth / 2, bottomSegmentStart);
		this.lowRight = new Point(centerX + this.barWidth / 2, bottomSegmentStart);
		new Point(centerX + this.barWidth / 2, height);
		new Point(centerX + this.barWidth / 2, height);
		this.setPreferredSize(new Dimension(width, height));
		// The marker starts at midRight, which is (400, 250) with these sizes.
		passMarker = new Turtle(new PlanePoint(midRight.x, midRight.y), 3, 0.0, Color.RED);
		font = new Font("Arial", Font.ITALIC, 30);
	}

	/**
	 * Recomputes the same geometry as the constructor from the given sizes; the preferred size and
	 * the marker are left as they were.
	 */
	private void updateLayout(final int width, final int height, final int blockSize,
			final int barGap, final int barWidth) 
	{
		this.width = width;
		this.height = height;
		this.barGap = barGap;
		this.barWidth = barWidth;
		this.midY = (height / 2);
		this.centerX = this.width / 2; 
		this.topSegmentEnd = this.height / 2 - blockSize / 2; 
		this.bottomSegmentStart = topSegmentEnd + blockSize;
		this.topLeft = new Point(centerX - this.barWidth / 2, 0);
		this.topRight = new Point(centerX + this.barWidth / 2, 0);
		this.midRight = new Point(centerX + this.barWidth / 2, topSegmentEnd);
		this.midLeft = new Point(centerX - this.barWidth / 2, topSegmentEnd);
		this.lowLeft= new Point(centerX - this.barWidth / 2, bottomSegmentStart);
		this.lowRight = new Point(centerX + this.barWidth / 2, bottomSegmentStart);
		new Point(centerX + this.barWidth / 2, height);
		new Point(centerX + this.barWidth / 2, height);
	}
	/**
	 * Draws the bar, the model, the marker and the scrolling caption.
	 * @see java.awt.Container#paint(java.awt.Graphics)
	 */
	@Override
	public final void paint(Graphics g) 
	{
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g;
		// Upper and lower bar segments
		g2.setColor(Color.BLACK);
		// The upper segment runs from y 0 to topSegmentEnd; the lower one starts at
		// bottomSegmentStart, which leaves the gap between them open.
		g2.fillRect(centerX - barWidth / 2, 0, barWidth, topSegmentEnd);
		g2.fillRect(centerX - barWidth / 2, bottomSegmentStart, barWidth, height);
		// model must be set through setModel before the first paint, because it is drawn without a
		// null check.
		model.draw(g2);
		passMarker.draw(g2);
		g2.setFont(font);
		// Every repaint shifts the caption left by owner.step, so its speed depends on how often
		// the panel repaints. The text baseline sits 15 pixels below the board's midY.
		owner.position -= owner.step;
		g2.drawString("Passing through...", (float)owner.position, (float)(owner.board.midY + 15));
	}

	/** 
	 * @return the model
	 */
	public final CarKeyController getModel() 
	{
		return this.model;
	}

	/**
	 * @param model the model to set
	 */
	public final void setModel(CarKeyController model) 
	{
		this.model = model;
	}
}
