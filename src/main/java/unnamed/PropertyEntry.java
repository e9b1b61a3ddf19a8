/*
 * Holds one property line with the comment lines read above it; toString prints those comments one
 * per line, then key::value.
 */
package unnamed;

final class PropertyEntry
{
    String key;
    String value;
    String[] comments;
    boolean dirty;
    private PropertyStore owner;

    PropertyEntry(PropertyStore owner, String key, String value, String[]
        comments)
    {
        this.key = key;
        this.value = value;
        this.comments = comments;
    }

    final String[] getComments()
    {
        return comments;
    }

    final String getKey()
    {
        return key;
    }

    final String getValue()
    {
        return value;
    }

    @Override
    public final String toString()
    {
        String result = "";


        if (comments != null)
        {
            for (int i = 0; i < comments.length; ++i)
            {
                result += comments[i] + "\n";
            }
        }

        // A null key marks a comment-only block, so only its comments print; a null value prints
        // as "null".
        if (key != null)
        {
            result += key + "::" + value;
        }

        return result;
    }

    final void setKey(String key)
    {
        this.key = key;
    }

    final void setValue(String value)
    {
        this.value = value;
    }
}
