/*
 * Turns a signed semitone count into an interval name such as m3 or P5, with a minus prefix for
 * negative counts and an octave suffix for counts beyond twelve.
 */
package unnamed;

public final class IntervalNames {
	private static int VALUE_0 = 0, VALUE_1 = 1, VALUE_2 = 2, VALUE_3 = 3,
			VALUE_4 = 4, VALUE_5 = 5, VALUE_6 = 6, VALUE_7 = 7, VALUE_8 = 8,
			VALUE_9 = 9, VALUE_10 = 10, VALUE_11 = 11, VALUE_12 = 12,
			VALUE_13 = 13, VALUE_14 = 14, VALUE_15 = 15, VALUE_16 = 16;
	
public static String intervalName( int interval1 ){
	String nam = "";
	int interval = interval1; 

	/* Negative values can be allowed. */
	if (interval < 0){
		nam = "- ";
	}

  String name = "";
  int octaves = 0; 

  /* Factor out negative part and separate octave part from inner */
  int intervalPositiveFlat = Math.abs(interval);
  // Strict greater-than keeps 12 as P8; 24 sheds one octave to give P8 + 1 octave, and -19 becomes
  // - P5 + 1 octave.
  while (intervalPositiveFlat > 12){
	  ++octaves;
	  intervalPositiveFlat -= 12;
  } 
  switch(intervalPositiveFlat){
  case 0 : name = "P1"; break;

  case 1 : name = "m2"; break;
  case 2 : name = "M2"; break;
  case 3 : name = "m3"; break;
  case 4 : name = "M3"; break;
  case 5 : name = "P4"; break;

  case 6 : name = "D5"; break;
  case 7 : name = "P5"; break;
  case 8 : name = "m6"; break;
  case 9 : name = "M6"; break;

  case 10 : name = "m7"; break;
  case 11 : name = "M7"; break;
  case 12 : name = "P8"; break;
  }
  
  nam += name;
  if (octaves == 1)
	  nam += " + 1 octave"; else
  if (octaves > 1)
	  nam += " + " + Integer.toString(octaves) + " octaves";
  return nam;
}

private static void printTable(){
	for (int i = -12; i < 30; i++){
	DebugUtil.log("" + i + " " + IntervalController.intervalName(i));
	}
}

/**
 * Adds 5 (12 - 7) modulo 12, so key 0 gives 5 and key 7 gives 0.
 */
public static int shiftByFifth( int key, int value){
	return (key + 12 - 7) % 12;
}
}
