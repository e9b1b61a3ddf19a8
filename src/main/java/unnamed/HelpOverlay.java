/*
 * Extends Turtle, built with green as its color, and after the Turtle's own drawing writes a
 * yellow "Help!" label near its center; a static accessor returns a fixed HTML string explaining
 * the game's controls and counters.
 */
package unnamed;

import com.zendador.client.pointy.PointyPane;

import java.awt.Color;
import java.awt.Graphics2D;

public final class HelpOverlay extends Turtle {
	private static String HELP_TEXT = "<html><p align=left><font face=\"Arial\" size=\"3\">" + 
	"Start new game:<br>" + 
	"Click Pointy (blue ball).<br><br>" + 
	"Move Pointy:<br>" + 
	"Press arrow keys or A, D, W and S<br>" + 
	"left, right, forwards and backwards.<br>" + 
	"Get the red balls with Pointy's pointer.<br>" + 
	"Pointy has 5 lives from start<br>" + 
	"and looses one each time he gets stabbed.<br><br>" + 
	"Left counter: Lives left<br>" + 
	"Right counter: Foes killed ";
	private PointyPane pane;

	public HelpOverlay(PointyPane pane, PlanePoint position) {
		super(position, 20, 0.0, Color.GREEN);
		this.pane = pane;
	}

	public final void draw(Graphics2D g2) {
		super.draw(g2);
		g2.setColor(Color.YELLOW);
		g2.setFont(PointyPane.getLabelFont());
		// The label starts 20 pixels left of the center cell, with its baseline 9 pixels below it.
		g2.drawString("Help!", center.cellX - 20, center.cellY + 9);
	}

	public static String getHelpText() {
		return HELP_TEXT;
	}
}
