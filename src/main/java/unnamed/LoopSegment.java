package unnamed;

/*
 * A segment of a looping timeline, given by its start tick and duration.
 */
public class LoopSegment {
	long duration;
	long start;
	/**
	 * linkNext sets both directions at once.
	 */
	LoopSegment next, prev;
	Loop loop;

	public LoopSegment(final long duration, final Loop loop) {
		this.duration = duration;
		this.loop = loop;
	}

	public final void setStart(final long start) {
		this.start = start;
	}

	/*
	 * duration accessor
	 */
	public final long getDuration() {
		return this.duration;
	}

	public final void linkNext(final LoopSegment other) {
		this.next = other;
		other.prev = this;
	}

	private void setPrev(final LoopSegment prev) {
		this.prev = prev;
	}

	private void setNext(final LoopSegment next) {
		this.next = next;
	}

	public final long getEnd() {
		// Wraps past the loop end: length 100, start 90 and duration 20 give end 10. A loop length
		// of 0 throws ArithmeticException.
		final long end = (this.start + this.duration) % loop.getLength();
		return end;
	}

	@Override
	public String toString() {
		return "Segment [start=" + this.start + ", end=" + getEnd() + "]";
	}

	public final LoopSegment getNext() {
		return next;
	}

	/**
	 * @return the start
	 */
	public final long getStart() {
		return start;
	}

	//Integrity check
	public final boolean isConsistent(final long trailDuration) {
		assert (this.prev.getEnd() % trailDuration == this.start) && 
				(this.getEnd() % trailDuration == this.next.start) :
			"prev: " + this.prev
			+ ", this: " + this.toString()
			+ ", next: " + this.next 
			+ ", trailDuration: "+ trailDuration;
		return true;
	}

	/**
	 * @return the prev
	 */
	final LoopSegment getPrev() {
		return prev;
	}

	/*
	 * Whether the tick lies within this segment, which may wrap around the end of the loop.
	 */
	public final boolean containsTick(long tick) {
		boolean b;
		// No wrap: the range is half-open, [start, start + duration).
		if (start + duration < loop.getLength()) {
			if (start <= tick && tick < start + duration) {
				b = true;
			} else {
				b = false;
			}
		} else {
			if (start > tick) {
				// The wrapped part covers ticks below duration - (length - start). Length 100,
				// start 90 and duration 20 cover 90-99 and 0-9.
				if (tick >= duration - (loop.getLength() - start)) {
					b = false;
				} else {
					b = true;
				}
			} else {
				b = true;
			}
		}
		return b;
	}

	public final void setLoop(final Loop loop) {
		this.loop = loop;
	}
}
