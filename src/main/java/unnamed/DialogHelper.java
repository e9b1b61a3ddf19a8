/*
 * Wraps a JOptionPane with plain-message type, OK/Cancel option type and caller-supplied option
 * buttons, and shows it in a dialog over a parent component. show() must run before refresh(),
 * because only show() creates the dialog that refresh() packs and redisplays. A private static
 * routine builds a JNDI environment for an LDAP provider, opens two contexts from it, lists and
 * looks up names, prints one context and swallows naming errors.
 */
package unnamed;

import java.awt.Component;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DialogHelper {
	
	private JDialog dialog;
	public JOptionPane pane;
	public Component parent;
	private String title;

	public DialogHelper(Component parent, Object message, String title,
			Object[] options) {
		pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options);
		this.parent = parent;
		this.title = title;
	}

	public final Object show() {
		dialog = pane.createDialog(parent, title);
		dialog.pack();
		dialog.setVisible(true);
		// createDialog returns a modal dialog, so setVisible blocks until the dialog closes, and
		// getValue then reads the user's choice.
		return pane.getValue();
	}

	public final void refresh() {
		// dialog is only set in show(), so calling this first throws NullPointerException.
		dialog.pack();
		dialog.setVisible(true);
		dialog.repaint();
	}
	public final Component getParent() {
		return parent;
	}

	public final void revalidate() {
		pane.invalidate();
	}
	
	public DialogHelper(){
	}
	

	private static void probeLdap() {
		try {
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
			env.put( Context.PROVIDER_URL, "ldap://directory.example:389" );
			env.put( Context.SECURITY_PRINCIPAL, "user@directory.example" );
			env.put( Context.SECURITY_CREDENTIALS, "PASSWORD_PLACEHOLDER" );
			
			final InitialContext context = new InitialContext(env);
			final InitialDirContext ctx = new InitialDirContext(env);

			ctx.list("cn");
			context.lookup("java:comp/env");
			System.out.println("InitialContext: " + context);
			
		}catch (NamingException ne) {
			
			
		}
		
	}

}
