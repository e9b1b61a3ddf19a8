package unnamed;

/**
 * Single-method callback for content that can be refreshed on demand.
 */
interface Refreshable2
{
	/**
	   Refreshes the content.
	 */
	void update();
}
