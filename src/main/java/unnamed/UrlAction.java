/*
 * Menu action that opens its stored URL through HyperlinkLabels.openUri, with a caller-chosen
 * label and mnemonic.
 */
package unnamed;

public final class UrlAction extends MenuAction {

	private String url;
	
	public UrlAction(String itemName, String url, int mnemonic) {
		super(itemName, mnemonic);
		this.url = url;
	}

	@Override public final void
	execute() {
		HyperlinkLabels.openUri(url);
	}

}
