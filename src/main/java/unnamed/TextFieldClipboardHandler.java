/*
 * Adds Ctrl+V, Ctrl+C and Ctrl+X handling to a text component. The constructor registers this
 * handler as the component's key listener, and each action happens on key release. Paste reads
 * plain text from the system clipboard and splices it into the text. Copy puts the selection on
 * the clipboard, and cut copies the selection and then deletes it.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import javax.swing.text.JTextComponent;

public final class TextFieldClipboardHandler implements KeyListener {
	
	private JTextComponent textComponent;
	
	public TextFieldClipboardHandler(final JTextComponent textComponent) {
		this.textComponent = textComponent;
		// Constructing the handler is enough to attach it; two handlers on one component would
		// each act on every key.
		textComponent.addKeyListener(this);
	}
	
	
	private void insertClipboardText() {

		final String clipboardText = readClipboardText();
		final String oldText = textComponent.getText();
		final String highlightedText = textComponent.getSelectedText();

		String newText;
		int endCaretPos = 0;
		if (oldText != null) {
			if (highlightedText != null) {
				// The caret lands after the pasted text where the selected string first occurs,
				// and replace swaps every occurrence. For example, "abab" with the second "ab"
				// selected and "x" on the clipboard gives "xx" with the caret at 1.
				endCaretPos = oldText.indexOf(highlightedText) +
					clipboardText.length();
				newText = oldText.replace(highlightedText, clipboardText);
			} else {
				// The clipboard text is inserted at the caret, and the caret ends right after it:
				// "abc" with the caret at 1 and "XY" pasted gives "aXYbc" with the caret at 3.
				final int caretPosition = textComponent.getCaretPosition();
				newText = oldText.substring(0, caretPosition)
					+ clipboardText;
				endCaretPos = newText.length();
				newText = newText + oldText.substring(caretPosition,
						oldText.length());
			}
		} else {
			newText = clipboardText;
			endCaretPos = clipboardText.length();
		}
		
		textComponent.setText(newText);
		textComponent.setCaretPosition(endCaretPos);
	}
	
	
	private static String readClipboardText() {
		// Starting empty means an empty clipboard, non-text content or a failed read pastes
		// nothing.
		String clipboardText = "";
		final Clipboard clipboard = Toolkit.getDefaultToolkit().
			getSystemClipboard();
		final Transferable clipboardContents = clipboard.getContents
			(null);
		boolean hasTransferableText =
			(clipboardContents != null) &&
			clipboardContents.isDataFlavorSupported(DataFlavor.stringFlavor);
		if (hasTransferableText) {
			try {
				clipboardText = (String) clipboardContents.getTransferData(
						DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException e) {
				System.out.println(e);
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		
		return clipboardText;
	}


	@Override
	public final void keyTyped(KeyEvent e) {
	}
	
	
	@Override
	public final void keyPressed(KeyEvent e) {
		
	}
	
	
	@Override
	public final void keyReleased(KeyEvent e) {
		boolean controlDown = e.isControlDown();
		if (controlDown) {
			// Ctrl is tested on release, so it must still be held when V, C or X is let go.
			if (e.getKeyCode() == KeyEvent.VK_V) insertClipboardText();
			else if (e.getKeyCode() == KeyEvent.VK_C) copyToClipboard(textComponent.getSelectedText());
			else if (e.getKeyCode() == KeyEvent.VK_X) cutSelectedText();
		}
	}
	
	
	/** Cut text that is in the text component */
	private void cutSelectedText() {
		final String highlightedText = textComponent.getSelectedText();
		copyToClipboard(highlightedText);
		final String oldText = textComponent.getText();
		// As with paste, every occurrence of the selected string is removed, not only the
		// selection.
		final String newText = oldText.replace(highlightedText, "");
		textComponent.setText(newText);
	}
	
	
	private static void copyToClipboard(String text) {
		final Clipboard clipboard = Toolkit.getDefaultToolkit().
			getSystemClipboard();
		final StringSelection transferable = new StringSelection(text);
		clipboard.setContents(transferable, null);
	}

}
