/*
 * Swing form for registering a client application, laid out as four labeled rows on a
 * GridBagLayout: application name (read-only), class name, jar file and home directory. The jar
 * and home rows each have a Browse button. The no-argument constructor builds the rows, and the
 * second constructor runs it and then fills the fields from an ApplicationEntry. Both Browse
 * buttons share actionPerformed, which opens a chooser in the working directory and writes the
 * chosen path back after toCurrentRelative. The getters read the field text on every call, so they
 * reflect any edits the user has made.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ClientAppForm extends JPanel implements ActionListener {
  JTextField classNameField;
  private JTextField jarFileField;
  private JButton browseJarButton;
  private JTextField appNameField;
  private JTextField homeDirField;
  private JButton browseHomeButton;

  public ClientAppForm() {
    System.out.println(getClass().getName()+" init top");
    setLayout(new GridBagLayout());
    {
      // Each row gets a fresh constraints object with gridy set to its row index. gridx then
      // advances across the label, the field and, on rows that have one, the Browse button in
      // column 2.
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridy = 0;
      gbc.gridx = 0;
      gbc.weighty = 50;
      gbc.weightx = 50;
      add(new JLabel("Application name: "), gbc);
      gbc.gridx++;
      appNameField = new JTextField();
      // Users cannot type here; only the entry constructor fills this field.
      appNameField.setEditable(false);
      appNameField.setColumns(40);
      add(appNameField, gbc);
    }
    {
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridy = 1;
      gbc.gridx = 0;
      gbc.weighty = 50;
      gbc.weightx = 50;
      add(new JLabel("MVOClientApplication class name: "), gbc);
      gbc.gridx++;
      classNameField = new JTextField();
      classNameField.setColumns(40);
      add(classNameField, gbc);
    }
    {
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridy = 2;
      gbc.gridx = 0;
      gbc.weighty = 50;
      gbc.weightx = 50;
      add(new JLabel("Jar-file: "), gbc);
      gbc.gridx++;
      jarFileField = new JTextField();
      jarFileField.setColumns(40);
      add(jarFileField, gbc);
      gbc.gridx++;
      browseJarButton = new JButton("Browse");
      add(browseJarButton, gbc);
      // The panel itself is the listener, and actionPerformed tells the two Browse buttons apart
      // by event source.
      browseJarButton.addActionListener(this);
    }
    {
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridy = 3;
      gbc.gridx = 0;
      gbc.weighty = 50;
      gbc.weightx = 50;
      add(new JLabel("Application home directory: "), gbc);
      gbc.gridx++;
      homeDirField = new JTextField();
      homeDirField.setColumns(40);
      add(homeDirField, gbc);
      gbc.gridx++;
      browseHomeButton = new JButton("Browse");
      add(browseHomeButton, gbc);
      browseHomeButton.addActionListener(this);
    }

    applyDefaults();
  }

  private void applyDefaults() {

    final TextFieldClipboardHandler tfCbHandler =
        new TextFieldClipboardHandler(classNameField);
  }

  /**
   * this() runs first so every field exists before setText is called. The entry's jarFile and
   * homeDirectory must be non-null because getPath is called on them.
   */
  public ClientAppForm(ApplicationEntry entry, Workbench session) {
    this();
    appNameField.setText(entry.getApplicationName());
    classNameField.setText(entry.className);
    jarFileField.setText(entry.jarFile.getPath());
    homeDirField.setText(entry.homeDirectory.getPath());
  }

  /**
   * The starting directory is computed again on each click. A cancelled dialog leaves the field
   * unchanged, and events from any other source do nothing.
   */
  public final void actionPerformed(final ActionEvent e) {
    final File dir = defaultDirectory();
    if (e.getSource() == browseJarButton) {
      final SafeFileChooser fc = createJarChooser(dir);
      final int retval = fc.showOpenDialog(null);
      if (retval == JFileChooser.APPROVE_OPTION) {
        // The path is passed through toCurrentRelative before it is shown, and getJarFile later
        // builds a File back from this text.
        final File file = SafeFileChooser.toCurrentRelative(fc.getSelectedFile());
        jarFileField.setText(file.getPath());
      }
    } else if (e.getSource() == browseHomeButton) {
      final SafeFileChooser fc = createHomeChooser(dir);
      final int retval = fc.showOpenDialog(null);
      if (retval == JFileChooser.APPROVE_OPTION) {
        final File file = SafeFileChooser.toCurrentRelative(fc.getSelectedFile());
        homeDirField.setText(file.getPath());
      }
    }
  }

  /**
   * Allowing only directories means the home chooser cannot return a plain file.
   */
  private static SafeFileChooser createHomeChooser(final File dir) {
    final SafeFileChooser fc = new SafeFileChooser(dir);
    fc.setDialogType(JFileChooser.OPEN_DIALOG);
    fc.setApproveButtonText("Choose application home directory");
    fc.setApproveButtonToolTipText("Choose application home directory");
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.updateUI();
    fc.setDialogTitle("Choose application home directory");
    return fc;
  }

  private static SafeFileChooser createJarChooser(final File dir) {
    final SafeFileChooser fc = new SafeFileChooser(dir);
    fc.setDialogType(JFileChooser.OPEN_DIALOG);
    fc.setApproveButtonText("Choose client jar-file");
    fc.setApproveButtonToolTipText("Register jar file");
    fc.updateUI();
    {
      // Both lower- and upper-case jar extensions are added. setAcceptAllFileFilterUsed is not
      // called, so the chooser's accept-all filter stays available as well.
      final ExtensionFileFilter classChooserFilter = new ExtensionFileFilter();
      classChooserFilter.addExtension("jar");
      classChooserFilter.addExtension("JAR");
      classChooserFilter.setDescription("Jar files");
      fc.setFileFilter(classChooserFilter);
    }
    fc.setDialogTitle("Choose a jar file");
    return fc;
  }

  private static File defaultDirectory() {
    // A relative name resolves against the working directory, so its parent is the working
    // directory itself. The file does not need to exist.
    return new File("foo").getAbsoluteFile().getParentFile();
  }

  public final File getJarFile() {
    return new File(jarFileField.getText());
  }

  // the panel is named after the client application class
  public final String getName(){
  	return classNameField.getText();
  }

  public final String getClassName() {
    return classNameField.getText();
  }

  public final File getHomeDirectory() {
    return new File(homeDirField.getText());
  }
}
