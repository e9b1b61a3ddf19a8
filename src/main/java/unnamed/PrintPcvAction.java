/*
 * Prints the engine tune's channel map to standard output. Each midi-out connection key is
 * printed, followed by the non-null entries of its PercChannelVolume array, indented three spaces
 * deeper than the connection line.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class PrintPcvAction extends ThemeEditAction {

	public PrintPcvAction() {
		super("Print PCV", KeyEvent.VK_P);
	}
	
	@Override 
	public final void  execute() {
		ProjectContext engine = getEngine();
		Tune y = engine.tune;
		NoteRegistry m = y.channelMap;
		
		int i = 0;
		for (MidiDeviceConnection conn : m.noteArrays.keySet()) {
			String prefix = DebugUtil.spaces(i);
			System.out.println(prefix + conn);
			prefix = DebugUtil.spaces(i + 3);
			PercChannelVolume[] arr = m.noteArrays.get(conn);
			for (int j = 0; j < arr.length; j++) {
				// Empty slots in the array are skipped, so only filled entries print.
				if (arr[j] != null) {
					System.out.println(prefix + arr[j]);
				}
			}
		}
	}
	
}
