/*
 * Frame that, on each paint, shrinks itself back within its maximum size in any dimension it
 * exceeds, keeping its position, before painting as usual.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JFrame;

/**
 * Frame that shrinks itself back to its maximum size when painted oversized.
 */
final class ClampedMainFrame extends JFrame {
  private MainFrame owner;

  private int clampCount;

  ClampedMainFrame(MainFrame owner, final String title) {
    super(title);
  }

  public void paint(final Graphics g) {
    final Dimension size = getSize();
    final Dimension maximum = getMaximumSize();
    // Each axis is clamped on its own: a 1600x900 frame with a 1280x1024 maximum becomes 1280x900.
    final boolean clamp = (size.width > maximum.width || size.height > maximum.height);
    size.width = Math.min(maximum.width, size.width);
    size.height = Math.min(maximum.height, size.height);
    if (clamp) {
      final Point pos = getLocation();
      setSize(size);
      setLocation(pos);
    }
    super.paint(g);
  }

  public void pack() {
    super.pack();
  }
}
