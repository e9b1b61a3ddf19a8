package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddPartAction implements ActionListener {
	private final PartTypePane targetPanel;
	
	AddPartAction(final PartTypePane owner, final PartTypePane targetPanel) {
		super();
		this.owner = owner;
		this.targetPanel = targetPanel;
	}
	
	private PartTypePane owner;

	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// A PitchSetException while adding is shown to the user rather than thrown from the event
		// handler.
		try {
			owner.session.session.add(owner.partType, targetPanel);
		} catch (PitchSetException ex) {
			owner.session.getFileModel().showException(ex);
		}
}

	

}
