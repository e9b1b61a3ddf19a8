package unnamed;

import java.awt.Color;

import javax.swing.JButton;

/**
* Action with a lazily created button that has an active and a passive color.
*/

public abstract class ButtonAction extends MenuAction implements PlaybackListener {
	
    private JButton button;

    ButtonAction(String name, int mnemonic) {
        super(name, mnemonic);
    }
    
    final void setActiveColor(Color a) {
    	this.activeColor = a;
    }

    private void setPassiveColor(Color b) {
    	this.passiveColor = b;
    }

    Color activeColor;
    Color passiveColor;

    /**
    * Creates the button on first use; its default background becomes the passive color.
    */

    protected final JButton getButton() {
        // The button is created once. The colours assigned here replace any set before the first
        // call.
        if(button == null) {
            button = new JButton(getName());
            Color orig = button.getBackground();
            // Clicks on the button run this action itself.
            button.addActionListener(this);
            this.passiveColor = orig;
            this.activeColor = Color.green;
        }
        return button;
    }
    
    public final Color getActiveColor() {
    	return activeColor;
    }
    
    public final Color getPassiveColor() {
    	return passiveColor;
    }

	public static void init() {
		
	}
}
