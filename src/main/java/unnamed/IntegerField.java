/*
 * Wraps a JTextField as an integer entry box and listens to its own key, mouse and wheel events.
 * Up and down keys and the mouse wheel step the value by a size chosen from the held modifier,
 * snapping to multiples of that step. Typed text is parsed again on key release. Every change goes
 * through setValueInternal, which clamps to [min, max], rewrites the text when asked or when
 * clamped, and notifies ValueListeners only for user-driven changes. The text shows value plus
 * offset, while value itself never includes the offset.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.JTextField;

public final class IntegerField implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {
	
	private Color highlightColor = new Color(1.0f, 0.4f, 0.4f); // pink
	/**
	 * Step sizes used while Ctrl, Shift or Alt is held. The setters accept only positive sizes, so
	 * the floorMod divisor in stepValue stays at least 1.
	 */
	private int ctrlStep = 2;
	private int shiftStep = 2;
	private int altStep = 2;
	private JTextField textField;
	/**
	 * Holds the logical value without the offset. The displayed text is value + offset.
	 */
	int value;
	private int min;
	private int max;
	private int reserved;
	/**
	 * Raw list holding ValueListener instances. notifyListeners casts it back to that type.
	 */
	private ArrayList listeners = new ArrayList();
	/**
	 * Display shift applied when writing the text and removed when parsing it. With offset 1 and
	 * value 0, the field shows "1".
	 */
	private int offset;

	
	/**
	 * Starts with the full int range, so nothing is clamped until setMin or setMax is called.
	 * setValue(0) writes the text without notifying anyone.
	 */
	public IntegerField() {
		this.textField = new JTextField();
		this.textField.addMouseListener(this);
		this.textField.addKeyListener(this);
		this.textField.addMouseMotionListener(this);
		this.textField.addMouseWheelListener(this);
		this.min = Integer.MIN_VALUE;
		this.max = Integer.MAX_VALUE;
		setValue(0);
	}
	
	
	
	private JTextField getTextField() {
		return textField;
	}

	

	private Component getComponent() {
		return this.textField;

	}



	private IntegerField addListener(ValueListener listener) {
		this.listeners .add(listener) ;
		return this;
	}

	
	
	private void removeListener(ValueListener listener) {
		listeners.remove(listener);
	}




	

	/**
	 * Up adds a step and Down subtracts one, and both notify listeners. The event is consumed so
	 * it is not processed any further.
	 */
	public final void keyPressed(KeyEvent event) {
		int code = event.getKeyCode();
		if (code == KeyEvent.VK_UP) {
			setValueInternal(computeValue(event, this.value, 1), true, true);
			event .consume();
			return ;
		}
	
		if (code == KeyEvent.VK_DOWN) {
			setValueInternal(computeValue(event, this.value, -1), true, true);
			event .consume();
			return ;
		}
	
	}
	
	
	
	private void stepDown(KeyEvent event) {
		this.setValueInternal(this.computeValue(event, this.value, -1), true, true);
	}



	private void stepUp(KeyEvent event) {
		this.setValueInternal(this.computeValue(event, this.value, 1), true, true);
	}



	/**
	 * Combines the modifier-based step size with stepValue. The direction only gives the sign.
	 */
	private int computeValue(KeyEvent event, int value2, int direction) {
		int step = getStepSize(event);
		 return stepValue( step , value2, direction);
	}



	/**
	 * Ctrl takes precedence over Shift, and Shift over Alt. With no modifier held the step is 1.
	 */
	private int getStepSize(InputEvent event) {
		int step = 1;
		if (event .isControlDown()) {
			step = this.ctrlStep ;
		} else if (event .isShiftDown()) {
			step = this.shiftStep ;
		} else if (event .isAltDown()) {
			step = this.altStep ;
		}
		return step;
	}



	private static void doNothing() {
		
	}



	/**
	 * Snaps to the next multiple of step in the given direction. With step 2: 5 goes up to 5+2-1=6
	 * and down to 5-1=4, while 4 goes down to 2. floorMod keeps negatives right, so -3 goes up to
	 * -2. With step 1 it is a plain ±1.
	 */
	private static int stepValue(int step, int value2, int direction) {
		int value3;
		if (direction > 0) {
			value3 = value2 + step - Math.floorMod(value2, step);
		} else {
			if (( Math.floorMod(value2, step) != 0)) { // not multiple
				value3 = value2 - Math.floorMod(value2, step);
			} else { // multiple, just go on as usual
				value3 = value2 -step;
			}
		}
		return value3;
	}



	/**
	 * Left and Right only move the caret, so they are ignored. Any other key, including Up and
	 * Down, causes a reparse. After Up or Down the text already matches value, so nothing changes.
	 */
	public final void keyReleased(KeyEvent event) {
		int code = event.getKeyCode();
		if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT) {
		} else { // set value field
				final String label = this.textField .getText() ;
				int value2 = this.value;
				try {
					// Unparsable text, such as an empty field or a lone "-", throws. The catch
					// then writes the old value back into the field without notifying.
					int i = Integer.parseInt(label) - this.offset ;
					if (i != this.value ) {
						// Text is left as typed (keeping the caret in place) unless the value gets
						// clamped, and listeners are notified.
						this.setValueInternal(i, false, true);
					}
				} catch (Exception e) {
					this.setValueInternal(value2,true,false);
				}
	
		}
		
	}

	

	/**
	 * Same parse-and-apply logic as keyReleased, taking the text as a parameter.
	 */
	private void setFromText(String label) {
		int value2 = this.value;
		try {
			int i = Integer.parseInt(label) - this.offset ;
			if (i != this.value ) {
				this.setValueInternal(i, false, true);
			}
		} catch (Exception e) 
		{
			this.setValueInternal(value2,true,false);
		}
	}


	private int getDefaultValue() {
		int a = 0;
		return a;
	}



	private int getMin() {
		return this.min;
	}


	/**
	 * Each listener receives the current value, in the order the listeners were added.
	 */
	private void notifyListeners() {
		for (ValueListener valueListener : (ArrayList<ValueListener>) this.listeners) {
			valueListener.onIndex(getValue());
		}
	}

	public final void keyTyped(KeyEvent e) {
		
	}


	public final void mouseClicked(MouseEvent event) {
	}



	/**
	 * Hovering moves keyboard focus to the field, so the arrow keys act without a click.
	 */
	public final void mouseEntered(MouseEvent event) {
		textField .requestFocusInWindow() ;
	}



	public final void mouseExited(MouseEvent event) { 
	}


	public final void mousePressed(MouseEvent event) {
	}


	public final void mouseReleased(MouseEvent event) {
	}


	private IntegerField setColumns(int i) {
		this.textField.setColumns(i);
		return this;
	}

	

	public final int getValue() {
		return this.value ;
	}



	private IntegerField setFieldEnabled(boolean b) {
		this.textField.setEnabled(b);
		return this;
	}



	private IntegerField setEditable(boolean b) {
		this.textField .setEditable(b) ;
		return this;
	}



	/**
	 * Sets value to 0 directly, with no clamping and no notification. The next key release finds
	 * the text empty and writes the value back.
	 */
	private void clear() {
		this.textField .setText(null) ;
		this.value = 0;
	}



	/**
	 * Does not clamp the current value again. Only the next setValueInternal call applies the new
	 * bound.
	 */
	private IntegerField setMin(int i) {
		this .min = i;
		return this;
	}



	private IntegerField setMax(int i) {
		this .max = i;
		return this;
	}



	/**
	 * Programmatic set: always rewrites the text and never notifies listeners.
	 */
	private IntegerField setValue(int i) {
			this.setValueInternal(i, true, false);
		return this;
		}

	


	/**
	 * Example with min 0 and max 10: i=12 stores 10 and rewrites the text even when forceTextSet
	 * is false.
	 */
	private IntegerField setValueInternal(int i, boolean forceTextSet, boolean triggerActionEvent) {
		boolean forceSetText = false;
		if (i < this.min ) {
			i = this.min ;
			forceSetText = true;
		} else if (this.max < i ) {
			i = this.max ;
			forceSetText = true;
		}
		this.value = i ;
		// a clamped value always rewrites the text
		if (forceTextSet || forceSetText) {
		this.textField .setText( Integer.toString( i + this.offset)) ;
		this.textField.repaint();
		}
		if (triggerActionEvent ) {
			notifyListeners();
		}
		return this;
	}



	private int getMax() {
		return this.max ;
	}



	public final void mouseDragged(MouseEvent event) {
		
	}



	public final void mouseMoved(MouseEvent event) {
		
	}



	public final void mouseWheelMoved(MouseWheelEvent event) {
		// Negated so that rolling the wheel away from the user (negative rotation) increases the
		// value. A zero rotation changes nothing.
		int direction = -event.getWheelRotation();
		if (direction == 0) {
			return;
		}
		int aStep = getStepSize(event );
		// Several notches multiply the step. Two notches up with Ctrl (step 2) give step 4, so 5
		// becomes 5+4-1=8.
		int step = Math.abs( aStep * direction);
		this.setValueInternal(
				stepValue( step, this.value, direction ),
				true,
				true
				);
	}



	private int getAltStep() {
		return this.altStep;
	}



	private IntegerField setAltStep(int i) {
		// A non-positive size is silently ignored and the old step is kept.
		if (0 < i) { this.altStep = i; }
		return this;
	}



	private int getCtrlStep() {
		return this.ctrlStep;
	}



	private IntegerField setCtrlStep(int i) {
		if (0 < i) { this.ctrlStep = i; }
		return this;
	}



	private int getShiftStep() {
		return this.shiftStep;
	}



	private IntegerField setShiftStep(int i) {
		if (0 < i) { this.shiftStep = i; }
		return this;
	}


	

	private void requestFocus() {
		this.textField .requestFocusInWindow() ;
	}



	private void setToolTip(String label) {
		this.textField .setToolTipText( label) ;
	}


	

	/**
	 * Rewrites the text with the new shift and leaves value unchanged. Value 3 with offset 1 shows
	 * "4". Listeners are not notified.
	 */
	private IntegerField setOffset(int i) {
		this.offset = i;
		this.setValueInternal(this.value, true, false);
		return this;
	}



	/**
	 * Returns value without the offset, so it differs from the shown text whenever offset is
	 * nonzero.
	 */
	private String getValueText() {
		return Integer.toString( this.value );
	}



	private void highlight() {
		this.textField .setBackground( highlightColor) ;
		
	}

	private Color getHighlightColor() {
		return this.highlightColor ;
	}



	private void resetBackground() {
		this.textField .setBackground( Color.white) ;
	}
	
	
	
}
