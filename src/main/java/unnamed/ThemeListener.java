package unnamed;

import java.awt.Color;

/**
 * A view that marks the control of a tune setting with a color; a null setting means all.
 */
public interface ThemeListener {

	void setTrackColor(Color color, ThemeSettings which);
}
