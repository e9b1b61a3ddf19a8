package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the panel's message when the button is clicked.
 */
final class SendMessageListener implements ActionListener {

	/**
	 * Clicking the button makes the panel build a message from its current fields and send it.
	 */
	private ShortMessagePanel generator;

	SendMessageListener(ShortMessagePanel generator) {
		this.generator = generator;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		generator.sendMessage();
	}
	
}
