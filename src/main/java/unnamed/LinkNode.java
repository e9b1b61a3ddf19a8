/*
 * A node of a doubly linked list with public prev and next links; insertAfter splices a node in
 * directly after this one and keeps the links in both directions consistent.
 */
package unnamed;

public class LinkNode {
    public LinkNode prev = null;
    public LinkNode next = null;

    public final LinkNode getNext() {
        return next;
    }
    public final LinkNode getPrev() {
        return prev;
    }
    public final void insertAfter(LinkNode n2) {
        assert n2 != null :
          "Link: insert: nullpointer argument.";
        LinkNode n1 = this.next;
        this.next = n2;
        n2.prev = this;
        // If there was no old successor, n2's next link is left as it was.
        if (n1 != null) {
            n2.next = n1;
            n1.prev = n2;
        }
    }
    public final void setNext(LinkNode link) {
        this.next = link;
    }
    public final void setPrev(LinkNode link) {
        this.prev = link;
    }
}
