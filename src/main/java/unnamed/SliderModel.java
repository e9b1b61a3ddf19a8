/*
 * Slider model that stores its value as a double and rounds it for the int BoundedRangeModel view.
 * valueChanged turns a fraction from 0 to 1 into a value on a 0 to 1000 scale, and getFraction
 * turns it back. Changes to value, maximum and adjusting go through applyRange, which notifies
 * change listeners. The plain extent, minimum and maximum setters assign fields directly and send
 * no notification.
 */
package unnamed;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

class SliderModel implements BoundedRangeModel,
StateBlockValueListener {

	/**
	 * Starting from all-zero fields, this call raises maximum to 1000 and sets adjusting to true,
	 * firing one change event; the value stays 0.
	 */
	SliderModel() {
		// Value range 0 to 1000
		setRangeProperties(0, 0, 0, 1000, true);
	}

	public void setValue(int x) {
		setRawValue((double)x);
	}

	private void setRawValue(double v) {
		applyRange(v, maximum, adjusting);
	}

	private static void doNothing() {
	}

	public int getExtent() {
		assert isConsistent() : toString();
		return extent;
	}

	public int getMaximum() {
		assert isConsistent() : toString();
		return maximum;
	}

	public int getMinimum() {
		assert isConsistent() : toString();
		return minimum;
	}

	public boolean getValueIsAdjusting() {
		assert isConsistent() : toString();
		return adjusting;
	}

	public void setExtent(int n) {
		System.out.println("DSlider.setExtent: " + n);
		extent = n;
		assert isConsistent() : toString();
	}

	public void setMaximum(int n) {
		System.out.println("DSlider.setMax: " + n);
		maximum = n;
		assert isConsistent() : toString();
	}

	public void setMinimum(int n) {
		System.out.println("DSlider.setMin: " + n);
		minimum = n;
		assert isConsistent() : toString();
	}

	private void applyRange(double v, int max,
			boolean adj) {
		// Keeps the maximum above the minimum: with minimum 0, a requested maximum of 0 becomes 1.
		if (max <= minimum) {
			max = minimum + 1;
		}

		if (Math.round(v) > max) {
			v = (double)max;
		}

		// The value is checked against the maximum in effect before this call
		boolean changed = false;
		if (v != value) {
			// A value below the minimum is not stored and fires nothing, so with minimum 0 a
			// request of -5 leaves the value as it was.
			if (minimum <= v && v <= maximum) {
				value = v;
				changed = true;
			}
		}

		if (max != maximum) {
			maximum = max;
			changed = true;
		}

		if (adj != adjusting) {
			maximum = max;
			adjusting = adj;
			changed = true;
		}

		if (changed) {
			fireStateChanged();
		}
	}

	public void setRangeProperties(int v, int e,
			int min, int max, boolean adj) {
		applyRange(v, max, adj);
	}

	public void setValueIsAdjusting(boolean b) {
		adjusting = b;
		assert isConsistent() : toString();
	}

	public int getValue() {
		double value = this.value;
		return roundToInt(value);
	}

	public final double getExactValue() {
		return value;
	}

	public String toString() {
		return "min: " + minimum + ", value: " +
		        value + ", extent: " +
		        extent + ", max: " + maximum;
	}

	private boolean isConsistent() {
		return minimum <= roundToInt(value) &&
		        extent >= 0 &&
		        roundToInt(value) + extent <= maximum;
	}

	/**
	 * Math.round rounds halves up, so a stored 249.5 reads as 250 through getValue.
	 */
	private static int roundToInt(double value) {
		return (int)Math.round(value);
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	private void fireStateChanged() {

		Object[] listeners = this.listeners.getListenerList();
		// The listener list holds class and listener pairs, so the loop steps back by two. One
		// ChangeEvent is created on first use and reused for every later notification.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (this.changeEvent == null)
					this.changeEvent = new ChangeEvent(this);
				((ChangeListener)listeners[i+1]).stateChanged(
				        this.changeEvent);
			}
		}
	}

	private int extent;
	private int minimum;
	private int maximum;
	private boolean adjusting;

	// Raw value, a fraction scaled by scale
	public double value;

	private static double scale = 1000.0;
	private static int defaultExtent = 10;
	private static double inverseScale = 1.0 / scale;

	private double fraction;

	private ChangeEvent changeEvent = null;
	private EventListenerList listeners = new EventListenerList();


	/**
	 * A fraction of 0.25 becomes 250.0, and a fraction of 1.2 becomes 1200.0, which applyRange
	 * clamps to the maximum of 1000.
	 */
	@Override
	public final void valueChanged(double f) {
		setRawValue(f * scale);
	}

	public final double getFraction() {
		double f = value * inverseScale;
		assert 0.0 <= f && f <= 1.0;

		return f;
	}

}
