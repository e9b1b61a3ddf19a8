/*
 * A read-only ListModel over the Integers 0 to 9, filled once in the constructor. The constructor
 * also builds a JList on this model inside a double-buffered panel, and showDemo puts that panel
 * into a frame. Listeners are stored but never called, since the items never change.
 */
package unnamed;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public final class IntegerListModel implements ListModel {
	
	
	private ArrayList items = new ArrayList();
	private java.awt.Container panel = new JPanel(true);
	private Collection listeners = new ArrayList();

    public IntegerListModel() {
    	// The list is attached before the items are added. It reads them through getSize and
    	// getElementAt.
    	JList list = new JList(this);
    	this.panel.add(list);
    	
    	for (int i = 0; i < 10; i++) {
			items.add(i);
		}
    }
    
    
    private static void showDemo() {
    	IntegerListModel listModel = new IntegerListModel();
    	JFrame frame = new JFrame();
    	frame.setContentPane( listModel . getPanel( ) ) ;
    	// Closing the demo frame exits the JVM.
    	frame .setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE ) ;
    	frame.pack();
    	frame.setVisible(true);
    }
    



	private Container getPanel() {
		return this.panel;
	}


	public final void addListDataListener(ListDataListener listener) {
			listeners.add(listener);
	}


	/**
	 * Out-of-range indices throw from ArrayList.get.
	 */
	public final Object getElementAt(int index) {
		return items.get(index);
	}


	public final int getSize() {
		
		return items .size();
	}


	public final void removeListDataListener(ListDataListener listener) {
		listeners.remove(listener) ;
		
	}

}
