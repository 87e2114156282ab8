/*
 * Embeds a file chooser without approve or cancel buttons under a centred title, for picking a
 * configuration file. Saving renames the property node to the selected file's name, not its path,
 * and tells the master model that the node changed. The constructor builds the layout only when
 * the object is exactly this class, which leaves building to subclasses once their own fields are
 * ready.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import java.io.File;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class ConfigFileChooserPanel extends PropertyPanel {
    
    protected JFileChooser fileChooser = new JFileChooser();
    protected JLabel title = new JLabel("Select File");
    
    public ConfigFileChooserPanel() { this(( String ) null, ( String ) null); }
    public ConfigFileChooserPanel(final String fileName) { this(( String) null, fileName); }
    public ConfigFileChooserPanel(final String pathName, final String fileName) {
        File aFile = null;
        if (null != fileName) {
            // With a null pathName this is just fileName resolved against the working directory.
            aFile = new File(pathName, fileName);
        }
        else {
            aFile = new File(System.getProperty("user.dir"));
        }
        
        if (null != aFile) {
            // If the file is not a directory, the chooser opens in the file's parent directory.
            fileChooser.setCurrentDirectory(aFile);
            if (null != fileName) { fileChooser.setSelectedFile(aFile); }
        }
        fileChooser.setControlButtonsAreShown(false);
        
        // When a subclass is constructed, its field initialisers have not run yet at this point,
        // so it must call buildPanel itself.
        if (ConfigFileChooserPanel.class == this.getClass()) {
            buildPanel();
        }
    }
    
    public  String toString() { return null; }
    
    protected void addPropertyComponents() {
        title.setHorizontalAlignment(SwingConstants.LEFT);
        Box aBox = Box.createHorizontalBox();
        add(Box.createVerticalStrut(8));
        aBox.add(Box.createHorizontalGlue());
        aBox.add(title);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(8));
        aBox = Box.createHorizontalBox();
        aBox.add(fileChooser);
        add(aBox);
        add(Box.createVerticalStrut(8));
    }
    
    public void updateContainer() {
        if (null == propertyNode) {
            return;
        }
        
        // Nothing is read from the node. Loading only clears the modified flag.
        setModified(false);
    }
    
    public void saveProperties() {
        File aFile = getSelectedFile();
        if (null != propertyNode && null != aFile) {
            // Only the last name part is stored. For example, /data/run/a.cfg sets the node's name
            // to "a.cfg".
            propertyNode.setName(aFile.getName());
            
            if (null != masterModel) {
                masterModel.nodeChanged(propertyNode);
            }
        }
        
        super.saveProperties();
    }
    
    /**
     * Calling getSelectedFile afterwards can replace this file if the chooser's name field holds
     * typed text.
     */
    public void setSelectedFile(final File value) { fileChooser.setSelectedFile(value); }
    public File getSelectedFile() {
        // A name typed into the chooser's field becomes its selected file only on approve, and
        // this chooser shows no approve button: a typed name is taken here (relative to the
        // current directory).
        if (fileChooser.getUI() instanceof BasicFileChooserUI) {
            String typed = ((BasicFileChooserUI) fileChooser.getUI()).getFileName();
            if (null != typed && typed.trim().length() > 0) {
                File typedFile = new File(typed.trim());
                if (!typedFile.isAbsolute()) {
                    typedFile = new File(fileChooser.getCurrentDirectory(), typed.trim());
                }
                // Reading the file also updates the chooser's own selection, so this getter has a
                // side effect.
                fileChooser.setSelectedFile(typedFile);
            }
        }
        return fileChooser.getSelectedFile();
    }
    
    /**
     * Each call adds another choosable filter, and earlier filters are kept.
     */
    public void setFileFilter(final FileFilter value) { fileChooser.addChoosableFileFilter(value); }
    
    public String getTitleText() { return title.getText(); }
    public void setTitleText(final String value) { title.setText(value); }
}
