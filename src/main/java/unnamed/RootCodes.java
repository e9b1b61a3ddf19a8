/*
 * Binds notes to root codes numbered 0 to 15 and rules which code may follow which. Each row of
 * connections lists candidate pitch-class indexes, all within 0 to 11, for one code. assignTones
 * walks every code in three passes with different pitch-class masks, and a code keeps the first
 * note it receives. allowsTransition, isValid and toLabel give the rules and names for a single
 * code.
 */
package unnamed;

import java.util.Arrays;

public class RootCodes {
  /**
   * Code 99, which toLabel shows as "U" and isValid rejects.
   */
  private static int unknownValue=99;
  private static int current = 0;
  
  private static final int one = 1;
  private static final int two = 2;
  private static final int three = 3;
  private static final int four = 4;
  private static final int five = 5;
  private static final int six = 6;
  private static final int seven = 7;
  private static final int eight = 8;
  private static final int nine = 9;
  private static final int ten = 10;
  private static final int eleven = 11;
  private static final int twelve = 12;
  private static final int thirteen = 13;
  private static final int fourteen = 14;
  private static final int fifteen = 15;

  /**
   * Defining the connections between RCCs
   */
  public static final int[][] connections = {
      {0,1},
      {7,6,8,9},
      {4,3,5,2},
      {10,9,11},
      {9},
      {4},
      {3},
      {5},
      {2,1},      
      {11},
      {6},
      {1},
      {7},
      {10},
      {8},       
      {2}      
  };
  /**
   * Twelve-entry mask, all true, used as the final pass of assignTones so any still-free note may
   * be taken.
   */
  public static boolean[] enabled = new boolean[12];
  static {
    Arrays.fill(enabled, true);
  }
  
  // from rcc 1 only rcc 1 or codes above 2 may follow; otherwise the code may not go down
  public static boolean allowsTransition(int from, int to) {
    // Example: from 0 to 1 passes by from <= to, from 1 to 2 is refused, and from 4 to 3 is
    // refused because codes may not fall.
    switch (from) {
    case one:
      return to == from || to > 2;
    default:
      return from <= to;
    }
  }
  
  public static IntValueOption[] createAll() {
    // One option per valid code, values 0 to 15, the range isValid accepts.
    IntValueOption[] result = new IntValueOption[16];
    for (int i=0; i<16; i++) {
      result[i] = new IntValueOption(i);
    }
    return result;
  }

  static boolean isSmall(int rcc) {
    // Codes 0 to 2, the range allowsTransition bars after code 1, apart from 1 itself.
    return rcc <= 2;
  }
  
  public static String toLabel(int rcc) {
    String result = "";
    switch (rcc) {
      case 99:
        result = "U";
        break;
      case 0:
        result = "1";
        break;
      case 1:
        result = "5";
        break;
      case 2:
        result = "3";
        break;
      case 3:
        result = "7";
        break;
      case 4:
        result = "13";
        break;
      case 5:
        result = "3+";
        break;
      case 6:
        result = "-10";
        break;
      case 7:
        result = "4";
        break;
      case 8:
        result = "9";
        break;
      case 9:
        result = "M7";
        break;
      case 10:
        result = "-5";
        break;
      case 11:
        result = "-9";
        break;
      case 12:
        result = "5+";
        break;
      case 13:
        result = "m7";
        break;
      case 14:
        result = "-6";
        break;
      case 15:
        result = "2+";
        break;
      default:
        // With assertions disabled an unknown code yields an empty string.
        assert false : "RCC to string, bad value: "+rcc;
    }
    return result;
  }
  
  public static boolean isValid(int rcc) {
    return rcc >= 0 && rcc < 16;
  }
  
  // Assigns available notes to root codes, using the pitch classes of both sets and then the enabled ones
  public static void assignTones(BooleanPitchClassSet before, BooleanPitchClassSet after,
      CsNote[] availables, CsNote[] assignables) {
    boolean[] existingTones;
    // Pass order sets priority: pitch classes in before are tried first, then those in after, then
    // any enabled one; a code filled in an earlier pass is skipped later.
    existingTones = before.getPitchClasses();
    for (int i=0; i<16; i++) {
      RootCodes.assignNotes(i, RootCodes.connections, existingTones, availables,
          assignables);
    }
    existingTones = after.getPitchClasses();
    for (int i=0; i<16; i++) {
      RootCodes.assignNotes(i, RootCodes.connections, existingTones, availables,
          assignables);
    }
    existingTones = RootCodes.enabled;
    for (int i=0; i<16; i++) {
      RootCodes.assignNotes(i, RootCodes.connections, existingTones, availables,
          assignables);
    }
  }
  
  /**
   * Tries the code's targets in list order and binds a note only if its pitch class is set, it
   * reports isRccDefault and the code has no note yet, so a code takes at most one note, the first
   * match; e.g. code 1 tries 7, 6, 8, then 9.
   */
  private static void assignNotes(int root, int[][] connections, boolean[] pitchClasses,
      CsNote[] availables, CsNote[] assignables) {
    for (int i=0; i<connections[root].length; i++) {
      int target = connections[root][i];
      if (pitchClasses[target] && availables[target].isRccDefault() &&
          assignables[root]==null) {
        // Writes the code back into the note, so the note and the assignables entry point at each
        // other.
        availables[target].rccValue = root;
        assignables[root] = availables[target];
      }
    }
  }

  private static void debugPrint() {
    System.out.println("-4%2;-1");
  }

}
