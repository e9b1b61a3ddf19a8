package unnamed;

// Shows a new PopupWindow.
final class AmgLauncher implements Runnable {

	@Override
	public final void run() {
		// Each call to run builds and shows a new PopupWindow.
		new PopupWindow().setVisible(true);
	}

}
