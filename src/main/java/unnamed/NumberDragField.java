/*
 * Wraps a JTextField around a long value kept within [minValue, maxValue]; the value changes
 * through Up/Down keys with modifier steps, vertical mouse drags, the wheel, or typed text parsed
 * on key release. All changes go through setValue, which clamps the value and can rewrite the text
 * with displayOffset added. Only the Long type is handled; other types set by setNumberType fall
 * into assert branches.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.JTextField;

public class NumberDragField implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener
{

	private double minValue;
	private JTextField textField;
	private ArrayList listeners = new ArrayList();
	private long value;
	private long lastY;
	private double maxValue;
	/**
	 * Steps for Ctrl, Shift and Alt; Ctrl wins if several modifiers are held, then Shift, then
	 * Alt, and with none held the step is 1. A step of 0 makes stepValue throw
	 * ArithmeticException.
	 */
	private long ctrlStep = 1L, shiftStep = 1L, altStep = 1L, spareStep;
	private double displayOffset;
	private Class valueClass;
	private boolean consumeKeys;
	private final static Class integerClass = new Integer(1).getClass(),
		longClass = new Long(1L).getClass(),
		floatClass = new Float(1f).getClass(),
		doubleClass = new Double(1d).getClass();

	public NumberDragField()
	{
		textField = new JTextField();
		textField.addMouseListener(this);
		textField.addKeyListener(this);
		textField.addMouseMotionListener(this);
		textField.addMouseWheelListener(this);
		// Bounds are set before the first setValue because their default of 0.0 would clamp any
		// value to 0.
		minValue = Long.MIN_VALUE;
		maxValue = Long.MAX_VALUE;
		setValue(0L, true, true);
		valueClass = longClass;
	}
	
	private JTextField getTextField()
	{
		return textField;
	}


	private Component getComponent()
	{
		return textField;
	}
	
	private NumberDragField addListener(NumericFieldListener listener)	
	{
		listeners.add(listener);
		return this;
	}
	private void removeListener(NumericFieldListener listener)	
	{
		listeners.remove(listener);
	}

	public void keyPressed(KeyEvent e)
	{
		int kc;
		// Up increments and Down decrements; with a zero display offset, keyReleased then parses
		// the text just written, finds it equal to value and returns.
		if ((kc = e.getKeyCode()) == KeyEvent.VK_UP)
		{
			incrementByKey(e);
			// Consuming is opt-in through setConsumeKeys; by default the event is left unconsumed.
			if (consumeKeys)			
				e.consume();
			return;
		}
		else 
		if (kc == KeyEvent.VK_DOWN)
		{
			decrementByKey(e);
			if (consumeKeys)			
				e.consume();
			return;
		}
	}
	private static boolean isForwardKey(KeyEvent e)
	{
		int kc;
		if ((kc = e.getKeyCode()) == KeyEvent.VK_DOWN || kc == KeyEvent.VK_RIGHT)
			return true;
		else
			return false;
	}
	private static boolean isBackwardKey(KeyEvent e)
	{
		int kc;
		if ((kc = e.getKeyCode()) == KeyEvent.VK_UP || kc == KeyEvent.VK_LEFT)
			return true;
		else
			return false;
	}
	private void decrementByKey(final KeyEvent e)
	{
		if (valueClass.equals(longClass))
		{
			setValue(stepValue(e, value, -1L), true, true);
		}
		else
			assert false : "unsupported type:" + valueClass;
	}
	private void incrementByKey(final KeyEvent e)
	{
		if (valueClass.equals(longClass))
		{
			setValue(stepValue(e, value, 1L), true, true);
		}
		else
			assert false : "unsupported type: " + valueClass;
	}
	// moves to the next multiple of the modifier's step in the given direction
	private long stepValue(final KeyEvent e, final long oldValue, long stepDirection)
	{
		long step = 1L;
		if (e.isControlDown())
			step = ctrlStep;
		else if (e.isShiftDown())
			step = shiftStep;
		else if (e.isAltDown())
			step = altStep;
		// Stepping down from an exact multiple clamps at Long.MIN_VALUE rather than wrapping
		// around.
		long newValue;
		long v = oldValue;
		// For non-negative values with step 5: 7 goes up to 10 and down to 5, and 10 goes down to
		// 5. Each modifier's step is 1 until it is set.
		if (stepDirection > 0)
			newValue = v + step - v % step;
		else
			if (v % step != 0)
				newValue = (v - v % step);
			else
				newValue = (v < Long.MIN_VALUE + step) ? Long.MIN_VALUE : (v - step);
		return newValue;

	}
	/**
	 * Same modifier-to-step choice that stepValue makes inline.
	 */
	private long modifierStep(final KeyEvent e)
	{
		long step = 1L;
		if (e.isControlDown())
			step = ctrlStep;
		else if (e.isShiftDown())
			step = shiftStep;
		else if (e.isAltDown())
			step = altStep;
		return step;
	}
	private static void printSample()
	{
		double x = 0.5599999999999996;
		System.out.println(x);
	}

	/**
	 * Same rounding as stepValue, with the step s passed in and no Long.MIN_VALUE clamp; s must
	 * not be 0. Example: s 4, v 9, stepping down gives 8.
	 */
	private static long roundToStep(long s, long v, long stepDirection)
	{
		long r;
		if (stepDirection > 0)
			r = v + s - v % s;
		else
			if (v % s != 0)
				r = (v - v % s);
			else
				r = (v - s);
		return r;

	}

	public void keyReleased(KeyEvent e)
	{
		int kc;
		// Left and Right only move the caret, so they skip re-parsing.
		if ((kc = e.getKeyCode()) == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_LEFT)
			return;
		String val = textField.getText();
		if (valueClass.equals(longClass))
		{
			try
			{
				long v;
				// An unchanged number returns early; otherwise the value is set without rewriting
				// the text, so the caret and the user's typing stay as they are.
				if ((v = Long.parseLong(val)) == value) 
					return;
				setValue(v, false, true);
			}
			catch (Exception ex)
			{
				// Unparsable text, such as an empty field or a lone minus sign, keeps the current
				// value and leaves the field as typed.
				setValue(value, false, true);
			}
		}
		else if (valueClass.equals(integerClass))
		{
			assert false : "do int!";
		}
		else
			assert false : "unsupported number type: " + valueClass;

	}
	/**
	 * Same parsing as keyReleased, applied to a given string.
	 */
	private void parseAndSet(String text1)
	{
		if (valueClass.equals(longClass))
		{
			try
			{
				long v;
				if ((v = Long.parseLong(text1)) == value) 
					return;
				setValue(v, false, true);
			}
			catch (Exception ex)
			{
				setValue(value, false, true);
			}
		}
		else if (valueClass.equals(integerClass))
		{
			assert false : "do int!";
		}
		else
			assert false : "unsupported number type: " + valueClass;

	}
	private long getMin()
	{
		return (long) minValue;
	}
	private void notifyListeners()
	{
		for (Object x : listeners)
		{

		}
	}

	public void keyTyped(KeyEvent e)
{
}

