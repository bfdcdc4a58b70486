package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * File chooser that checks that the selection exists when opening and puts an icon on its dialog.
 */
public class FileChooser extends JFileChooser {

    private File _defaultDirectory;

    private ImageIcon _icon;

    /**
     * Creates a new file chooser
     *
     * @param fileSelectionMode required, specifies the mode for the filechooser
     * @param titleMessage      required, specifies the title of the window
     * @param icon              optional, icon to put on the screen
     */
    public FileChooser(int fileSelectionMode, String titleMessage, ImageIcon icon) {
        //the fall back file to open if nothing is located.
        _defaultDirectory = new File(new JFileChooser().getFileSystemView().getDefaultDirectory().toString());
        _icon = icon;
        this.setAcceptAllFileFilterUsed(false);
        this.setFileSelectionMode(fileSelectionMode);
        this.setDialogTitle(titleMessage);
        // reset branches on the selection mode, so the mode has to be set before this call.
        reset();
    }

    @Override
    @SuppressWarnings("MethodWithMultipleReturnPoints")
    public void approveSelection() {
        // Only open dialogs require the selection to exist; a save dialog may name a new file.
        if (getDialogType() == JFileChooser.OPEN_DIALOG) {
            final File f = getSelectedFile();
            if (f.exists()) {
                super.approveSelection();
            }
            else {
                String str = "";
                switch (getFileSelectionMode()) {
                    case JFileChooser.FILES_ONLY:
                        str = "File";
                        break;
                    case JFileChooser.DIRECTORIES_ONLY:
                        str = "Directory";
                        break;
                    case JFileChooser.FILES_AND_DIRECTORIES:
                        str = "File or Directory";
                        break;
                    default:
                        break;
                }
                // approveSelection is not passed on here, so the dialog stays open after the
                // message.
                UtilityFunctions.showMessageDialog(this, str + " does not exist.", GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else {
            super.approveSelection();
        }
    }

    // overriding this to add the icon
    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dlg = super.createDialog(parent);
        if (_icon != null)
            dlg.setIconImage(_icon.getImage());
        return dlg;
    }

    /**
     * Returns the default file.
     *
     * @return File object pointing to the default directory
     */
    public File getFallBackFile() {
        return _defaultDirectory;
    }

    /**
     * Sets the selected file, falling back to the default one when needed, and returns the selection.
     *
     * @param file        File to select
     * @param checkExists If true, the file must be a file that exists
     * @return File object pointing to the selected file
     */
    public File setAndGetSelectedFileOrDefault(File file, boolean checkExists) {
        // In files-only mode with checkExists, a missing path or a directory clears the selection
        // and shows the fallback directory instead. Other modes keep the path only if it is an
        // existing directory, otherwise the fallback.
        if (this.getFileSelectionMode() == JFileChooser.FILES_ONLY) {
            if (checkExists) {
                if (file.exists() && file.isFile()) {
                    setSelectedFile(file);
                }
                else {
                    setSelectedFile(new File(""));
                    setCurrentDirectory(getFallBackFile());
                }
            }
            else {
                setSelectedFile(file);
            }
        }
        else {
            setSelectedFile(file.exists() && file.isDirectory() ? file : getFallBackFile());
        }
        // This can be the empty File when the fallback was used in files-only mode.
        return this.getSelectedFile();
    }

    /**
     * Updates the fall back file.  This file will be used when requesting a file chooser
     * but the requester isn't fully initialized.
     *
     * @param f a file to point to.. A file will be accepted regardless if it exists or not.
     */
    public void setFallBackFile(File f) {
        _defaultDirectory = f;
    }

    /**
     * Returns this class to the default state.
     */
    public void reset() {
        // Files-only mode starts with no file chosen inside the fallback directory; the other
        // modes select the fallback itself.
        if (getFileSelectionMode() == JFileChooser.FILES_ONLY) {
            this.setSelectedFile(new File(""));
            try {
                this.setCurrentDirectory(getFallBackFile());
            }
            catch (Exception e) {
                //do nothing, its acceptable that directory doesn't exist.
            }
        }
        else {
            this.setSelectedFile(getFallBackFile());
        }
    }
}
