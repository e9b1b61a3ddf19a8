/*
 * Builds a panel with a name label above a horizontal JSlider, whose SliderModel forwards changes
 * to the given SliderController and is also added to the controller's themeStateBlock listeners.
 * The panel listens to its own slider: a mouse press marks the controller as adjusting and makes
 * it MidiPort's control set, a release calls SliderController.endAdjust, and key presses and
 * releases go to the controller's static handlers. Focus events, typed keys and other mouse events
 * are ignored.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * A labelled horizontal slider bound to a slider controller.
 */
public final class SliderPanel extends JPanel implements FocusListener, KeyListener, MouseListener {
	/**
	 * The controller notified of slider changes.
	 */
	private SliderController controller;
	/**
	 * The swing slider.
	 */
	public JSlider slider;

	/**
	 * Constructor.
	 * 
	 * @param inf channel info providing the label
	 * @param c the slider controller
	 */
	public SliderPanel(Tune inf, SliderController c) {
		super(true);
		controller = c;
		SliderModel sliderModel = new SliderModel();
		sliderModel.addChangeListener(c);
		c.themeStateBlock.listeners.add(sliderModel);

		String lbl = inf.name;
		setLayout(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		// The label row has weight 10 and the slider row 1000 in both directions with REMAINDER
		// width, so nearly all extra space goes to the slider.
		g.gridx = 0;g.gridy = 0;g.weightx = 10;g.fill = GridBagConstraints.HORIZONTAL;g.anchor = GridBagConstraints.WEST;
		this.add(new JLabel(lbl), g);
		slider = new JSlider(sliderModel);
		

		slider.addMouseListener(this);slider.addKeyListener(this);slider.setOrientation(JSlider.HORIZONTAL);slider.addFocusListener(this);
		slider.setPaintLabels(false);
		slider.setPaintTicks(false);
		// The tick spacing takes effect only if painting of ticks or labels is turned on.
		slider.setMajorTickSpacing(50);
		g.gridx=0;g.gridy++;g.weightx=1000;g.weighty=1000;g.gridwidth=GridBagConstraints.REMAINDER;g.fill = GridBagConstraints.BOTH;
		this.add(slider, g);
	}


	/**
	 * Same layout as the constructor but over a caller-supplied range model, with no controller
	 * hooked to the model; the mouse handlers still use the controller field.
	 */
	private void initSlider(BoundedRangeModel rangeModel,Tune inf){
		setLayout(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;g.gridy = 0;g.weightx = 10;g.fill = GridBagConstraints.HORIZONTAL;g.anchor = GridBagConstraints.WEST;
		this.add(new JLabel(inf.name), g);
		slider = new JSlider(rangeModel);
		slider.addMouseListener(this);slider.addKeyListener(this);slider.setOrientation(JSlider.HORIZONTAL);slider.addFocusListener(this);
		slider.setPaintLabels(false);
		slider.setPaintTicks(false);
		slider.setMajorTickSpacing(50);
		g.gridx=0;g.gridy++;g.weightx=1000;g.weighty=1000;g.gridwidth=GridBagConstraints.REMAINDER;g.fill = GridBagConstraints.BOTH;
		this.add(slider, g);
	}
	/**
	 * Adds or removes this panel as mouse listener of the slider.
	 * 
	 * @param yes true to listen to mouse events
	 */
	public final void setMouseListening(boolean yes) {
		// The constructor already adds this listener, and AWT keeps duplicate registrations, so
		// calling with true while already registered delivers each mouse event twice.
		if (yes) { slider.addMouseListener(this); } else { slider.removeMouseListener(this); }
	}

		//////////////////////////////////////////////////////////
		// MouseListener interface
		//////////////////////////////////////////////////////////
	
		@Override
		public final void mouseClicked(MouseEvent arg0) {		
		}
	
		@Override
		public final void mouseEntered(MouseEvent arg0) {		
		}
		@Override
		public final void mouseExited(MouseEvent arg0) {		
		}
		@Override
		public final void mousePressed(MouseEvent arg0) {
			// Press marks the start of a drag on this controller and makes it MidiPort's control
			// set; release ends it through a static call that needs no reference to this
			// controller.
			controller.adjusting = true;
			MidiPort.setControlSet(controller);
	
		}
		@Override
		public final void mouseReleased(MouseEvent arg0) {
			SliderController.endAdjust();
		}
		//////////////////////////////////////////////////////////
		//FocusListener interface
		//////////////////////////////////////////////////////////
	
		@Override
		public final void focusGained(FocusEvent e) {
		}
	
		@Override
		public final void focusLost(FocusEvent e) {	}
		//////////////////////////////////////////////////////
		//KeyListener interface
		//////////////////////////////////////////////////////
		@Override
		public final void keyPressed(KeyEvent ev) { SliderController.onKeyPressed(ev);}
		@Override
		public final void keyReleased(KeyEvent ev) {SliderController.onKeyReleased(ev);	}
		@Override
		public final void keyTyped(KeyEvent ev) {}
		private static final long serialVersionUID = 205160716290948837L;
	}
