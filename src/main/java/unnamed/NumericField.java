package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * Numeric text "spinner" wrapping a JTextField. Up/Down keys step the value; Ctrl, Shift and Alt
 * choose the step size. The value is kept within min and max.
 * In intMode the value is a whole number, in floatMode a fraction shown as a decimal. The text shows
 * the value plus the display offset. Listeners hear each change, and a commit on Enter.
 */
public final class NumericField implements KeyListener, ActionListener, FocusListener {

	public static final NumberMode intMode = NumberMode.intMode;
	public static final NumberMode floatMode = NumberMode.floatMode;

	private static final List<NumericField> instances = new ArrayList<NumericField>();
	private static boolean tooltipsEnabled = true;

	public final JTextField textField;
	public Fraction value = new Fraction(0L);

	private final List<NumericFieldListener> listeners = new ArrayList<NumericFieldListener>();
	private NumberMode mode = NumberMode.intMode;
	private Fraction min;
	private Fraction max;
	private Fraction plainStep = new Fraction(1L);
	private Fraction ctrlStep = new Fraction(1L);
	private Fraction shiftStep = new Fraction(1L);
	private Fraction altStep = new Fraction(1L);
	private int offset;
	private String tooltip;

	public NumericField() {
		textField = new JTextField();
		textField.addKeyListener(this);
		textField.addActionListener(this);
		textField.addFocusListener(this);
		updateText();
		synchronized (instances) {
			instances.add(this);
		}
	}

	// ---- statics

	public static void setTooltipsEnabled(boolean enabled) {
		tooltipsEnabled = enabled;
		synchronized (instances) {
			for (NumericField field : instances)
				field.updateTooltip();
		}
	}

	public static boolean areTooltipsEnabled() {
		return tooltipsEnabled;
	}

	/** Forgets every field made so far, so closed views are no longer held. */
	public static void clearInstances() {
		synchronized (instances) {
			instances.clear();
		}
	}

	// ---- builder setters

	public NumericField setColumns(int columns) {
		textField.setColumns(columns);
		return this;
	}

	public NumericField setMin(long newMin) {
		min = new Fraction(newMin);
		setFraction(value, true, false);
		return this;
	}

	public NumericField setMax(long newMax) {
		max = new Fraction(newMax);
		setFraction(value, true, false);
		return this;
	}

	public NumericField setMinFraction(long p, long q) {
		min = new Fraction(p, q);
		setFraction(value, true, false);
		return this;
	}

	public NumericField setMaxFraction(long p, long q) {
		max = new Fraction(p, q);
		setFraction(value, true, false);
		return this;
	}

	public NumericField setPlainStep(long step) {
		plainStep = new Fraction(step);
		return this;
	}

	public NumericField setCtrlStep(long step) {
		ctrlStep = new Fraction(step);
		return this;
	}

	public NumericField setShiftStep(long step) {
		shiftStep = new Fraction(step);
		return this;
	}

	public NumericField setAltStep(long step) {
		altStep = new Fraction(step);
		return this;
	}

	public NumericField setPlainStepFraction(long p, long q) {
		plainStep = new Fraction(p, q);
		return this;
	}

	public NumericField setCtrlStepFraction(long p, long q) {
		ctrlStep = new Fraction(p, q);
		return this;
	}

	public NumericField setShiftStepFraction(long p, long q) {
		shiftStep = new Fraction(p, q);
		return this;
	}

	public NumericField setAltStepFraction(long p, long q) {
		altStep = new Fraction(p, q);
		return this;
	}

	/** The text shows the value plus this offset, e.g. channel 0 shown as 1. */
	public NumericField setOffset(int newOffset) {
		offset = newOffset;
		updateText();
		return this;
	}

	/** In intMode a fractional value is cut to its whole part. */
	public NumericField setMode(NumberMode newMode) {
		mode = newMode;
		setFraction(value, true, false);
		return this;
	}

	public NumericField setHorizontalAlignment(int alignment) {
		textField.setHorizontalAlignment(alignment);
		return this;
	}

	public NumericField setEditable(boolean editable) {
		textField.setEditable(editable);
		return this;
	}

	public NumericField setValue(long newValue) {
		setFraction(new Fraction(newValue), true, false);
		return this;
	}

	public NumericField addListener(NumericFieldListener listener) {
		listeners.add(listener);
		return this;
	}

	// ---- other members

