package unnamed;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseListener;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

/**
 * Builds JLabels whose text is an HTML anchor and which open in the browser when the desktop
 * supports it.
 */
public class HyperlinkLabels {
	
	//-------------------------------------
	// Patterns and prefixes
	//-------------------------------------
	private static String anchorStart = "<a href=\"";
	private static String anchorMiddle = "\">";
	private static String anchorEnd = "</a>";
	private static String htmlStart = "<html>";
	private static String htmlEnd= "</html>";
	
	
	/** Determine if the desktop supports opening a URL in
	 * the browser.
	 */
	@SuppressWarnings("boxing")
	private static boolean isBrowseSupported() {
		// Desktop support is checked first, because Desktop.getDesktop() throws when the platform
		// lacks it.
		if (!Desktop.isDesktopSupported()) return false;
		Desktop desktop = Desktop.getDesktop();
		boolean browseSupported = desktop.isSupported(Desktop.Action.BROWSE);
		return browseSupported;
	}
	
	
	public static String extractHref(String imageLink) {
		// Returns the text between the first href opening and the first closing quote bracket. For
		// example, "<a href=\"x\">y</a>" gives "x".
		String imageSource = imageLink.substring(imageLink.indexOf(anchorStart) + anchorStart.length(),
				imageLink.indexOf(anchorMiddle));
		return imageSource;
	}
	
	
	/** Turn a regular JLabel into a mail-link or web-link JLabel
	 * 
	 * @param label
	 * @param mouseListener
	 * @param linkType indicate whether to form a mailto-header or a web-URL
	 */
	private static void decorateLabel(JLabel label, MouseListener mouseListener, LinkType linkType) {

		final String origText = label.getText();
		String newLabelText;

		if (linkType == LinkType.MAIL) {
			final String postfix = origText;
			newLabelText =
				  htmlStart
				+ anchorStart + "mailto:" + postfix + anchorMiddle
				+ postfix
				+ anchorEnd
				+ htmlEnd;
		} else {
			final String postfix = origText;
			newLabelText =
				  htmlStart
				+ anchorStart + "http://" + postfix + anchorMiddle
				+ postfix
				+ anchorEnd
				+ htmlEnd;
		}
		
		label.setText(newLabelText);
		label.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		label.addMouseListener(mouseListener);
	}
	
	
	/** Return a Link pointing to an xHTML location */
	private static String httpLink(String location) {
		return anchorStart + "http://" + location + anchorMiddle
			+ location
			+ anchorEnd;
	}
	
	
	/** Return the nice xHTML wrapper for <code>linkHtml</code> */
	private static String htmlWrap(String linkHtml) {
		return htmlStart + linkHtml + htmlEnd;
	}
	
	
	/** Return a mailto link to the given address */
	private static String mailLink(String address) {
		final String postfix = address;
		return anchorStart + "mailto:" + postfix + anchorMiddle
			+ postfix + anchorEnd;
	}
	
	
	/** Return a hyperlink to e-mail address <code>mail</code> */
	public static JLabel createMailLabel(String mail) {
		JLabel label = new JLabel(mail);
		// Without browse support, the label stays plain text with no listener and no hand cursor.
		if (isBrowseSupported()) {
			MouseListener listener = new LinkClickListener();
			decorateLabel(label, listener, LinkType.MAIL);
		}
		return label;
	}
	
	
	public static JLabel createWebLabel(String uri) {
		JLabel label = new JLabel(uri);
		if (isBrowseSupported()) {
			MouseListener listener = new LinkClickListener();
			decorateLabel(label, listener, LinkType.WWW);
		}
		return label;
	}
	
	
	/** Open a web-page at a given URI. */
	public static void openUri(String uriString) {
		try {
			URI uri = new URI(uriString);
			new BrowserOpener(uri).execute();
		} catch (URISyntaxException e) {
			// A malformed URI is treated as a programming error, and the AssertionError is thrown
			// even when assertions are disabled.
			throw new AssertionError(e + ": " + uriString);
		}
	}

}
