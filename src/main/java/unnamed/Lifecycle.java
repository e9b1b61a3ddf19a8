/*
 * Declares a two-method contract, start and stop, with no order enforced here.
 */
package unnamed;

interface Lifecycle{
    
    void start();
    void stop();
    
}
