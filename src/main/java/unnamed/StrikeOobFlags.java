/*
 * Holds five boolean flags for a strike group and stores them as attributes of a strike group
 * header element. writeTo writes all five as "true" or "false" under fixed attribute names, and
 * readFrom parses them back. Boolean.parseBoolean turns any text other than a case-insensitive
 * "true", including null, into false. createFor gives a new instance with every flag false.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StrikeOobFlags
{
   private static final String cardOobAttr = "fs-at-card-oob";
   private static final String ccOobAttr = "fs-at-cc-oob";
   private static final String regOobAttr = "fs-at-reg-oob";
   private static final String topNotePitchOobAttr = "fs-at-top-note-pitch-oob";
   private static final String strikeElapseOobAttr = "fs-at-strike-elapse-oob";
   public boolean regOob;
   public boolean ccOob;
   public boolean cardOob;
   public boolean topNotePitchOob;
   public boolean strikeElapseOob;
   
   public StrikeOobFlags() {
      super();
      // Java boolean fields already start false, so this assignment does not change the value.
      this.regOob = false;
   }

   public final boolean getRegOob() {
      return this.regOob;
   }

   public final boolean getCcOob() {
      return this.ccOob;
   }
   
   public final boolean getCardOob() {
      return this.cardOob;
   }

   public final boolean getTopNotePitchOob() {
      return this.topNotePitchOob;
   }

   /**
    * The attribute names are written as literals that match the constants above and readFrom; a
    * renamed attribute must be changed in all three places.
    */
   public final void writeTo(final Element strikeGroupHeaderElement) {
      strikeGroupHeaderElement.setAttribute("fs-at-card-oob", Boolean.toString(this.cardOob));
      strikeGroupHeaderElement.setAttribute("fs-at-cc-oob", Boolean.toString(this.ccOob));
      strikeGroupHeaderElement.setAttribute("fs-at-reg-oob", Boolean.toString(this.regOob));
      strikeGroupHeaderElement.setAttribute("fs-at-top-note-pitch-oob", Boolean.toString(this.topNotePitchOob));
      strikeGroupHeaderElement.setAttribute("fs-at-strike-elapse-oob", Boolean.toString(this.strikeElapseOob));
   }

   public final void readFrom(final Node strikeGroupHeaderElement) {
      // A null node leaves every flag as it was.
      if (strikeGroupHeaderElement == null) {
         return;
      }
      this.cardOob = Boolean.parseBoolean(XmlUtil.getAttribute(strikeGroupHeaderElement, "fs-at-card-oob"));
      this.ccOob = Boolean.parseBoolean(XmlUtil.getAttribute(strikeGroupHeaderElement, "fs-at-cc-oob"));
      this.regOob = Boolean.parseBoolean(XmlUtil.getAttribute(strikeGroupHeaderElement, "fs-at-reg-oob"));
      this.topNotePitchOob = Boolean.parseBoolean(XmlUtil.getAttribute(strikeGroupHeaderElement, "fs-at-top-note-pitch-oob"));
      this.strikeElapseOob = Boolean.parseBoolean(XmlUtil.getAttribute(strikeGroupHeaderElement, "fs-at-strike-elapse-oob"));
   }

   public static StrikeOobFlags createFor(final RhythmPart rhythmPart) {
      final StrikeOobFlags part = new StrikeOobFlags();
      // For a PercussionInPart, four flags are set to false, matching their defaults, and
      // strikeElapseOob is not touched. Other parts also get all flags false.
      if (rhythmPart instanceof PercussionInPart) {
         part.cardOob = false;
         part.ccOob = false;
         part.regOob = false;
         part.topNotePitchOob = false;
      }
      return part;
   }

   public final boolean getStrikeElapseOob() {
      return this.strikeElapseOob;
   }

   public final void setStrikeElapseOob(final boolean strikeElapseOob) {
      this.strikeElapseOob = strikeElapseOob;
   }

   public final void setCardOob(final boolean v) {
      this.cardOob = v;
   }

   public final void setCcOob(final boolean v) {
      this.ccOob = v;
   }

   private boolean peekStrikeElapseOob() {
      return this.strikeElapseOob;
   }

   public final void setRegOob(final boolean v) {
      this.regOob = v;
   }

   private void setStrikeElapseOobPrivate(final boolean v) {
      this.strikeElapseOob = v;
   }

   public final void setTopNotePitchOob(final boolean v) {
      this.topNotePitchOob = v;
   }
}
