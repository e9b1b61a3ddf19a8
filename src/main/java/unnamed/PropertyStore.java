/*
 * Reads, edits and writes a line-based key/value format where each line is key::value and blank or
 * '#' lines become comments of the next entry. Entries stay in a list in read order, so saving
 * writes comments and entries back in that order. Reads go through getValue, which unescapes
 * "::::" to "::", trims, and treats empty or bare "::" values as absent. setValue, renameKey and
 * removeEntry raise the modified flag, and saveFile clears it only after a write without errors.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertyStore
{
    /**
     * Separates key from value on a line, and also separates items within a value for containsItem
     * and splitKey.
     */
    private static String KEY_SEPARATOR = "::";
    /**
     * A doubled separator inside a stored value, read back as a single "::".
     */
    private static String ESCAPED_SEPARATOR = "::::";
    private static String AND_SEPARATOR = "&&";
    private static String COMMENT_MARKER = "##";
    private static String SPACE = " ";
    private static final String EMPTY = "";
    private static final char COMMENT_CHAR = '#';
    private static String SHORT_NAME_KEY = "SHORT_NAME";
    /**
     * PropertyEntry objects in file order; comment-only blocks have a null key.
     */
    private List entries;
    private boolean modified = false;
    private boolean verbose = false;

    public PropertyStore()
    {
        entries = new ArrayList();
        modified = false;
    }

    private PropertyStore(File propFile) throws IOException
    {
        this();
        loadFile(propFile);
    }

    /**
     * Reads with the platform default charset; parseLines closes the reader, and with it the
     * stream, when it reaches the end.
     */
    public PropertyStore(InputStream stream) throws IOException
    {
        this();

        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(reader);
        parseLines(bufferedReader);
    }

    /**
     * Returns the first entry with this key, or null; getValue keeps the last match instead, so
     * the two differ only when keys repeat, for example after renameKey.
     */
    private PropertyEntry findEntry(String key)
    {
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            PropertyEntry entry = (PropertyEntry) it.next();
            if (key.equals(entry.key))
            {
                return entry;
            }
        }

        return null;
    }

    private String getValue(String key)
    {
        assert key != null: "key: " + key;

        // The loop does not stop at a match, so the last entry with this key wins.
        String value = null;
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            PropertyEntry entry = (PropertyEntry) it.next();
            if (key.equals(entry.key))
            {
                value = entry.value;
            }
        }

        if (value != null)
        {
            // For example "a::::b" reads back as "a::b".
            value = value.replace(ESCAPED_SEPARATOR, KEY_SEPARATOR);
        }

        // && binds tighter than ||, so both a non-null empty value and a bare "::" become null;
        // anything else is trimmed.
        if (value != null && value.length() == 0 ||
            KEY_SEPARATOR.equals(value))
        {
            value = null;
        }
        else if (value != null)
        {
            value = value.trim();
        }

        return value;
    }

    /**
     * Stores the default only when the key reads as absent, then rereads so the result is
     * unescaped and trimmed like any other read. An empty or null default still yields null.
     */
    private String getOrAddValue(String key, String defaultValue)
    {
        String result = getValue(key);
        if (result == null)
        {
            setValue(key, defaultValue);
            result = getValue(key);
        }

        return result;
    }

    private boolean isModified()
    {
        return modified;
    }

    private boolean containsItem(String name, String valueToTest)
    {
        String value = getValue(name);
        if (value == null)
        {
            return false;
        }

        // Items are compared exactly after the value was trimmed and unescaped: "a::b" contains
        // "b", and a stored "a::::b" also splits into "a" and "b".
        String[] items = value.split(KEY_SEPARATOR);
        for (String item: items)
        {
            if (item.equals(valueToTest))
            {
                return true;
            }
        }

        return false;
    }

    private void dumpEntries(String title)
    {
        DebugUtil.log("MyProperty.list, top: " + title);
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            PropertyEntry entry = (PropertyEntry) it.next();
            DebugUtil.log(entry.toString());
        }

        DebugUtil.log("MyProperty.list, end\n");
    }

    public static String[] splitKey(String key)
    {
        if (key == null)
        {
            return null;
        }

        // String.split drops trailing empty pieces, so "a::b::" gives ["a", "b"].
        return key.split(KEY_SEPARATOR);
    }

    private void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    private void loadFile(File propFile) throws IOException
    {
        FileReader reader = new FileReader(propFile);
        BufferedReader bufferedReader = new BufferedReader(reader);
        parseLines(bufferedReader);
    }

    /**
     * Builds entries line by line; a run of blank or '#' lines becomes the comments of the line
     * that follows it.
     */
    private void parseLines(BufferedReader bufferedReader) throws IOException
    {
        String line;
        while ((line = bufferedReader.readLine()) != null)
        {
            String[] comments = null;
            // The inner loop reads ahead, so line now holds the first non-comment line, or null at
            // end of input; trailing comments then form an entry with a null key.
            if (line.length() == 0 || line.charAt(0) == COMMENT_CHAR)
            {
                List commentList = new ArrayList();
                while (line != null && (line.length() == 0 ||
                    line.charAt(0) == COMMENT_CHAR))
                {
                    commentList.add(line);
                    line = bufferedReader.readLine();
                }

                comments = (String[]) commentList.toArray(
                    new String[commentList.size()]);
            }

            String key = null;
            String value = null;
            if (line != null)
            {
                // With limit 2 only the first "::" splits: "a::b::c" gives key "a", value "b::c",
                // and "k::" gives value "".
                String[] parts = line.split(KEY_SEPARATOR, 2);
                // With no "::" split returns the whole line, so such a line is dropped; any
                // comments before it are still kept.
                if (!line.equals(parts[0]))
                {
                    key = parts[0].trim();
                    if (parts.length > 1)
                    {
                        value = parts[1].trim();
                    }
                }
            }

            // A repeated key goes to putEntry's update path, which replaces the earlier value and
            // drops this line's comments.
            if (key != null || comments != null)
            {
                putEntry(key, value, comments);
            }
        }

        bufferedReader.close();
    }

    /**
     * Returns the raw earlier value from putEntry, or null when the key was new.
     */
    private String setValue(String key, String value)
    {
        if (verbose)
        {
            DebugUtil.log("MyProperties.setProperty (" + key + ", " +
                value + ")");
        }

        assert key != null: "Key " + key;

        String previousValue = getValue(key);
        // Marks the store modified only when the old and new value differ, counting null against
        // non-null as a change; the old value is compared in its read form (trimmed and
        // unescaped).
        if (previousValue != null && !previousValue.equals(value) ||
            value != null && !value.equals(previousValue))
        {
            modified = true;
        }

        if (key != null)
        {
            if (value != null)
            {
                // Both parts are trimmed before storing.
                return putEntry(key.trim(), value.trim(), null);
            }

            return putEntry(key.trim(), null, null);
        }

        return null;
    }

    /**
     * Updates the first entry with this key and returns its earlier raw value; otherwise appends a
     * new entry, including comment-only ones with a null key, and returns null.
     */
    private String putEntry(String key, String value, String[] comments)
    {
        if (key != null)
        {
            for (Iterator it = entries.iterator(); it.hasNext();)
            {
                PropertyEntry entry = (PropertyEntry) it.next();
                if (key.equals(entry.key))
                {
                    String oldValue = entry.value;
                    if (value != null)
                    {
                        value = value.replaceAll(ESCAPED_SEPARATOR,
                            KEY_SEPARATOR);
                        // Only values being updated get unescaping and one leading and one
                        // trailing "::" removed: "::a::b::" becomes "a::b"; newly appended values
                        // are stored as given.
                        if (value.length() >= 2)
                        {
                            if (value.substring(0, 2).equals(KEY_SEPARATOR))
                            {
                                value = value.replaceFirst(KEY_SEPARATOR, EMPTY);
                            }

                            // Length is checked again because removing the leading separator can
                            // shorten the value: "::" becomes "" here and is left as is.
                            if (value.length() >= 2 && value.substring(value.length() - 2,
                                value.length()).equals(KEY_SEPARATOR))
                            {
                                value = value.substring(0, value.length() - 2);
                            }
                        }
                    }

                    // Comments of the existing entry are kept; the comments argument is not used
                    // on this path.
                    entry.value = value;
                    return oldValue;
                }
            }
        }

        entries.add(new PropertyEntry(this, key, value, comments));
        return null;
    }

    /**
     * Renames only the first matching entry; a missing key goes to DebugUtil.stopWithMessage.
     */
    private void renameKey(String oldKey, String newKey)
    {
        PropertyEntry entry = findEntry(oldKey);
        if (entry != null)
        {
            modified = true;
            entry.key = newKey;
        }
        else
        {
            DebugUtil.stopWithMessage("No such key: " + oldKey);
        }
    }

    private void renameKeyPrefix(String oldKey, String newKey)
    {
        int startParsing = oldKey.length();
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            PropertyEntry entry = (PropertyEntry) it.next();
            String key = entry.key;
            if (key != null && key.startsWith(oldKey))
            {
                modified = true;
                // Swaps the matched prefix for the new one: old "A_", new "B_" turns "A_X" into
                // "B_X"; startParsing is the old prefix length.
                String newKeys = newKey + key.substring(startParsing,
                    key.length());
                entry.key = newKeys;
            }
        }
    }

    private void removeEntry(String key, boolean missingFatal)
    {
        PropertyEntry entry = findEntry(key);
        if (entry != null)
        {
            entries.remove(entry);
            modified = true;
        }
        else
        {
            // missingFatal chooses whether a missing key is reported or ignored.
            if (missingFatal)
            {
                DebugUtil.stopWithMessage("no such entry: " + key);
            }
        }
    }

    /**
     * Removes every entry whose key starts with the given prefix, along with that entry's
     * comments; this method does not touch the modified flag.
     */
    private void removeKeyPrefix(String key)
    {
        List removeList = new ArrayList();
        for (Iterator it = this.entries.iterator(); it.hasNext();)
        {
            PropertyEntry entry = (PropertyEntry) it.next();
            if (entry.key != null && entry.key.startsWith(key))
            {
                removeList.add(entry);
            }
        }

        // Removal runs in a second pass because removing from the list while its own iterator
        // walks it would fail.
        for (Iterator it = removeList.iterator(); it.hasNext();)
        {
            PropertyEntry entry = (PropertyEntry) it.next();
            entries.remove(entry);
        }
    }

    private void saveFile(File propFile) throws IOException
    {
        // The timestamp is stored before writing so it is part of the saved output.
        setValue("LAST_SAVED", DebugUtil.getTimestamp());

        FileWriter writer = new FileWriter(propFile);
        BufferedWriter bufferedWriter = new BufferedWriter(writer);
        PrintWriter printWriter = new PrintWriter(bufferedWriter);
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            PropertyEntry entry = (PropertyEntry) it.next();
            String[] comments = entry.comments;
            if (comments != null)
            {
                String[] commentLines = comments;
                int count = comments.length;
                for (int i = 0; i < count; ++i)
                {
                    String comment = commentLines[i];
                    printWriter.println(comment);
                }
            }

            String key = entry.key;
            String value = entry.value;

            String keyEntry = "";
            if (key != null)
            {
                keyEntry += key + KEY_SEPARATOR;
            }

            if (value != null)
            {
                keyEntry += value;
            }

            // A null key and null value, a comment-only block, writes nothing beyond its comments;
            // values are written without re-escaping.
            if (!keyEntry.equals(""))
            {
                printWriter.println(keyEntry);
            }
        }

        printWriter.flush();
        // PrintWriter does not throw on write errors, so checkError is read after flush to detect
        // them.
        boolean failed = printWriter.checkError();
        printWriter.close();
        if (failed)
        {
            throw new IOException("Could not write " + propFile);
        }

        // Only reached when the write succeeded, so a failed save leaves the store marked
        // modified.
        modified = false;
    }

    /**
     * Loads testProps.mu, sets two keys and writes the file back.
     */
    private static void runTest()
    {
        String prefix = "012345";
        DebugUtil.log(prefix.substring(0, 4));
        DebugUtil.log(prefix.substring(4, 6));

        PropertyStore properties = new PropertyStore();
        String fileName = "testProps.mu";
        File file = null;
        try
        {
            file = new File(fileName);

            properties.loadFile(file);
        }
        catch (Exception e)
        {
            // Reports a load failure only when assertions are enabled; otherwise the test
            // continues with an empty store.
            assert false: "no file: " + fileName;
        }

        properties.setValue("JUDITH", "kvinna");
        properties.setValue("JONAS", "man");

        try
        {
            properties.saveFile(file);
        }
        catch (IOException e)
        {
            DebugUtil.log("Could not save");
        }

    }
}
