package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

/**
 * Opens its link in the system browser when the button it listens to is pressed.
 */
public class LinkOpener implements ActionListener {
	private final URI uri;

	public LinkOpener(URI uri) {
		this.uri = uri;
	}

	public void actionPerformed(ActionEvent e) {
		Position.openInBrowser(uri);
	}
}
