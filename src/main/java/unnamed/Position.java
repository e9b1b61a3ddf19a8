/*
 * Holds a grid coordinate as an order and an index, and offers static helpers that hand a URI to
 * the desktop browser. Positioned.newPosition calls the protected constructor, and the Positioned
 * getters read order and index back. openLinkWindow builds a small window whose link-styled button
 * gets a LinkOpener for its URI.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

public class Position {
	int order;

	/**
	 * Only order and index are stored from these arguments, and neither changes after
	 * construction.
	 */
	protected Position(Positioned positioned, int order, int n) {
		this.order = order;
		this.index = n;
	}
	public Position() {
		super();
	}
	int index;
	private Positioned owner;
	protected final int getIndex() {
		return index;
	}
	protected final int getOrder() {
		return order;
	}
	/**
	 * Does nothing when the platform has no Desktop support, and swallows an IOException from the
	 * browser launch, so callers get no signal of failure.
	 */
	public static void openInBrowser(URI uri) {
        if (Desktop.isDesktopSupported()) {
            try {
				Desktop.getDesktop().browse(uri);
			} catch (IOException e) {
				// browsing failed; ignore
			}
        }
	}
	private static void openLinkWindow() throws URISyntaxException {
		URI uri = new URI("http://java.sun.com");
        //Create a window.
        JFrame frame = new JFrame("Links");
        // Closing this window exits the whole JVM, not just the window.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(100, 400);

        //Create a panel to put components in.        
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new GridBagLayout());

        //Create a button that looks like a link and add it.
        JButton linkButton = new JButton();
        linkButton.setText("<HTML>Click the <FONT color=\"#000099\">"
                           + "<U>link</U></FONT> to go to the "
                           + "Java website.</HTML>");
        linkButton.setHorizontalAlignment(SwingConstants.LEFT);
        // No border and no opaque fill, together with the HTML underline, make the button render
        // like a text link.
        linkButton.setBorderPainted(false);
        linkButton.setOpaque(false);
        linkButton.setBackground(Color.WHITE);
        linkButton.setToolTipText(uri.toString());
        linkButton.addActionListener(new LinkOpener(uri));
        contentPane.add(linkButton);

        //Display the window.
        
        frame.setVisible(true);
    
	}
	public static void browseUri(URI link) {
        URI uri = link;
        if (Desktop.isDesktopSupported()) {
            try {
				Desktop.getDesktop().browse(uri);
			} catch (IOException e) {
				// browsing failed; ignore
			}
        }
	}
}
