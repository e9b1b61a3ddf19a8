/*
 * A disabled menu entry for registering a synth, whose execute has no effect.
 */
package unnamed;

import java.awt.event.KeyEvent;

/**
 * Registers a synth. Not yet implemented.
 */
public final class RegisterSynthAction extends MenuAction {

	public RegisterSynthAction () {
		super("Register synth (N/I)", KeyEvent.VK_R);
		setEnabled(false);
	};

	@Override
	public final void execute() {
		// The exception is thrown and caught at once, so execute changes nothing.
		try {
			throwNotImplemented();
		} catch (NoSuchMethodException e) {
		}
	}
	
	private static void throwNotImplemented() throws NoSuchMethodException {
		throw new NoSuchMethodException("This methid is not yet implemented");
	}
}
