/*
 * Mouse listener for a JLabel showing a link: a click extracts the href from the label text and
 * opens it with a BrowserOpener off the event thread.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

public final class LinkClickListener extends MouseAdapter {
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		JLabel label = (JLabel) e.getSource();
		try {
			URI uri = new URI( HyperlinkLabels.extractHref(label.getText()) );
			BrowserOpener browserOpener = new BrowserOpener(uri);
			browserOpener.execute();
		} catch (URISyntaxException e1) {
			throw new AssertionError( e1 + ": " + label.getText() );
		}
			
	}
}
