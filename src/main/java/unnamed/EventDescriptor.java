/*
 * Refreshable holder with a name and an empty refresh; describe formats a three-element array as
 * "first, ch: second, ctrl: third" and returns null for null or other lengths.
 */
package unnamed;

public class EventDescriptor implements Refreshable{
    private String name;
  
    EventDescriptor(){
    }
    private static String describe(String[] a){
	if(a != null && a.length == 3){
	    assert(a.length == 3):
		"a.length: " + a.length;
	    return a[0] + ", ch: " + a[1] + ", ctrl: " + a[2]; 
	}
	else
	    return null;
    }
    public final void refresh(){
    }
    private static final long serialVersionUID = -2390877099971041370L;
}
