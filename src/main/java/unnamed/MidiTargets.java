/*
 * Holds one PercussionWriteTarget for each ConnectionType (Pref, Alt and DGM) in fields inherited
 * from PartMidiTargets. Given an XML node, the constructor builds each target from the matching
 * "target" child under "midi-targets"; given null, it builds defaults with a null node.
 * getActiveTarget chooses among the targets by the settings' connectionOption, and isEnabled and
 * deactivate act on that choice. setChannel applies to all three targets.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MidiTargets extends PartMidiTargets
{
   private static boolean assertionsDisabled = !MidiTargets.class.desiredAssertionStatus();

   @Override
   public final PercussionWriteTarget getActiveTarget() {
      // This reads the tune's option on every call, so the active target follows the connection
      // option whenever it changes.
      return (PercussionWriteTarget) this.getTarget(this.getSettings().connectionOption);
   }

   @Override
   public final PercussionWriteTarget getAltTarget() {
      return (PercussionWriteTarget) altTarget;
   }

   @Override
   public final PercussionWriteTarget getDgmTarget() {
      return (PercussionWriteTarget) dgmTarget;
   }

   @Override
   public final PercussionWriteTarget getPrefTarget() {
      return (PercussionWriteTarget) prefTarget;
   }

   public MidiTargets(PercussionInPart part, Node node, MidiOutManager man) {
      super(part);
      // With a node, every type needs a matching entry. Otherwise buildTarget throws an
      // AssertionError, or leaves that field null when assertions are off.
      if (node != null) {
         final Node midiTargets = XmlUtil.getChild(node, "midi-targets");
         final List targets = XmlUtil.getChildren(midiTargets, "target");
         prefTarget = this.buildTarget(ConnectionType.Pref, part, targets, man);
         altTarget = this.buildTarget(ConnectionType.Alt, part, targets, man);
         dgmTarget = this.buildTarget(ConnectionType.DGM, part, targets, man);
      }
      else {
         // node is null on this branch, so each default target is built with a null node.
         prefTarget = new PercussionWriteTarget(part, ConnectionType.Pref, this, node, man);
         altTarget = new PercussionWriteTarget(part, ConnectionType.Alt, this, node, man);
         dgmTarget = new PercussionWriteTarget(part, ConnectionType.DGM, this, node, man);
      }
   }

   /**
    * Does the same as the constructor's XML branch and replaces all three targets.
    */
   private void readTargets(final PercussionInPart context, final Node midiNode, final MidiOutManager midiMan) {
      final Node midiTargets = XmlUtil.getChild(midiNode, "midi-targets");
      final List targets = XmlUtil.getChildren(midiTargets, "target");
      prefTarget = this.buildTarget(ConnectionType.Pref, context, targets, midiMan);
      altTarget = this.buildTarget(ConnectionType.Alt, context, targets, midiMan);
      dgmTarget = this.buildTarget(ConnectionType.DGM, context, targets, midiMan);
   }

   // Picks the target whose "option" names the connection type; a "GM" entry also serves DGM.
   private PercussionWriteTarget buildTarget(final ConnectionType connectionType, final PercussionInPart part,
                                             final Collection targets, final MidiOutManager midiOutManager) {
      final Iterator iterator = targets.iterator();
      Node target;
      NamedNodeMap attrs;
      Node option;
      String textContent;
      // Targets are checked in document order and the first match wins. Each target must carry an
      // "option" attribute, because getNamedItem returns null for a missing one and getTextContent
      // is then called on it.
      do {
         if (!iterator.hasNext()) {
            if (!MidiTargets.assertionsDisabled) {
               throw new AssertionError((Object)("built nothing for " + connectionType));
            }
            return null;
         }
         target = (Node) iterator.next();
         attrs = target.getAttributes();
         option = attrs.getNamedItem("option");
         textContent = option.getTextContent();
      } while ((!textContent.equals("GM") || connectionType != ConnectionType.DGM)
            && !option.getTextContent().equals(connectionType.toString()));
      return new PercussionWriteTarget(part, connectionType, this, target, midiOutManager);
   }

   public final PercussionWriteTarget getPrefWriteTarget() {
      return (PercussionWriteTarget) prefTarget;
   }

   private void setCurrentTarget(final PercussionWriteTarget target) {
      this.setSelected(target);
   }

   public final PercussionWriteTarget getAltWriteTarget() {
      return (PercussionWriteTarget) altTarget;
   }

   public final PercussionWriteTarget getDgmWriteTarget() {
      return (PercussionWriteTarget) dgmTarget;
   }

   @Override
   public final boolean isEnabled() {
      // super.isEnabled runs only when assertions are enabled, and its result is not used. This
      // method returns true in every case that does not throw.
      if (!MidiTargets.assertionsDisabled) {
         super.isEnabled();
      }
      // With assertions enabled, the active target must have a non-null channelVolume.
      if (!MidiTargets.assertionsDisabled && this.getActiveTarget().channelVolume == null) {
         throw new AssertionError();
      }
      return true;
   }

   @Override
   public final void deactivate() {
      this.getActiveTarget().updateConnection(false);
   }

   private void setContext(final PercussionInPart context) {
      // With assertions enabled, any call throws here before binding a part.
      if (!MidiTargets.assertionsDisabled) {
         throw new AssertionError((Object)"not used!!!");
      }
      ((PercussionWriteTarget)prefTarget).bindPart(context);
      ((PercussionWriteTarget)altTarget).bindPart(context);
      ((PercussionWriteTarget)dgmTarget).bindPart(context);
   }

   /**
    * v is passed to setWritePitch on all three targets, so the fields must already be set.
    */
   public final void setChannel(final int v) {
      ((PercussionWriteTarget)prefTarget).setWritePitch(v);
      ((PercussionWriteTarget)altTarget).setWritePitch(v);
      ((PercussionWriteTarget)dgmTarget).setWritePitch(v);
   }
}
