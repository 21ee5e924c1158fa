/*
 * Lets the user choose an archive name, whether to keep the current results, and whether to
 * compress into a ZIP or archive as a plain directory. Running the dialog through doModal loads
 * the remembered checkbox states from PyroPrefs, shows the dialog, and stores them back only after
 * an accept. Once the dialog closes, callers read the choice through getName, getMethod,
 * getOptions and getRetainCurrentResults. The compression level comes from a preference, not from
 * the UI.
 */
package eltabex.gui.fds;

import static eltabex.Intl.__;

import java.awt.Window;

import eltabex.PyroPrefs;
import eltabex.domain.ResultsArchive;

import melvotra.gui.GridBagHelper;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiTextField;
import melvotra.util.TeciProps;

/**
 * Dialog for selecting an archive destination name. 
 */
public class ArchiveResultsDlg extends guiDialog {
    // preferences
    public static final TeciProps.Prop<Boolean> PREF_RETAIN = new TeciProps.Prop<Boolean>(
            "ArchiveResultsDlg.retainResults", true); //$NON-NLS-1$
    public static final TeciProps.Prop<Integer> PREF_METHOD = new TeciProps.Prop<Integer>(
            "ArchiveResultsDlg.method", 0); //$NON-NLS-1$
    public static final TeciProps.Prop<Integer> PREF_COMPRESSION = new TeciProps.Prop<Integer>(
            "ArchiveResultsDlg.compression", 10); //$NON-NLS-1$
    // GUI Widgets
    private final guiTextField d_nameFld;
    private final guiCheckBox d_retainOldCB;
    private final guiCheckBox d_compressCB;

    /**
     * Constructor.
     * 
     * @param aParent parent of the dialog.
     */
    public ArchiveResultsDlg(Window aParent) {
        super(aParent, __ ("Archive FDS Results"), 9); //$NON-NLS-1$
       
        
        d_nameFld = new guiTextField();
        d_nameFld.setColumns(30);
        
        // The initial checked state is replaced by the stored preference each time doModal runs
        // loadPrefs.
        d_retainOldCB = new guiCheckBox(__("Retain current results"), true); //$NON-NLS-1$
        
        d_compressCB = new guiCheckBox(__("Compress to a ZIP file"), true); //$NON-NLS-1$
        
        // layout
        GridBagHelper gbh= new GridBagHelper(getDialogPane());
        gbh.addRow(new Object[] {__("Archive name:"), d_nameFld, //$NON-NLS-1$
                1.0, 0});
        gbh.addRow(new Object[] {d_retainOldCB, 0});
        gbh.addRow(new Object[] {d_compressCB, 0});
        
        gbh.finalizeRows();
    }
    
    @Override
    public int doModal() {
        // load preferences
        loadPrefs();
        
        // Preferences are written only when the dialog returns 1, so cancelling leaves the stored
        // choices as they were.
        int rtn = super.doModal();
        
        if (rtn == 1)
            savePrefs();
        
        return rtn;
    }
    
    /**
     * load preferences into ui.
     */
    private void loadPrefs() {
        d_retainOldCB.setSelected(PyroPrefs.getBoolean(PREF_RETAIN));
        int meth = PyroPrefs.getInt(PREF_METHOD);
        // Any nonzero stored method counts as compressed, so a value written as 2 by savePrefs
        // reloads as a checked box.
        d_compressCB.setSelected(meth != 0);
    }
    
    /**
     * save preferences from ui.
     */
    private void savePrefs() {
        PyroPrefs.set(PREF_RETAIN, d_retainOldCB.isSelected());
        // The checkbox is stored as the integer 2 or 0 rather than as a boolean.
        PyroPrefs.set(PREF_METHOD, d_compressCB.isSelected() ? 2 : 0);
    }
    
    @Override
    public boolean validateData(boolean showMsg, boolean alterUI) {
        if (!super.validateData(showMsg, alterUI))
            return false;
        
        // A name made only of whitespace is rejected, but getName still returns the untrimmed
        // text.
        if (d_nameFld.getText().trim().isEmpty()) 
            return invalidateFld(
                    showMsg, 
                    alterUI,
                    d_nameFld, 
                    __("You must specify an archive name.")); //$NON-NLS-1$
        
        return true;
    }
    
    /**
     * @param name name of archive
     */
    @Override
    public void setName(String name) {
        // Overrides the inherited component name accessor, so the name lives in the text field
        // that the user edits.
        d_nameFld.setText(name);
    }
    
    /**
     * @return name of archive
     */
    @Override
    public String getName() {
        return d_nameFld.getText();
    }
    
    /**
     * @return method
     */
    public ResultsArchive.IMethod getMethod() {
        return d_compressCB.isSelected() ? ResultsArchive.COMPRESSED 
                                         : ResultsArchive.DIRECTORY; 
    }
    
    /**
     * @return Options implemented by curr selected method.
     */
    public Object getOptions() {
        // The stored preference is shifted down by one, so the default of 10 gives level 9. A
        // stored 0 gives -1, which is out of range and falls back to 9. So does any value of 11 or
        // more.
        int compLvl = PyroPrefs.getInt(PREF_COMPRESSION) - 1;
        if (compLvl < 0 || compLvl > 9) 
            compLvl = 9;
        
        // The directory method takes no options, so callers get null unless compression is
        // selected.
        return d_compressCB.isSelected() 
           ? new ResultsArchive.CompressedOptions(compLvl) 
           : null;
    }

    /**
     * @return Whether or not to retain curr results.
     */
    public boolean getRetainCurrentResults() {
        return d_retainOldCB.isSelected();
    }
    
}
