/*
 * Animates a "Loading" line of dots on the JVM splash screen from a background thread. run gets
 * the splash graphics and then loops: it clears a strip, draws the next frame, pushes it with
 * update and sleeps 90 ms. The loop goes on until stopSplash clears running or an exception ends
 * it. startAnimation starts run on a new thread.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.SplashScreen;

public final class SplashAnimator implements Runnable {
	private SplashScreen splash;
	private boolean running;
	
	private static void drawLoadingFrame(Graphics2D g, int frame) {
		System.out.println("render top, frame: " + frame);
		String[] dots = { ".", "..", "...", "....", ".....", "......", "......." };
		// The Clear composite erases the strip to transparent so the splash image shows through;
		// setPaintMode then restores normal drawing.
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(120, 280, 200, 40);
		g.setPaintMode();
		// For example, frame 9 gives 2 and draws "Loading ...", while frames 0, 7 and 14 give 0
		// and draw nothing, so a blank beat falls on every seventh frame.
		int f = frame % 7;
		if (f != 0) {
		    g.setColor(Color.YELLOW);
		    g.drawString("Loading " + dots[f], 160, 300);
		}	
	}
	public SplashAnimator() {
		// getSplashScreen returns null when the JVM was started without a splash image.
		splash = SplashScreen.getSplashScreen();
		if (splash == null) {
		    System.out.println("SplashScreen.getSplashScreen() returned null");
		}
	}

	private void stopSplash() {
		running = false;
	    if (splash == null)
		return;
	    try {
	        // close throws IllegalStateException if the splash is already closed.
	        splash.close();
	    } catch (IllegalStateException e) {
	        // Splash screen has already been closed
	    }
	}
	private void startAnimation() {
		new Thread(this).start();
	}
	public final void run() {
	    System.out.println("SplashDemo.run top");
	    if (splash == null) {
		System.out.println("SplashDemo.run, splash is null, returning");
		return;
	    }

	    Graphics2D g = splash.createGraphics();
	    System.out.println("SplashDemo.run after graphics");
	    if (g == null) {
		System.out.println("SplashDemo.run, g is null, returning");
		return;
	    }
	    running = true;
	    System.out.println("SplashDemo.run 2");
	    int frame = 0;
	    try {
	        while (running) {
	            System.out.println("in splash loop "+frame);
	    		drawLoadingFrame(g, frame);
                // update throws IllegalStateException once the splash is closed, and the outer
                // catch turns that into the end of the loop.
                splash.update();
	        frame++;
	        try {
	                // Interrupts are swallowed, so only the running flag or an exception ends the
	                // loop.
	                Thread.sleep(90);
	            } catch (InterruptedException e) {
	            }
	        }
	    } catch (Exception e) {
		running = false;
	    } finally {
		// The graphics are disposed however the loop ends.
		g.dispose();
	    }
	}
}
