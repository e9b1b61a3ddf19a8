/*
 * Builds a panel for choosing the transport location from three radio buttons, Inside, Floating
 * and None. Each button has its own action listener. The buttons are kept in static fields so
 * other code can reach them, and each new pane replaces them. Inside starts selected.
 */
package unnamed;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class TransportLocationPane extends JPanel {


  private static final long serialVersionUID = -4732199253438661878L;
  public static JRadioButton insideButton;
  public static JRadioButton floatingButton;
  public static JRadioButton noneButton;

  TransportLocationPane() {
    super(true);

    this.add(new JLabel("Transport location:"));

    insideButton = new JRadioButton("Inside");
    floatingButton = new JRadioButton("Floating");
    noneButton = new JRadioButton("None");

    insideButton.addActionListener(new InsideTransportListener());
    floatingButton.addActionListener(new FloatingTransportListener());
    noneButton.addActionListener(new NoneTransportListener());


    {
      this.add(insideButton);
      this.add(floatingButton);
      this.add(noneButton);
    }


    // The group makes the three choices mutually exclusive.
    ButtonGroup group = new ButtonGroup();
    {
      group.add(insideButton);
      group.add(floatingButton);
      group.add(noneButton);
    }

    // Selecting in code fires no action event, so InsideTransportListener is not run at startup.
    insideButton.setSelected(true);
  }

}
