package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A row with the active player count and a rank button labelled with the part names; clicking the
 * button opens a reorder dialog.
 */
public final class CardinalityRankPanel implements ActionListener, ChangeListener{
    
    private static final long serialVersionUID = 5769789853986812365L;

    private GridBagConstraints constraints;
    TrackEditorPanel host;
    JPanel panel;
    PartListModel listModel;
    JButton upButton;
    JButton downButton;
    
    private JPanel listPanel;

    private JButton rankButton;
    private TextField cardinalityField;

    JList partList;

    String summary;

    public CardinalityRankPanel(TrackEditorPanel trackEditorDialogPane){
        host=trackEditorDialogPane;
        // Any scroll or resize of the host viewport invalidates the panel so that it lays out
        // again.
        host.scrollPane.getViewport().addChangeListener(this);
        panel=new JPanel(true);
        panel.setLayout(new GridBagLayout());
        constraints=new GridBagConstraints();
        int row=0;
        int column=0;
        // All components go in row 0, with the column advanced for each one.
        constraints.gridy=  row;
        constraints.gridx=column;

        panel.add(new JLabel("Player cardinality: "), constraints);
        column++;
        constraints.gridx=column;
        
        cardinalityField = new TextField();
        cardinalityField.setEditable(false);
        panel.add(cardinalityField, constraints);
        column++;
        constraints.gridx=column;
        panel.add(new JLabel(" Rank:"), constraints);

        column++;
        constraints.gridx=column;
        rankButton = new JButton();
        rankButton.addActionListener(this);
        rankButton.setToolTipText("When orchestra cardinality is an issue, higher ranked players have precedence");
        // Set just before the rank button and not reset, so it applies to that button only.
        constraints.insets=new Insets(0,5,0,5);
        panel.add(rankButton, constraints);
        // update writes to rankButton and cardinalityField, so both must exist first.
        update();
    }

    /**
     * Comma-separated names with no trailing separator: parts A, B, C give "A, B, C"; an empty
     * list gives "". Elements must be RhythmPart.
     */
    protected static String joinPartNames(List parts){
        String summary="";
        int i=0;
        for(RhythmPart trialPart:(List<RhythmPart>)parts){
            summary+=trialPart.getLabel();
            if (i++ < parts.size()-1)
                summary+=", ";
        }
        return summary;
    }

    public final void update(){
        // With no parts the button reads "No parts" rather than being blank.
        if (getTune().parts.size()==0)
            summary="No parts";
        else{
            summary=joinPartNames(getTune().parts);
        }
        rankButton.setText(summary);
        cardinalityField.setText(Integer.toString(getTune().activeCount));
    }

    final Tune getTune() {
        return host.session.tune;
    }

    private void showRankDialog() {
        Tune tune=getTune();
        // With zero or one part there is nothing to reorder, so the click does nothing.
        if (tune.parts.size()>1){
            listPanel = new JPanel(true);
            listPanel.setBorder(TrackEditorPanel.grayBorder);
            listModel = new PartListModel(this, getTune());
            partList=new JList(listModel);
            // Starts with the first part selected so the arrows act on something.
            partList.setSelectedIndex(0);
            listPanel.add(partList);
            JPanel buttonPanel = new JPanel(true);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
            // Icon paths are relative to the working directory.
            ImageIcon downIcon=new ImageIcon("icons/Arrows/green_arrow_2_down.jpg");
            ImageIcon upIcon=new ImageIcon("icons/Arrows/green_arrow_2.jpg");
            upButton=new JButton(upIcon);
            upButton.setAlignmentX(0.5f);
            upButton.setBorder(TrackEditorPanel.grayBorder);
            // Both arrows share the list model as their listener, which tells them apart by
            // source.
            upButton.addActionListener(listModel);
            downButton=new JButton(downIcon);
            downButton.setAlignmentX(0.5f);
            downButton.setBorder(TrackEditorPanel.grayBorder);
            downButton.addActionListener(listModel);
            buttonPanel.add(upButton);
            buttonPanel.add(downButton);
            listPanel.add(buttonPanel);
            Object[] options = {"Close", "Help"};
	    int n = JOptionPane.showOptionDialog(rankButton,
    	    listPanel,
    	    "Edit cardinality rank",
    	    JOptionPane.DEFAULT_OPTION,
    	    JOptionPane.PLAIN_MESSAGE,
    	    null,     //do not use a custom Icon
    	    options,  //the titles of buttons
    	    "Close"); //default button title
            System.out.println("n: "+n);
            // "Help" is option index 1, equal to NO_OPTION, so help is shown and the dialog
            // reopens; "Close" (0) or closing the window (-1) ends the loop.
            while (n==JOptionPane.NO_OPTION){
                showHelp();
                n = JOptionPane.showOptionDialog(rankButton,
                        listPanel,
	    	    "Edit cardinality rank",
	    	    JOptionPane.DEFAULT_OPTION,
	    	    JOptionPane.PLAIN_MESSAGE,
	    	    null,     //do not use a custom Icon
	    	    options,  //the titles of buttons
                        "Close"); //default button title
            }
        }
    }

    final void showHelp() {
        JOptionPane.showMessageDialog(rankButton,
                "Rank controls the order\nin which players will come in and fall out\nwhen different tunes have different number of parts.\n"+
                "Choose a part in the list, \nmove it with the arrow buttons.",
                        "Rank help", JOptionPane.PLAIN_MESSAGE);
    }

    private static void showDemo() {
        JPanel demoPanel = new JPanel(true);
        StringListModel lam = new StringListModel();
        demoPanel.add(new JList(lam));
        JFrame frame=new JFrame();
        frame.setContentPane(demoPanel);
        frame.pack();
        frame.setVisible(true);
    }

    public final ProjectContext getSession() {
        return host.session;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        showRankDialog();
    }

    public final Component getPanel() {
        return this.panel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        this.panel.invalidate();
    }

}
