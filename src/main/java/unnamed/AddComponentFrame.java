/*
 * A window that grows at run time: each click on its bottom button adds another button to a
 * centered flow panel. The frame then re-lays itself out and resizes to fit the new content.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class AddComponentFrame extends JFrame implements ActionListener{
    private JPanel panel;
    /**
     * The frame is shown before the constructor returns, so creating it is enough to display it.
     */
    public AddComponentFrame(){
      super("Add component on JFrame at runtime");
      setLayout(new BorderLayout());
 
      panel = new JPanel();
      panel.setLayout(new FlowLayout());
      add(panel, BorderLayout.CENTER);
      JButton button = new JButton("CLICK HERE");
      add(button, BorderLayout.SOUTH);
      button.addActionListener(this);
 
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      setVisible(true);
    }
    @Override
    public final void actionPerformed(ActionEvent event){
        // Each click adds one more button, so the count grows without limit.
        panel.add(new JButton("Button"));
 
        panel.revalidate();
        validate();  //ou revalidate au dessus
 
        // Packing recomputes the frame size from the panel's preferred size, which grows with each
        // added button.
        pack();//ne pas utiliser setSize() !
    }
 
	private static void main() {
		// The constructor makes the frame visible itself, so the instance is not kept.
		new AddComponentFrame();
	}
}
