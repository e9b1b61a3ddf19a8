package unnamed;

import org.junit.Assert;

public final class TrackTest {
	private MidiOutManager track;

	private static void beforeClass()
	{
	}

	private static void afterClass()
	{
	}

	private void setUp()
	{
		this.track = new MidiOutManager();
	}

	private void tearDown()
	{
		this.track = null;
	}

	/**
	 * The tests expect a freshly built MidiOutManager to already have direct connections and a
	 * default connection.
	 */
	private void trackHasEvents()
	{
		Assert
			.assertTrue( this.track
				.sortDirectConnections().size() > 0 );
	}

	private void moreTrackHasEvents()
	{
		Assert
			.assertTrue( this.track
				.sortDirectConnections().size() > 0 );
	}

	private void trackHasData()
	{
		Assert.assertTrue( this.track.defaultConnection != null );
	}

}
