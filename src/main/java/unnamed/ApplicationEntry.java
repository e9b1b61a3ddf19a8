/*
 * Describes one client application by its jar path, the name of a class in that jar and an
 * optional home directory, and reads it from or writes it to an XML element. Both public
 * constructors validate the entry by loading the class from the jar through loadApplication, which
 * builds a fresh class loader and a fresh instance on each call. launch keeps the loaded
 * FloatingWindow in application, which showApplication, reset and getApplicationName then use.
 * Equality compares class names only, while ordering compares application names, so two unequal
 * entries can still compare as zero.
 */
package unnamed;

import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ApplicationEntry 
implements Comparable
{
    /**
     * Element name for the jar path, shared by the XML constructor and writeXml.
     */
    private static String jarPathTag="path-to-jar";
    private static final String classNameTag = "client-class-name";
    private static final String homeDirectoryTag = "home-directory";
    
    public File jarFile;
    public String className;
    public File homeDirectory;
    FloatingWindow application;
    
    /**
     * Element name of a whole entry; ApplicationManager.load looks up the same literal text.
     */
    private static String appTag = "mvo-client-application";

    /**
     * The jar-path and class-name children are read without a null check, whereas a missing
     * home-directory child leaves homeDirectory null.
     */
    public ApplicationEntry(Node appNode)
    throws PitchSetException
    {
        Node pathNode, differentNode, homeNode;
        String s, pathString;
        
        
        pathNode = XmlUtil.getChild(appNode, jarPathTag);
        s = pathNode.getTextContent();
        jarFile = new File(s);
        differentNode = XmlUtil.getChild(appNode, classNameTag);
        className = differentNode.getTextContent();
        
        // The jar is loaded and the class instantiated before the home directory is read, so a jar
        // that cannot be loaded stops construction with a PitchSetException.
        validate();
        
        homeNode = XmlUtil.getChild(appNode, homeDirectoryTag);
        if (homeNode != null) {
            pathString = homeNode.getTextContent();
            homeDirectory = new File(pathString);
        } 

    }


    /**
     * Returns getApplicationName, so before launch each call loads the jar and creates a new
     * instance, and the result is null when loading fails.
     */
    public final String toString()
    { return getApplicationName(); }


    /**
     * Only the class name counts: two entries with the same class but different jars or home
     * directories are equal. ApplicationManager.addApplication and findApplication depend on this
     * through contains and indexOf.
     */
    public final boolean equals( Object obj)
    {   
        ApplicationEntry entry = null;
        boolean result = false;
        
        if (obj instanceof ApplicationEntry) {
            entry = (ApplicationEntry) obj;
            result = className.equals(entry.className);
        }
        return result;
    }


    /**
     * Rejects a null or empty class name and a null jar, then loads the class; the returned
     * instance is discarded, so the check only proves that the class can be instantiated.
     */
    private void validate()
    throws PitchSetException
    {
        if (className == null || className.length() == 0) {
            throw new PitchSetException("Title", "No className");
        }
        if (jarFile == null) {
            throw new PitchSetException("Title", "No file");
        }
        loadApplication();
    }


    /**
     * dir may be null; writeXml then writes no home-directory element.
     */
    public ApplicationEntry( File jarFile1, String classNameString, File dir)
    throws PitchSetException
    {
        super();
        jarFile = jarFile1;
        className = classNameString;
        homeDirectory = dir;
        validate();
    }


    /**
     * Builds new File objects from the pattern's paths instead of sharing the pattern's File
     * references.
     */
    private ApplicationEntry( ApplicationEntry pattern)
    {
        className = pattern.className;
        homeDirectory = new File(pattern.homeDirectory.getPath());
        jarFile = new File(pattern.jarFile.getPath());
    }

    /**
     * Appends one entry element holding its children under parentNode; the home-directory child
     * is written only when homeDirectory is set.
     */
    public final void writeXml(  
            Document doc,  
            Element parentNode)
    {
        Element me, jarElement, nameElement, dirElement;
        
        System.out.println("ApplicationEntry, addDOMContent, top");
        me = doc.createElement(appTag);
        parentNode.appendChild(me);
        
        jarElement = doc.createElement(jarPathTag);
        me.appendChild(jarElement);
        // File.toString gives the same path text as getPath, so the XML constructor reads back an
        // equal File.
        jarElement.setTextContent(jarFile.toString());
        
        
        nameElement = doc.createElement(classNameTag);
        me.appendChild(nameElement);
        nameElement.setTextContent(className);
        
        if (homeDirectory != null) {
            dirElement = doc.createElement(homeDirectoryTag);
            me.appendChild(dirElement);
            dirElement.setTextContent(homeDirectory.getPath());
        }

    }


    public final String getClassName()
    { return className; }


    /**
     * Each call creates a new URLClassLoader over this jar alone and a new instance through the
     * no-argument constructor, so no instance is shared between calls. Failures come back wrapped
     * in a PitchSetException.
     */
    FloatingWindow loadApplication()
    throws PitchSetException
    {
        URL[] urls;
        URLClassLoader cl;
        Class appClass;
        Object appObject;
        
        try {
            urls = new URL[1];
            urls[0] = jarFile.toURI().toURL();
            cl = new URLClassLoader(urls);
            appClass = cl.loadClass(className);
            // Needs an accessible no-argument constructor; any exception thrown here is wrapped by
            // the catch below.
            appObject = appClass.newInstance();
            // The class must implement FloatingWindow; any other type raises a PitchSetException
            // naming the class.
            if (appObject instanceof FloatingWindow) {
                return (FloatingWindow) appObject;
            }
            else {
                throw new PitchSetException("Title", appClass.getName() + "\ndoes not implement interface MVOClientApplication");
            }
        }
        catch (Exception ex) {
            throw new PitchSetException(ex);
        }
    }


    /**
     * Uses the launched instance when there is one; otherwise it loads a throwaway instance just
     * to read its name, and returns null when loading fails. Sorting therefore loads each
     * unlaunched jar once per comparison.
     */
    public final String getApplicationName()
    {
        if (application != null) {
            return application.getName();
        }
        try {
            return loadApplication().getName();
        }
        catch (PitchSetException ex) {
            return null;
        }
    }


    private void setClassName( String classNameString)
    { className = classNameString; }


    public final File getJarFile()
    { return jarFile; }


    private void setJarFile( File jarFile1)
    { jarFile = jarFile1; }


    private void setHomeDirectory( File homeDirectoryFile)
    { homeDirectory = homeDirectoryFile; }


    public final File getHomeDirectory()
    { return homeDirectory; }


    /**
     * Loads a new instance each time and replaces any earlier reference. open is passed false for
     * visibility whatever the caller wants, and the window is docked afterwards only when dock is
     * true.
     */
    public final void launch(
            Workbench workbench,
            Point location,
            boolean dock)
    throws PitchSetException
    {
        application = loadApplication();
        application.open(workbench, location, false);
        if (dock) {
            application.setDocked(true);
        }
    }


    /**
     * Does nothing until launch has stored an instance.
     */
    public final void showApplication()
    {
        if (application != null) {
            application.show();
        }
    }


    private void relocate( Point location)
    {
        if (application != null) {
            application.setLocation(location);
        }
    }


    /**
     * Follows the same rules as compareTo: a null name sorts before a non-null one, two null names
     * compare as 0, and a null rhs gives 1. For example, a name "Arp" against a null name gives 1.
     */
    private int compareByName( ApplicationEntry rhs)
    {
        String s2;
        String s1;
        int i = 0;
        
        if (rhs != null) {
            s1 = getApplicationName();
            s2 = rhs.getApplicationName();
            if (s1 == null) {
                if (s2 != null) {
                    i = -1;
                }
            } else {
                if (s2 == null) {
                    i = 1;
                } else {
                    i = s1.compareTo(s2);
                }
            }
        } else {
            i = 1;
        }
        return i;
    }


    /**
     * Closes the application but keeps the reference, so showApplication and relocate still
     * reach it.
     */
    public final void reset()
    {
        if (application != null) {
            application.close();
        } else {
            System.out.println("Returning from reset: no app");
        }
    }


    public final void setPaused( boolean state)
    {
        if (application != null) {
            if (!application.isDocked()) {
                application.setDocked(false);
            } 
        }
    }


    /**
     * A non-null argument that is not an ApplicationEntry throws ClassCastException. For example,
     * "Bass" against "Arp" gives the positive result of String.compareTo, so Arp sorts first.
     */
    public final int compareTo( Object rhs1)
    {
        int result = 0;
        
        String s2;
        String s1;
        ApplicationEntry rhs = (ApplicationEntry) rhs1;
        if (rhs != null) {
            s1 = getApplicationName();
            s2 = rhs.getApplicationName();
            if (s1 == null) {
                if (s2 != null) {
                    result = -1;
                }
            } else {
                if (s2 == null) {
                    result = 1;
                } else {
                    result = s1.compareTo(s2);
                }
            }
        } else {
            result = 1;
        }
        return result;
    }
}
