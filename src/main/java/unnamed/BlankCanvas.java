/*
 * An empty AWT canvas subclass that adds nothing to java.awt.Canvas.
 */
package unnamed;

import java.awt.Canvas;

public final class BlankCanvas extends Canvas 
{
	private static final long serialVersionUID = -4880022782036250069L;
}
