/*
 * A list model over the tune's parts list, which it fetches again through the CardinalityRankPanel
 * on each access. It also listens to that panel's up and down buttons. A move swaps the rank
 * values of the selected part and its neighbour, moves the part in the list, fires a change event
 * and moves the selection with it. It then rebuilds the panel summary, updates the panel and marks
 * the session as changed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractListModel;

final class PartListModel extends AbstractListModel implements ActionListener{

    private CardinalityRankPanel cp;
    private static final long serialVersionUID = -6251261697033912855L;
        
        public PartListModel(CardinalityRankPanel cardinalityPanel, Tune tune) {
            cp = cardinalityPanel;
            // sorting the parts
            tune.sortParts();
        }

        /**
         * Each access builds a new PartItem, so repeated calls for the same index return different
         * objects.
         */
        private PartItem partItemAt(int index) {
            return new PartItem(this.cp, (SonPart)getParts().get(index));
        }

        @Override
        public final int getSize() {
            return getParts().size();
        }

        @Override
        public final Object getElementAt(int index) {
            return partItemAt(index);
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            System.out.println("MyListModel.actionPerformed top");
            if (e.getSource()==cp.upButton || e.getSource()==cp.downButton){
                int n=cp.partList.getSelectedIndex();
                // An index of -1 means nothing is selected, so help is shown instead of moving
                // anything.
                if(n==-1)
                    cp.showHelp();
                else{
                    boolean intentOK=false;
                    // The check n > 0 keeps the first part from moving up; for n=2 the part moves
                    // from index 2 to index 1, rows 1 to 2 are repainted and index 1 becomes
                    // selected.
                    if (e.getSource()==cp.upButton && n> 0){
                        DebugUtil.log("up");
                        intentOK=true;
                        // Removing first leaves every index below n unchanged, so getPart(n-1) is
                        // still the upper neighbour.
                        SonPart prt=removePart(n);
                        SonPart prt2=getPart(n-1);
                        double rank1=prt.rank;
                        double rank2=prt2.rank;
                        prt.rank=rank2;
                        prt2.rank=rank1;
                        insertPart(n-1, prt);
                        this.fireContentsChanged(cp.listModel, n-1, n);
                        cp.partList.setSelectedIndex(n-1);
                    }
                    else if (e.getSource()==cp.downButton && n< this.getSize()-1){
                        DebugUtil.log("down");
                        intentOK=true;

                        SonPart fromPart=getPart(n);
                        SonPart toPart=getPart(n+1);

                        double fromPrtRank=fromPart.rank;
                        double toPrtRank=toPart.rank;

                        fromPart.rank=toPrtRank;
                        toPart.rank=fromPrtRank;

                        // After the removal the lower neighbour moves up to index n, so inserting
                        // at n+1 puts the moved part just after it; for [A,B,C] with n=0 this
                        // gives [B,A,C].
                        insertPart(n+1, removePart(n));
                        this.fireContentsChanged(cp.listModel, n, n+1);
                        cp.partList.setSelectedIndex(n+1);
                    }
                    else{
                        System.out.println("doing what??");
                    }
                    // The summary and session updates run only when a move actually happened.
                    if (intentOK){
                        cp.summary=CardinalityRankPanel.joinPartNames(this.getParts());
                        cp.update();
                        cp.host.session.notifyChanged();
                    }
                }
            }
        }

        private List getParts() {
            return cp.getTune().parts;
        }

        private void insertPart(int i, SonPart prt) {
            cp.getTune().parts.add(i, prt);
        }

        private SonPart removePart(int n) {
            return cp.getTune().parts.remove(n);
        }

        private SonPart getPart(int i) {
            return cp.getTune().parts.get(i);
        }

}
