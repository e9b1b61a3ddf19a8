/*
 * Keeps particles sorted by squared distance and turns those distances into weights that sum to
 * one, with extra weight moved to the nearest particle. addItem builds a particle, links it to the
 * state blocks of its anchor tune and calls refresh. refresh recomputes every distance and then
 * runs recalculate. The max field, widened by updateRange, is the reference each distance is
 * subtracted from. The squared flag, flipped by the view's buttons through actionPerformed,
 * decides whether the transfer factor is squared on the next recalculate; a set view is repainted
 * after each one.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

public class ItemList implements ActionListener, Iterable, Refreshable
{
   /**
    * Both bounds start inverted so the first updateRange call sets them.
    */
   double min = Double.MAX_VALUE;
   double max = - Double.MAX_VALUE;
   public List items;
   
   private ParticleComparator sorter;
   public ControlPanel view;
   public ArrayList viewItems;
   private boolean squared;
   
   public Particle head;
   private Particle getHead() {
		return head;
	}

   public ItemList( boolean startWithSquaredRange, String name_, SessionController context_)
   {
	   context = context_;
      squared = startWithSquaredRange;
      sorter = new ParticleComparator( this);
      items = new LinkedList();
   }
   
   public SessionController context;
   private Session getContext() {
		return context.getSession();
	}
   
   public final Particle addItem( Indicator source, Scale sizing)
   {
      
      Particle output = new Particle( this, source, sizing);

      // links holds every state block kept for the particle's anchor tune, so finishAll can later
      // notify them.
      output.links = context.getSession().stateManager.getStateBlocksFor( output.anchor);
      items.add( output);
      if( view != null)
         viewItems.add( output);
      
      // One new particle changes the normalising sum for all of them, so every weight is
      // recomputed.
      refresh();
      return( output);
   }

   public final void recalculate()
   {
      // Ascending dSq puts the nearest particle at index 0, and the loops below treat index 0 as
      // the head.
      Collections.sort( items, sorter);
      
      int s = items.size();
      if( s > 1)
      {
         Particle top1 = (Particle)items.get( 0);
         Particle top2 = (Particle)items.get( 1);
         assert( top1.dSq <= top2.dSq) : "Bad list: " + items.toString();
      }
      double minWeight=0;
      double gap=0;
      double ptt=0;
      double gapSum=0;
      int parti = 0;
      Iterator pI = items.iterator();
      while( pI.hasNext())
      {
         Particle p2 = (Particle)pI.next();
         // A closer particle gets a larger raw weight, since diff is how far below max its
         // distance lies; gap is the head's diff, minWeight the runner-up's and ptt the sum of
         // every diff but the head's.
         double diff = max - p2.dSq;
         if( parti == 0)
            gap = diff;
         else if( parti == 1)
         {
        	 minWeight = diff;
         }

         if( parti >= 1)
         {
	         ptt += diff;
         }
         gapSum +=diff;
         p2.weight = diff;
         parti++;
      }
      // Equal max and minWeight, or a zero gapSum, would divide by zero, so every weight is set
      // to 1 without normalising.
      if( max - minWeight == 0 || gapSum == 0)
      {
         pI = items.iterator();
         while( pI.hasNext())
         {
            Particle p2 = (Particle)pI.next();
            p2.weight = 1;  // corner case
         }
      }
      else
      {
     	 // Example: max 10 and dSq 2, 4, 6 give diffs 8, 6, 4, gapSum 18, ptt 10 and factor
     	 // (8-6)/(10-6)=0.5; the head gets (8+5)/18=13/18 and the others 3/18 and 2/18, which sum
     	 // to 1.
     	 double factor = (gap - minWeight) /  ( max - minWeight);
         if( squared )
         	factor *= factor;
         
         parti = 0;
         pI = items.iterator();
         double norm = 1.0 / gapSum;
         while( pI.hasNext())
         {
            Particle p2 = (Particle)pI.next();
            if( parti == 0)
            {
               // head is only assigned here, so after the all-ones branch it keeps its previous
               // particle.
               head = p2;
               p2.setWeight( norm * ( p2.weight + factor * ptt));
            }
            else
            {
               // Each other particle gives up factor of its own weight, and the head gains exactly
               // factor*ptt, so the total stays gapSum*norm = 1.
               p2.setWeight( norm * ( p2.weight - factor * p2.weight));
            }
            
            parti++;
         }
      }
      if( view != null)
    	  view.repaint();
   }

   private void setHead( Particle head)
   {
      this.head = head;
   }

   /**
    * max must stay the largest reported distance, because recalculate measures every raw weight
    * down from it.
    */
   void updateRange( double d)
   {
      if( d < min)
         min = d;
      if( max < d)
    	  max = d;
   }
   public final void refresh()
   {
      // recalc
      Iterator itemI = items.iterator();
      while( itemI.hasNext())
      {
         Particle p = (Particle)itemI.next();
         // Distances have to be fresh before sorting, since recalculate reads dSq both for the
         // order and for the weights.
         p.updateDSq();
      }
      recalculate();
   }
   
   public final ActionListener getListener() {
      return this;
   }
   /**
    * Only the squared flag changes here, and it takes effect at the next recalculate; a selected
    * button turns squaring off.
    */
   public void actionPerformed(ActionEvent ae)
   {
         if( ae.getSource() == view.fButton)
         {
        	 System.out.println( "f sel: " + view.fButton.isSelected() + ", ff sel: " + view.ffButton.isSelected());
             squared = ! view.fButton.isSelected(); 
         }
         else if( ae.getSource() == view.ffButton)
         {
        	 System.out.println( "f sel: " + view.fButton.isSelected() + ", ff sel: " + view.ffButton.isSelected());
             squared = ! view.ffButton.isSelected();
         }
      System.out.println( "actionperformed end, diFSq: " + squared);
   }
   
   public final void setExitOnClose()
   {
      if( view != null)
         view.frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
   }

   /**
    * head is set only by recalculate's normalising branch, so at least one such pass must have run
    * before this call.
    */
   public final Object getHeadValue() {
      return( head.data);
   }

	/**
	 * Asks every particle, in list order, to notify its linked state blocks.
	 */
	public final void finishAll() {
		Iterator pIter = items.iterator();
		while(pIter.hasNext()) {
			Particle p = (Particle)pIter.next();
			p.notifyLinks();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
    public Iterator iterator() {
		return items.iterator();
	}

	public final int size() {
		return items.size();
	}

	public final Particle getItem(int pos) {
		return (Particle)items.get( pos);
	}
}
