/*
 * Lays out a label's icon and text as if horizontal and paints them turned a quarter turn.
 * getPreferredSize swaps the width and height reported by BasicLabelUI. paint runs the standard
 * layout in a view rectangle whose sides are swapped, rotates the Graphics by plus or minus 90
 * degrees, paints, and then restores the transform. The layout rectangles and insets are static,
 * so every instance shares them and each paint call overwrites them. A private demo builds a frame
 * that mixes VerticalLabel instances with ordinary labels.
 */
package test.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicLabelUI;

import unnamed.VerticalLabel;

/**
 * Label UI that paints the label's icon and text rotated by a quarter turn.
 */
public class VerticalLabelUI
extends BasicLabelUI
{
	/**
	 * True rotates clockwise (+π/2), so text reads top to bottom; false rotates counter-clockwise,
	 * so text reads bottom to top.
	 */
	private boolean vertical;
	
	static
	{
		// Replaces BasicLabelUI's shared labelUI instance with a counter-clockwise one. The static
		// fields below have no initializers, so they keep the values assigned in this block.
		labelUI = new VerticalLabelUI(false);
		/**
		 * Temporary rectangles used for layout calculations.
		 */
		viewRect = new Rectangle();
		iconRect = new Rectangle();
		textRect = new Rectangle();

		viewInsets = new Insets(0, 0, 0, 0);
	}
	public VerticalLabelUI(boolean clockwise)
	{
		vertical = clockwise;
	}

	@Override
	public Dimension getPreferredSize(JComponent c)
	{
		Dimension dim = super.getPreferredSize(c);
		// For example, a label that prefers 80×16 horizontally reports 16×80.
		return new Dimension(dim.height, dim.width);
	}

	private static Rectangle viewRect;
	private static Rectangle iconRect;
	private static Rectangle textRect;
	private static Insets viewInsets;


	@Override
	public void paint(Graphics g, JComponent c)
	{
		JLabel label = (JLabel) c;
		String text      = label.getText();
		Icon icon        = 
			(label.isEnabled()) ? 
							label.getIcon() : 
							label.getDisabledIcon();

		if ((icon == null) && (text == null))
			return;

		FontMetrics fm = g.getFontMetrics();
		viewInsets = c.getInsets(viewInsets);

		viewRect.x = viewInsets.left;
		viewRect.y = viewInsets.top;
		// In the rotated space the component's height is the length along the text, so the
		// layout's width and height are swapped.
		viewRect.height = c.getWidth() - (viewInsets.left + viewInsets.right);
		viewRect.width = c.getHeight()- (viewInsets.top+viewInsets.bottom);

		// The rectangles are shared and reused, so they are zeroed before layoutCL fills them in.
		iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;
		textRect.x = textRect.y = textRect.width = textRect.height = 0;

		// layoutCL returns the text, shortened with an ellipsis if it does not fit the swapped
		// view width.
		String clippedText = layoutCL(label, fm, text, icon, viewRect, iconRect, textRect);

		Graphics2D g2 = (Graphics2D) g;
		AffineTransform tr = g2.getTransform();
		if(vertical)
		{
			g2.rotate(Math.PI / 2);
			// After the shift, a layout point (x, y) lands at device (w − y, x), so layout y from
			// 0 to w fills the component's width.
			g2.translate(0, -c.getWidth());
		}
		else
		{
			g2.rotate( -Math.PI / 2);
			// After the shift, a layout point (x, y) lands at device (y, h − x), so with h = 100 a
			// layout x of 0 is drawn at the bottom edge.
			g2.translate(-c.getHeight(), 0);
		}

		if (icon != null)
		{
			icon.paintIcon(c, g,
				iconRect.x, iconRect.y);
		}

		if (text != null)
		{
			int textX = textRect.x;
			// Text is drawn from its baseline, so the font ascent is added to the top of the text
			// rectangle.
			int textY = textRect.y + fm.getAscent();

			if (label.isEnabled())
			{
				paintEnabledText(label, g, clippedText, textX, textY);
			}
			else
			{
				paintDisabledText(label, g, clippedText, textX, textY);
			}
		}
		// Restoring the saved transform keeps borders and later painting on this Graphics
		// unrotated.
		g2.setTransform(tr);
	}
	private static void showDemo()
	{
		System.out.println("top");
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();		
		// Row 0 holds five vertical labels in columns 1–5. Rows 1–5 each pair a horizontal label
		// in column 0 with a content label in column 1.
		c.gridy = c.gridx = 0;

		// First row has vertical labels, starting in the second column
		c.gridx++;
		for(int i = 0; i < 5; i++)
		{
			panel.add(new VerticalLabel("Vertical " + i, false), c);
			c.gridx++;
		}

		// Following rows pair a horizontal label with its content
		c.gridx = 0;
		c.gridy++;
		for(int i = 0; i < 5; i++)
		{
			c.gridx = 0;
			panel.add(new JLabel("Horizontal " + i), c);
			c.gridx++;
			panel.add(new JLabel("Content " + i), c);
			c.gridy++;
		}

		JFrame frame = new JFrame("Vertical label");
		frame.setContentPane(panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
		System.out.println("end");
	}
}
