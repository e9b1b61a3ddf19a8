/*
 * Shows two borderless buttons, Unite and Divide, in a double-buffered panel that listens to both
 * of them. On a click it prints the name of the pressed button to standard output.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class UniteDividePanel extends JPanel implements ActionListener {

    private JButton divideButton;
    private JButton uniteButton = new JButton("Unite");

    UniteDividePanel() {
        super(true);

        uniteButton.setBorder(BorderFactory.createEmptyBorder());
        uniteButton.addActionListener(this);
        add(uniteButton);

        divideButton = new JButton("Divide");
        divideButton.setBorder(BorderFactory.createEmptyBorder());
        divideButton.addActionListener(this);
        add(divideButton);
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
        // The cast assumes the source is a JButton; this listener is registered only on the two
        // buttons.
        JButton b = (JButton) evt.getSource();

        if (b == divideButton) {
            System.out.println("Divide");
        } else if (b == uniteButton) {
            System.out.println("Unite");
        }
    }

}
