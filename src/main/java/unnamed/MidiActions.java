/*
 * Wraps a session controller and offers a private helper that runs a newly created record or play
 * action when the controller holds a session.
 */
package unnamed;

public class MidiActions 
 
{

  private SessionController session;
  
  private static final long serialVersionUID = -1457406825478120464L;

  public String title;
  public String message;
  public String detail;

  private MidiActions(SessionController session) {
      this.session = session;
  }

  private boolean isSessionPlaying() {
      return session.getSequencer().isPlaying();
  }


  /**
   * With no session it only prints a notice; otherwise record picks RecordAction, else PlayAction,
   * each created fresh and executed once.
   */
  private void runPlayOrRecord(boolean record) {
      if (session.getSession() == null) {
	System.out.println("no session");
      } else {
          if (record) {
              (new RecordAction()).execute();
          } else {
              (new PlayAction()).execute();
          }
      }
  }

  public MidiActions() {
  }

  private MidiActions(String title, String message, String detail) {
  }

}