public void mouseClicked(MouseEvent e)
{
}

public void mouseEntered(MouseEvent e)
{
	// Taking focus on hover lets arrow keys reach the field without a click.
	textField.requestFocusInWindow();
}

public void mouseExited(MouseEvent e)
{
}

public void mousePressed(MouseEvent e)
{
}

public void mouseReleased(MouseEvent e)
{
}

private NumberDragField setColumns(int value)
{
	textField.setColumns(value);
	return this;
}
private long getValue()
{
	return value;
}
private NumberDragField setFieldEnabled(boolean newVal)
{
	textField.setEnabled(newVal);
	return this;
}
private NumberDragField setEditable(boolean newVal)
{
	textField.setEditable(newVal);
	return this;
}
private void clear()
{
	// Empties the field and zeroes the value directly, bypassing clamping.
	textField.setText(null);
	value = 0L; 
}
private NumberDragField setMin(long newVal)
{
	minValue = newVal;
	return this;
}
private NumberDragField setMax(long newVal)
{
	maxValue = newVal;
	return this;
}
private NumberDragField setValueAndShow(long value1)
{
	setValue(value1, true, true);
	return this;
}
private NumberDragField setValue(long newVal, boolean update, boolean notify)
{
	// Bounds are doubles, so the long is compared as a double and the bound is cast back to long.
	// Example: with max 10, 15 becomes 10.
	if (newVal < minValue)
		newVal = (long) minValue;
	else if (maxValue < newVal)
		newVal = (long) maxValue;


	value = newVal;
	// Callers that got the value from the text pass update false, so the field isn't overwritten
	// while the user types.
	if (update)
	{
		// displayOffset changes only the shown text, not the stored value: value 3 with offset 1
		// shows "4".
		textField.setText(Long.toString(newVal + (long)displayOffset));
		textField.repaint();
	}
	for (Object listener : listeners)
	{

	}
	return this;
}
private long getMax()
{
	return (long) maxValue;
}

