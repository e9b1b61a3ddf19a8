package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Finds the program's windows and presses its buttons, as a user would. */
public final class Windows {

	private Windows() {
	}

	/** Waits up to ms for a showing window whose title contains the text. */
	public static Window waitFor(String title, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				String t = w instanceof JDialog ? ((JDialog) w).getTitle()
						: w instanceof JFrame ? ((JFrame) w).getTitle() : null;
				if (w.isShowing() && t != null && t.contains(title)) {
					return w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window titled " + title);
	}

	/** The first component below c, depth first, that passes the test, or null. */
	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the button with this text in the window, on the event thread. */
	public static void click(Window w, String text) throws Exception {
		AbstractButton b = find(w, AbstractButton.class, x -> text.equals(x.getText()));
		if (b == null) {
			throw new AssertionError("no button " + text + " in " + w);
		}
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Waits for a dialog with this title and clicks its button, from another thread. */
	public static Thread answer(String title, String button) {
		Thread t = new Thread(() -> {
			try {
				click(waitFor(title, 20000), button);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}
}
