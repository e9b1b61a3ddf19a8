/*
 * Presents a DOM document to a Swing tree by wrapping nodes in DomNodeWrapper objects as the tree
 * asks for them. getRoot and getChild build fresh wrappers on each call instead of storing them,
 * so a node's identity is checked by comparing the wrapped Node. Listeners are kept in a Vector
 * without duplicates, and the fire methods send each event to every registered listener in order
 * of registration.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class DomTreeModel implements TreeModel {

    // registered listeners
    private Vector listeners;

    // the document that owns the nodes
    private DomDocument document;

    public DomTreeModel(DomDocument document) {
        this.document = document;
        this.listeners = new Vector();
    }

    // TreeModel methods
    @Override
    public final Object getRoot() {
        // A new wrapper is returned on every call, so callers cannot compare roots by reference;
        // the node comes from the static DomDocument.root field.
        return new DomNodeWrapper(this.document, DomDocument.root);
    }

    @Override
    public final boolean isLeaf(Object node) {
        DomNodeWrapper domNode;
        domNode = (DomNodeWrapper)node;
        // A node with no DOM children, such as a text node, shows as a leaf.
        if (domNode.getChildCount() > 0)
            return false;
        return true;
    }

    @Override
    public final int getChildCount(Object parent) {
        DomNodeWrapper domNode;
        domNode = (DomNodeWrapper)parent;
        return domNode.getChildCount();
    }

    @Override
    public final Object getChild(Object parent, int index) {
        DomNodeWrapper domNode;
        domNode = (DomNodeWrapper)parent;
        return domNode.getChild(index);
    }

    @Override
    public final int getIndexOfChild(Object parent, Object child) {
        // will use the passed-in parent to find the index
        // of child in parent
        DomNodeWrapper parentWrapper;
        DomNodeWrapper childWrapper;// local copy of a single child wrapper
        DomNodeWrapper argChild;
        // Wrappers are built anew per call, so the match compares the wrapped Node references
        // instead of the wrappers themselves; -1 means child is not under parent.
        argChild = (DomNodeWrapper)child;
        parentWrapper = (DomNodeWrapper)parent;
        int childCount = parentWrapper.getChildCount();
        for (int i = 0; i < childCount; i++) {
            childWrapper = parentWrapper.getChild(i);
            if (argChild.node == childWrapper.node)
                return i;
        }
        return -1;

    }

    /**
     * Edits from the tree are not written back to the DOM.
     */
    @Override
    public final void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public final void addTreeModelListener(TreeModelListener listener) {
        // Null and already registered listeners are ignored, so each listener gets each event
        // once.
        if (listener != null && !listeners.contains(listener))
            listeners.addElement(listener);
    }

    @Override
    public final void removeTreeModelListener(TreeModelListener listener) {
        if (listener != null)
            listeners.removeElement(listener);
    }

    // notify the registered listeners
    private void fireNodesChanged(TreeModelEvent e) {
        // Enumerating the Vector lets each listener receive the same event object in registration
        // order.
        Enumeration listenEnum = listeners.elements();
        while (listenEnum.hasMoreElements()) {
            TreeModelListener listener =
                (TreeModelListener)listenEnum.nextElement();
            listener.treeNodesChanged(e);
        }
    }

    private void fireNodesInserted(TreeModelEvent e) {
        Enumeration listenEnum = listeners.elements();
        while (listenEnum.hasMoreElements()) {
            TreeModelListener listener =
                (TreeModelListener)listenEnum.nextElement();
            listener.treeNodesInserted(e);
        }
    }

    private void fireNodesRemoved(TreeModelEvent e) {
        Enumeration listenEnum = listeners.elements();
        while (listenEnum.hasMoreElements()) {
            TreeModelListener listener =
                (TreeModelListener)listenEnum.nextElement();
            listener.treeNodesRemoved(e);
        }
    }

    private void fireStructureChanged(TreeModelEvent e) {
        Enumeration listenEnum = listeners.elements();
        while (listenEnum.hasMoreElements()) {
            TreeModelListener listener =
                (TreeModelListener)listenEnum.nextElement();
            listener.treeStructureChanged(e);
        }
    }

}
