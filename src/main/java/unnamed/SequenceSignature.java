/*
 * Describes a melody of pitches, rotated to start at offset, by how many consecutive pitch
 * intervals match each entry of a shared reference pattern, taken last to first.
 * setReferencePattern must run before any construction. Signatures compare entry by entry, and
 * bestOffset picks the offset of the greatest one.
 */
package unnamed;

public class SequenceSignature implements Comparable {
	private static int[] referencePattern = null; // signature is relative to reference array
	private int offset = 0; // location in original melody
	private int[] signature = null; // relative weights value for referencePattern array

	public SequenceSignature(int[] rna, int offset) throws PitchSetException{
		if (rna.length < 2)
			throw new PitchSetException("Title", "Cannot build sequenceSignature from size: " + rna.length); 
		// pos carries over between entries, so the runs follow one another along the melody. For
		// example, {0,2,4,5} at offset 0 has intervals 2,2,1,7; against reference {1,2} the
		// signature is {2,1}.
		this.signature = new int[referencePattern.length];
		this.offset = offset;
		int pos = 0;
		int sum;
		for (int i = 0; i < this.referencePattern.length; i++){
			sum = 0;
			int itCount = 0;
			// count the consecutive intervals equal to the reference entry
			while (sum < rna.length && (rna[(pos + offset + 1) % rna.length] - rna[(pos + offset) % rna.length] + 12) % 12
					== this.referencePattern[referencePattern.length-1 - i]){
				pos++;
				sum++;				
				assert itCount++ < 200 : "rna.length: " + rna.length + ", a: " + offset;
			}
			signature[i] = sum;
		}
	}


	public static void setReferencePattern(int[] referencePattern2) {
		SequenceSignature.referencePattern = referencePattern2;
	}

	private int compareSignatures(SequenceSignature t) {
		int[] r = t.getSignature();
		int s[] = this.getSignature();
		int d = 0;
		assert (r.length == s.length) : "SeqSignature: compareTo: error: not same array length"; //$NON-NLS-1$
		for (int i = 0; i < r.length; i++) {
			// The first differing entry decides, returning its difference.
			if ((d = s[i] - r[i]) != 0) return d;
		}
		return 0;
	}
	
	public boolean equals(Object o){
		if (!(o instanceof SequenceSignature))
			return false;
		if (this.compareSignatures((SequenceSignature)o) == 0)
			return true;
		return false;
	}

	private int[] getSignature() {
		return signature;
	}


	public static int bestOffset(SequenceSignature[] so) {
		// The array must be non-empty. Only a strictly greater signature replaces ms, so among
		// equal signatures the earliest wins.
		SequenceSignature ms = so[0];
		for (int i = 0; i < so.length; i++)
			if (ms.compareSignatures(so[i]) < 0)
				ms = so[i];
		return ms.offset;
	}


	private int getOffset() {
		return offset;
	}


	@Override
	public int compareTo(Object o) {
		return this.compareSignatures((SequenceSignature)o);
	}


}
