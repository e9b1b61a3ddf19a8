package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/** Panel whose preferred viewport size is a share of its own preferred size.
 */
public class ScrollablePanel extends JPanel implements Scrollable {
	
	private static final long serialVersionUID = 1L;

	/** The default width (relative the viewport's width) */
	private double widthRatio = 0.7;

	/** The default height (relative the viewport's...) */
	private double heightRatio = 0.7;

	/** {@code true} if the width tracks the viewport's width and not
	 * the panel's.
	 */
	private boolean tracksWidth;

	/** {@code true} if the height tracks the viewport's height and not
	 * the panel's. It's always {@code false}.
	 */
	private boolean tracksHeight;

	
	/** Default constructor for making panels inside a {@link JScrollPane}.
	 * 
	 * @param heightRatio The ratio the height share displayed in the parent
	 * @param widthth The ratio the width share displayed in the parent
	 * @param widthTracksViewport Whether the width should be relative the viewport (or the panel)
	 * @param heightTracksViewport ignored; the height never tracks the viewport
	 */
	public ScrollablePanel(double heightRatio, double widthth, boolean widthTracksViewport,
	    boolean heightTracksViewport) {
		// The height ratio comes first in the arguments, ahead of the width ratio.
		this.heightRatio = heightRatio;
		this.widthRatio  = widthth;
		this.tracksWidth = widthTracksViewport;
		this.tracksHeight = false;
    }


	/*- @see javax.swing.Scrollable#getPreferredScrollableViewportSize() */
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		// Use the super class + the ratio (i.e. percentage)
		final Dimension superSize = super.getPreferredSize();
		final double heightRatio = this.heightRatio;
		// The ratios apply to the panel's own preferred size, not to the viewport's size, and are
		// passed height first.
		final Dimension newSize = MainFrame.clampSize(superSize, heightRatio, widthRatio);
		return newSize;
	}

	
	/*- @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int) */
	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// Returns 1 for every orientation and direction, the scroll bar's own default.
		return 1;
	}


	/*- @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int) */
	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		final int scrollableTrackIncrement = orientation == SwingConstants.VERTICAL
				? visibleRect.height : visibleRect.width;
	    return scrollableTrackIncrement;
    }


	/*- @see javax.swing.Scrollable#getScrollableTracksViewportWidth() */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		// When this is true, the viewport sets the panel's width to its own, so no horizontal
		// scrolling happens.
		final boolean viewportWidth = tracksWidth;
	    return viewportWidth;
	}


	/*- @see javax.swing.Scrollable#getScrollableTracksViewportHeight() */
	@Override
    public boolean getScrollableTracksViewportHeight() {
		// This is always false, so the panel keeps its preferred height and scrolls vertically.
		final boolean viewportHeight = tracksHeight;
	    return viewportHeight;
    }


	private double getWidthRatio() {
		return widthRatio;
	}


	private double getHeightRatio() {
		return heightRatio;
	}
}
