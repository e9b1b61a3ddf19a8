/*
 * Item list panel holding a single EulaPanel built from the given jar file and entry name.
 */
package unnamed;

import java.util.jar.JarFile;

public final class JarFileTab extends ItemListPanel{
    private static final long serialVersionUID = 9013440962836450845L;

    public JarFileTab(MainFrame mf, JarFile file, String entryName){
	add(new EulaPanel(file, entryName, false));
    }
}
