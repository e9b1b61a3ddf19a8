package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListDataListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;


/** Combo box model listing the installed look and feels; selecting one
 * switches the application's L&F.
 */
@SuppressWarnings("boxing")
public final class LookAndFeelComboModel
		implements ComboBoxModel {

	/** List of listeners to the JList.  Note that this isn't really
	 * used; it's a placeholder to satisfy the interface constraints.
	 */
	private List listeners;
	
	/**
	 * The list of installed look and feels is read once when the class loads, so one installed
	 * later never appears in the combo box.
	 */
	private static String lookAndFeelTag = "look-and-feel";
	private static LookAndFeelInfo[] installedLookAndFeels =
		UIManager.getInstalledLookAndFeels();
	
	/** Frame whose component tree is updated when the L&F changes */
	private static JFrame frame;

	
	
	/** Creates a new instance of LookAndFeelComboModel */
	public LookAndFeelComboModel(JFrame instigatingFrame) {
		// The frame is static, so every instance shares it: the most recently constructed model
		// decides which window gets updated and parents the error dialogs.
		frame = instigatingFrame;
		listeners = new ArrayList();
		LookAndFeel initLAF;
		if (null != (initLAF=UIManager.getLookAndFeel())) {
			initLAF.getName();
		}
	}
	
	
	/** Find the name of the current L&F, as the installed list names it */
	private static String getLookAndFeelName() {
		for (LookAndFeelInfo info: installedLookAndFeels) {
			if (info.getClassName().equals(UIManager.getLookAndFeel().getClass().getName())) return info.getName();
		}
		return UIManager.getLookAndFeel().getName();
	}
	
	
	/** Reset the current L&F. Mainly used for when resetting the model from
	 * an old state.
	 */
	private static void setLookAndFeelByName(String lookAndFeelName) {

		LookAndFeelInfo lookAndFeelInfo=null;
		// Matching is by exact, case-sensitive display name, and the first installed entry with
		// that name wins.
		for (LookAndFeelInfo info: installedLookAndFeels) {
			if (info.getName().equals(lookAndFeelName)) {
				lookAndFeelInfo = info;
				break;
			}
		}
		
		Exception lnfe = null;
		
		// An unknown name leaves lookAndFeelInfo null; the resulting
		// exception is reported like any other failure below.
		try {
			// The L&F is installed before the tree update, because existing components only pick
			// up the new UI delegates when updateComponentTreeUI walks them.
			UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
			String name = lookAndFeelInfo.getName();
			SwingUtilities.updateComponentTreeUI(frame);
		} catch (final UnsupportedLookAndFeelException lnfe2) {
			lnfe = lnfe2;
		} catch (final ClassNotFoundException cnfe) {
			lnfe = cnfe;
		} catch (final InstantiationException ie) {
			lnfe = ie;
		} catch (final IllegalAccessException iae) {
			lnfe = iae;
		} catch (final Exception lnfe3) {
			lnfe = lnfe3;
		}
		
		if (lnfe != null) {
			showErrorDialog("Could not change the Look and Feel:\n" + lnfe,
					"Error");
		}
	}
	
	
	/** Find the name of the installed L&F at [index]. */
	private static String getLookAndFeelNameAt(int index) {
		// The index must lie in 0 to getSize()-1, or the array access throws.
		return installedLookAndFeels[index].getName();
	}
	
	
	/**
	 * Returns null when no installed look and feel has this name.
	 */
	private static UIManager.LookAndFeelInfo findLookAndFeelInfo(String name) {
		for (UIManager.LookAndFeelInfo info: installedLookAndFeels) {
			if (info.getName().equals(name)) return info;
		}
		return null;
	}


	@Override
	public final void addListDataListener(ListDataListener dataListener) {
		// A listener that is already registered is not added a second time.
		if (!listeners.contains(dataListener)) listeners.add(dataListener);
	}


	@Override
	public final Object getElementAt(int index) {
		return getLookAndFeelNameAt(index);
	}


	@Override
	public final int getSize() {
		return installedLookAndFeels.length;
	}


	@Override
	public final void removeListDataListener(ListDataListener dataListener) {
		listeners.remove(dataListener);
	}
	
	/** Restore the L&F named in the look-and-feel child of source;
	 * failures are ignored.
	 */
	public static void loadFromXml(Node source) {
		try {
			// A missing or unreadable child ends the restore silently, but a saved name that no
			// longer matches an installed L&F still reaches the error dialog.
			Node lafNode = XmlUtil.getChild(source, lookAndFeelTag);
			String laf = lafNode.getTextContent();
			setLookAndFeelByName(laf);
		} catch (Exception e) {
			return;
		}
	}
	
	/** Store the name of the current L&F under parentNode */
	public static void saveToXml(Document destDoc, Element parentNode) {
		
		// The display name is stored, not the class name, so the restore only works while an
		// installed L&F still carries this name.
		Element lookAndFeelNode = destDoc.createElement(lookAndFeelTag);
		String jLookAndFeelName = getLookAndFeelName();
		lookAndFeelNode.setTextContent(jLookAndFeelName);
		parentNode.appendChild(lookAndFeelNode);
	}

	@Override
	public final Object getSelectedItem() {
		// The selection is read from UIManager each time, so it stays in step with L&F changes
		// made elsewhere.
		return getLookAndFeelName();
	}


	@Override
	public final void setSelectedItem(Object item) {
		if (item instanceof String) setLookAndFeelByName((String) item);
		else {
			showErrorDialog("Bad input: " + item, "Bad data");
			return;
		}
		// The frame is packed again because the new L&F can change the preferred sizes of its
		// components.
		frame.pack();
	}
	
	private static void showErrorDialog(String text, String title) {
		JOptionPane.showMessageDialog(frame, text, title, JOptionPane.ERROR_MESSAGE);
	}
}
