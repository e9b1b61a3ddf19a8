/*
 * Debug menu action that prints the chord tree of the heaviest chord-sequence part to standard
 * output. It prints the tree first rendered, then through toString, then rendered again, each
 * under its own heading.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class PrintHeaviestSccTreeAction extends MenuAction {

	public PrintHeaviestSccTreeAction() {
		super("Print heaviest scCh-tree", KeyEvent.VK_P);
		
	}

	@Override public final void execute() {
		Workbench session = getSession();
		TcsGenerator zendador = session.getOrchestra().tcs;
		ChordSequencePart tuneS = zendador.getHeaviestPart();
		System.out.println("printTree:");
		System.out.println(tuneS.chordTree.render());
		System.out.println("\ntoString:\n" + tuneS.chordTree.toString());
		System.out.println("\ntreeToString:\n" + tuneS.chordTree.render());
	}

}
