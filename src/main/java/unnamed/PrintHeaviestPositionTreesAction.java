/*
 * Debug menu action that looks up the heaviest chord-sequence part through the session orchestra's
 * generator and reads that part's timeline.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class PrintHeaviestPositionTreesAction extends MenuAction {

	public PrintHeaviestPositionTreesAction() {
		super("Print heaviest position trees", KeyEvent.VK_O);
	}

	@Override public final void
	execute() {
		TcsGenerator zendador = getSession().getOrchestra().tcs;
		ChordSequencePart heaviestTuneS = zendador.getHeaviestPart();
		SyncTimeline tree = heaviestTuneS.tableSpace;
	}

}
