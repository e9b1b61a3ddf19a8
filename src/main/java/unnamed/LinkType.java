package unnamed;

/**
 * The kind of hyperlink label: a mailto link or a web link.
 */
public enum LinkType {
	MAIL, WWW
}