	public NumericField setValueDouble(double newValue) {
		Fraction f = new Fraction(newValue, 10000L);
		f.reduce();
		setFraction(f, true, false);
		return this;
	}

	public long getLongValue() {
		return value.numerator / value.denominator;
	}

	public int getIntValue() {
		return (int) getLongValue();
	}

	public double getDouble() {
		return value.toDouble();
	}

	/** Empties the text and sets the value to 0, without the bounds. */
	public void clear() {
		value = new Fraction(0L);
		textField.setText(null);
	}

	/** Writes the current value into the text. */
	public void updateText() {
		textField.setText(format(value));
	}

	public void setEnabled(boolean enabled) {
		textField.setEnabled(enabled);
	}

	public void setTooltip(String text) {
		tooltip = text;
		updateTooltip();
	}

	public void addFocusListener(FocusListener listener) {
		textField.addFocusListener(listener);
	}

	// ---- value handling

	private void setFraction(Fraction newValue, boolean update, boolean notify) {
		Fraction v = newValue;
		if (mode == NumberMode.intMode && v.denominator != 1)
			v = new Fraction(v.numerator / v.denominator);
		if (min != null && v.compareFraction(min) < 0)
			v = new Fraction(min);
		if (max != null && v.compareFraction(max) > 0)
			v = new Fraction(max);
		boolean changed = !v.equals(value);
		value = v;
		if (update)
			updateText();
		if (notify && changed)
			fireValueChanged();
	}

	private void fireValueChanged() {
		for (NumericFieldListener listener : new ArrayList<NumericFieldListener>(listeners))
			listener.valueChanged(this);
	}

	private void fireValueCommitted() {
		for (NumericFieldListener listener : new ArrayList<NumericFieldListener>(listeners))
			listener.valueCommitted();
	}

	private String format(Fraction f) {
		return format(f, offset);
	}

	private String format(Fraction f, int shown) {
		if (mode == NumberMode.intMode)
			return Long.toString(f.numerator / f.denominator + shown);
		return new BigDecimal(f.toDouble() + shown).setScale(4, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}

	/** The value the text stands for, or null if it is no number. */
	private Fraction parse(String text) {
		if (text == null)
			return null;
		String t = text.trim();
		if (t.length() == 0)
			return null;
		try {
			if (mode == NumberMode.intMode)
				return new Fraction(Long.parseLong(t) - offset);
			Fraction f = Fraction.parse(t).subtract(new Fraction(offset));
			f.reduce();
			return f;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Fraction stepFor(InputEvent e) {
		if (e.isControlDown())
			return ctrlStep;
		if (e.isShiftDown())
			return shiftStep;
		if (e.isAltDown())
			return altStep;
		return plainStep;
	}

	private void step(Fraction step, long count) {
		Fraction v = value;
		for (long i = 0; i < Math.abs(count); i++)
			v = count > 0 ? v.add(step) : v.subtract(step);
		setFraction(v, true, true);
	}

	private void updateTooltip() {
		textField.setToolTipText(tooltipsEnabled ? tooltip : null);
	}

	// ---- events

	public void keyPressed(KeyEvent e) {
		if (!textField.isEnabled() || !textField.isEditable())
			return;
		if (e.getKeyCode() == KeyEvent.VK_UP) {
			step(stepFor(e), 1);
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			step(stepFor(e), -1);
			e.consume();
		}
	}

	/** Typed text becomes the value as soon as it parses; the text is left as typed. */
	public void keyReleased(KeyEvent e) {
		int kc = e.getKeyCode();
		if (kc == KeyEvent.VK_UP || kc == KeyEvent.VK_DOWN || kc == KeyEvent.VK_LEFT
				|| kc == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_ENTER)
			return;
		Fraction typed = parse(textField.getText());
		if (typed != null)
			setFraction(typed, false, true);
	}

	public void keyTyped(KeyEvent e) {
	}

	/** Enter: takes the typed text, shows the clamped value and commits. */
	public void actionPerformed(ActionEvent e) {
		Fraction typed = parse(textField.getText());
		if (typed != null)
			setFraction(typed, true, true);
		else
			updateText();
		fireValueCommitted();
	}

	public void focusGained(FocusEvent e) {
	}

	/** Leaving the field shows the value it holds, dropping text that did not parse. */
	public void focusLost(FocusEvent e) {
		updateText();
	}
}
