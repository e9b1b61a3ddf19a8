package unnamed;

/**
 * Demonstrates handing a message from one thread to another through a
 * volatile field. runDemo() starts a second thread running an object of this
 * type, sleeps for a second and then sets the message (see 'setMessage()'
 * above) that the running thread is spinning on.
 * 
 */
public final class HandoffRunnable implements Runnable {

	/**
	 * Must stay volatile. Without it, the spinning reader may never see the write and could loop
	 * forever.
	 */
	private volatile String message;

	private void setMessage(final String s) {
		message = s;
	}

	@Override
	public final void run() {
		System.out.println("run top");
		// Busy-waits at full CPU until a non-null message arrives. Setting null never ends the
		// loop.
		while (message == null) {
		}
		System.out.println(message);

		System.out.println("run bottom");
	}

	private static void runDemo() throws InterruptedException {

		System.out.println("main top");
		HandoffRunnable runnable;
		Thread startThread;
		startThread = new Thread((runnable = new HandoffRunnable()));
		startThread.start();
		Thread.sleep(1000);
		String msg = "Hello world!!";
		
		runnable.setMessage(msg);

		System.out.println("main bottom");
	}
}
