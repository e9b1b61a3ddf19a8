/*
 * Holds one note on an OptionLeg key: start records the key, held flag and amplitude and sets
 * remaining to duration times amplitude; trigger adds the amplitude, scaled, to the key; isActive
 * needs a key and a positive remaining.
 */
package unnamed;

public class Note {
public final void trigger(final double scale) {
        assert key != null : "no key:" + key;
        key.addAmount(held, amplitude * scale);
}

public final void reset() {
        amplitude=0;
        remaining=0;
}

public final void start(final OptionLeg key, final boolean held, final double duration, final double amplitude) {
        this.key = key;
        this.held = held;
        this.amplitude = amplitude;
        // Example: duration 2.0 with amplitude 0.5 gives remaining 1.0, and amplitude 0 makes the
        // note inactive at once.
        remaining = duration * amplitude;
}

public final boolean isActive() {
        if (key==null || !(remaining > 0.0)) {
                return false;
        }
        return true;
}
private boolean held = false;
private double releaseTime;
private double amplitude = 0.0;
private double remaining = 0.0;
public OptionLeg key = null;
public final boolean isAfter(final unnamed.Note other) {
        // True if this note has more remaining than the other one.
        if (remaining - other.remaining > 0.0f) return true;
        return false;
}
}
