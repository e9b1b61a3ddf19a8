/*
 * Unchecked exception with a message; its only constructor is private.
 */
package unnamed;

public final class MidiException
        extends RuntimeException
  {

    private MidiException(String msg)
      {
        super(msg);
      }

  }