public void mouseDragged(MouseEvent e)
{
	// Screen y grows downward, so dragging up raises the value by one per pixel: lastY 300 to y
	// 290 adds 10. lastY comes from mouseMoved or from the previous drag event.
	long y = e.getYOnScreen();
	long newValue = value + lastY - y;
	lastY = y;
	
	if (valueClass.equals(longClass))
		setValue(newValue, true, true);
	else if (valueClass.equals(integerClass))
		;
	else 
		assert false : "unsuppoerted type: " + valueClass;
}

private static void initStatic()
{

}
public void mouseMoved(MouseEvent e)
{
	lastY = e.getYOnScreen();
}

public void mouseWheelMoved(MouseWheelEvent e)
{
	long rotation = e.getWheelRotation();
	// Rotation toward the user is positive and lowers the value: 3 with rotation 2 gives 1. Before
	// subtracting, a value that would pass Long.MIN_VALUE is set to Long.MIN_VALUE.
	setValue(rotation > 0 && value < Long.MIN_VALUE + rotation ? Long.MIN_VALUE : value - rotation, true, true);
	System.out.println("wheelMoved, y: " + e.getY() + 
			", yOnScreen: " + e.getYOnScreen() +
			", wheel rotation: " + e.getWheelRotation() +
			", amount: " +e.getScrollAmount() + ", type: " + 
			e.getScrollType() + ", units"+e.getUnitsToScroll());		
}
private long getAltStep()
{
	return altStep;
}
private NumberDragField setAltStep(long newVal)
{
	altStep = newVal;
	return this;
}
private long getCtrlStep()
{
	return ctrlStep;
}
private NumberDragField setCtrlStep(long newVal)
{
	ctrlStep = newVal;
	return this;
}
private long getShiftStep()
{
	return shiftStep;
}
private NumberDragField setShiftStep(long newStep)
{
	shiftStep = newStep;
	return this;
}
private void requestTextFocus()
{
	textField.requestFocusInWindow();
}
private void setTooltip(String text)
{
	textField.setToolTipText(text);

}
private void setDisplayOffset(double dO)
{
	displayOffset = dO;

}
private String getValueText()
{
	String text = null;
	if (valueClass.equals(longClass))
		text = Long.toString(value);
	else if (valueClass.equals(integerClass))
		text = Integer.toString(zeroInt());
	return text;
}
private static int zeroInt()
{
	return 0;
}
private void setNumberType(Number inst)
{
	// The check runs only with assertions enabled; the handlers still act only for Long.
	assert inst.getClass().equals(doubleClass) ||
	inst.getClass().equals(floatClass) ||
	inst.getClass().equals(integerClass) || 
	inst.getClass().equals(longClass);
	valueClass =  inst.getClass(); 
}
private NumberDragField setConsumeKeys(boolean consume)
{
	consumeKeys = consume;
	return this;
}
private  long getCurrentValue()
{
	return value;
}

}
