/*
 * Declares three private string fields and a private three-argument constructor.
 */
package unnamed;

public final class Tuple3
{
    private String first;
    private String second;
    private String third;

    private Tuple3(String first, String second, String third)
    {
    }
}
