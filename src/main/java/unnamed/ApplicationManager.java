/*
 * Holds the list of ApplicationEntry objects and presents it both as a four-column Swing table
 * model and as a combo box model that tracks one selected entry. load fills the list from an
 * application-manager XML element, and save writes the list back as a new such element.
 * addApplication and removeApplication change the list and then notify both the table listeners
 * inherited from AbstractTableModel and the list listeners kept here. List listeners get a
 * CONTENTS_CHANGED event over index range 0 to 0, whatever the list size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApplicationManager extends AbstractTableModel 
implements Iterable, ComboBoxModel
{


    private static final long placeholder = 902953908414939291L;


    private static void noop()
    {}
    private static final String managerTag = "application-manager";
    /**
     * Column indices are Name 0, Implementing class 1, Jar-file 2 and Home directory 3, matching
     * the count of 4 that getColumnCount returns.
     */
    private static final int columnImplementingClass = 1;
    private static final int columnName = 0;
    private static final int columnJarFile = 2;
    private static final int columnHomeDirectory = 3;
    /**
     * Public and returned as is by getApplications, so changes made through that reference fire no
     * table or list events.
     */
    public ArrayList applications;
    public ApplicationEntry selectedApplication;


    /**
     * A null root or a missing application-manager element leaves the list unchanged. An entry
     * that fails to build is printed and skipped, so one bad jar does not stop the rest. Entries
     * are appended in document order, with no sort, no duplicate check and no events, unlike
     * addApplication.
     */
    public final void load( Node rootNode)
    {
        Node appsNode;
        Node clientApplicationNode;
        List appsList;
        
        if (rootNode == null) return;
        appsNode = XmlUtil.getChild(rootNode, managerTag);
        if (appsNode == null) {
            System.out.println("ApplicationManager: nothing to load");
            return;
        }
        // Matches the element name that ApplicationEntry.writeXml uses for each entry.
        appsList = XmlUtil.getChildren(appsNode, "mvo-client-application"); 
        for (Object n : appsList) {
            clientApplicationNode = (Node) n;
            try {
                
                ApplicationEntry ae = new ApplicationEntry(clientApplicationNode);
                applications.add(ae);
            } catch (Exception e) {
                System.out.println("Could not create com.zendador.gui.tune entry: " + e);
            }
        }
    }


    /**
     * Combo box listeners that fireContentsChanged notifies; addListDataListener ignores a
     * listener that is already present.
     */
    private List listeners = new ArrayList();

    public ApplicationManager()
    { applications = new ArrayList(); }


    /**
     * Null entries are skipped.
     */
    public final void save(Document doc, Element rootNode) {
        
        Element appsNode;
        
        
        
        appsNode = doc.createElement(managerTag);
        rootNode.appendChild(appsNode);
        
        // Checked only when assertions are enabled; the constructor always sets the list.
        assert applications != null : "no appsList";
        for (Iterator li0 = applications.iterator(); li0.hasNext();) {
            ApplicationEntry ae = (ApplicationEntry) li0.next();
            if (ae != null) {
                ae.writeXml(doc, appsNode);
            }
        }
    }


    public Iterator iterator()
    { return applications.iterator(); }


    public int getColumnCount()
    { return 4; }


    /**
     * Any column index outside 0 to 3 gives null.
     */
    public String getColumnName( int i)
    {
        String s = null;
        
        switch (i) {
            default:
                break;
            case columnName : 
                        s = "Name";
                        break;
            case columnImplementingClass : 
                        s = "Implementing class";
                        break;
            case columnJarFile : 
                        s = "Jar-file";
                        break;
            case columnHomeDirectory : 
                        s = "Home directory";
                        break;
        } 
        return s;
    }


    public int getRowCount()
    { return applications.size(); }


    /**
     * The Name column calls getApplicationName, which may load the entry's jar on each repaint. A
     * column outside 0 to 3 gives null.
     */
    public Object getValueAt( int row, int column)
    {
        Object result = null;
        
        switch (column) {
            default:
                break;
            case columnName : 
                        result = ((ApplicationEntry) applications.get(row)).getApplicationName();
                        break;
            case columnImplementingClass : 
                        result = ((ApplicationEntry) applications.get(row)).className;
                        break;
            case columnJarFile : 
                        result = ((ApplicationEntry) applications.get(row)).jarFile.getPath();
                        break;
            case columnHomeDirectory : 
                        result = ((ApplicationEntry) applications.get(row)).homeDirectory.getPath();
                        break;
        } 
        return result;
    }


    /**
     * contains uses equals, so an entry with the same class name as one already held is ignored.
     * The sort orders entries by application name and can load every jar.
     */
    public final void addApplication( ApplicationEntry ae)
    {
        if (!applications.contains(ae)) {
            System.out.println("ApplicationManager.add, ae: " + ae);
            applications.add(ae);
            // Sorting uses ApplicationEntry.compareTo, which orders by application name and may
            // load each unlaunched jar.
            Collections.sort(applications);
            fireTableDataChanged();
            fireContentsChanged();
        }
    }


    public final ApplicationEntry getApplication( int i)
    { return (ApplicationEntry) applications.get(i); }


    /**
     * The index must be in range. selectedApplication is left as is, even when it was the removed
     * entry.
     */
    public final void removeApplication( int i)
    {
        applications.remove(i);
        fireTableDataChanged();
        fireContentsChanged();
    }


    public final ApplicationEntry getSelectedEntry()
    { return selectedApplication; }


    /**
     * A non-null item that is not an ApplicationEntry throws ClassCastException.
     */
    public void setSelectedItem( Object item)
    {
        if (item == null) {
            selectedApplication = null;
        }
        selectedApplication = (ApplicationEntry) item;
        fireContentsChanged();
    }


    public void addListDataListener( ListDataListener dataListener)
    {
        if (!listeners.contains(dataListener)) {
            listeners.add(dataListener);
        }
    }


    private ApplicationEntry getAppAt( int i)
    { return (ApplicationEntry) applications.get(i); }


    public int getSize()
    { return applications.size(); }


    public void removeListDataListener( ListDataListener dataListener)
    { listeners.remove(dataListener); }


    /**
     * Matches by identity (==), unlike findApplication, which matches by class-name equality.
     * Returns -1 when the entry is not found.
     */
    private int getIndex( ApplicationEntry app)
    {
        int i = 0;
        
        ApplicationEntry ae = null;
        System.out.println("AM.getIndex, apps.size: " + getSize() + ", ae: " + app);
        for (i = 0; i < applications.size(); i++) {
            ae = (ApplicationEntry) applications.get(i);
            if (ae == app) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns the held entry that equals the argument by class name. This can be a different
     * object from the argument, for example the stored entry that holds a launched application;
     * the result is null when there is no match.
     */
    public final ApplicationEntry findApplication( ApplicationEntry entry)
    {
        
        int index=-1;
        
        ApplicationEntry result = null;
        
        index = applications.indexOf(entry);
        if (index == -1) {
            result = null;
        } else {
            result = (ApplicationEntry) applications.get(index);
        }
        return result;
    }


    public final ApplicationEntry getSelectedApp()
    { return selectedApplication; }


    /**
     * Listeners are called in the order they were added, each with the same event object.
     */
    private void fireContentsChanged()
    {
        ListDataListener dl;
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0);
        
        for (Iterator li1 = listeners.iterator(); li1.hasNext();) {
            dl = (ListDataListener) li1.next();
            dl.contentsChanged(e);
        }
    }


    public final ArrayList getApplications()
    { return applications; }


    public Object getSelectedItem()
    { return selectedApplication; }




    /**
     * The index must be within 0 to getSize() minus 1.
     */
    public Object getElementAt( int index)
    { return (ApplicationEntry) applications.get(index); }



}
