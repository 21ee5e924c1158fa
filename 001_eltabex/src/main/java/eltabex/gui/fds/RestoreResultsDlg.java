/*
 * Lets the user pick one archived results record from a sortable table, a destination directory,
 * and whether to keep the archive after restoring. A caller fills the table with load and may
 * preset the directory with setDefaultDestination. doModal restores and saves the retain-archive
 * preference around the modal run. Validation requires a directory and a selected row, and it asks
 * before restoring into a non-empty directory. After an accept, getSelectedRecord and
 * getDestinationDir give the choice.
 */
package eltabex.gui.fds;

import static eltabex.Intl.__;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import eltabex.PyroPrefs;
import eltabex.domain.ResultsArchive;

import melvotra.gui.GridBagHelper;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiTFWithButton;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableUtil;
import melvotra.util.TeciProps;

/**
 * Dialog for selecting an archive to restore the results from to a known location.
 */
public class RestoreResultsDlg extends guiDialog {
    public static final TeciProps.Prop<Boolean> PREF_RETAIN = new TeciProps.Prop<Boolean>(
            "RestoreResultsDlg.retainArchive", true); //$NON-NLS-1$
    // GUI Widgets
    private final guiCheckBox d_retainArchiveCB;
    private final guiTable d_recordTbl;
    private final guiTFWithButton d_dstChooser;
    private final guiFileChooser d_dstDirChooser;

    /**
     * Constructor.
     * 
     * @param aParent parent of the dialog.
     */
    public RestoreResultsDlg(Window aParent) {
        super(aParent, __ ("Restore Archived Results"), 9); //$NON-NLS-1$
       
        
        // Both columns hold RecordVal wrappers around the same record, so sorting on either column
        // uses RecordVal.compareTo for that column's field.
        d_recordTbl = guiTableUtil.fixedColumnTable(
                new String[] {__("FDS Results"), __("Date Created") },
                new Class<?>[] {RecordVal.class, RecordVal.class}, 
                0, 
                0, 
                6);
        d_recordTbl.setRowSelectionAllowed(true);
        d_recordTbl.setColumnSelectionAllowed(false);
        d_recordTbl.setColumnEditable(0, false);
        d_recordTbl.setColumnEditable(1, false);
        d_recordTbl.setPreferredScrollableViewportSize(new Dimension(300,200));
        // With single selection there is at most one selected row, and getSelectedRecord reads
        // exactly that row.
        d_recordTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        d_recordTbl.setSortColumn(1);
        d_recordTbl.setSortOrder(2);
        
        JScrollPane recordPane = new JScrollPane(d_recordTbl);        
        
        d_retainArchiveCB = new guiCheckBox(__("Retain selected archive."), true); //$NON-NLS-1$
        
        d_dstChooser = new guiTFWithButton();
        d_dstDirChooser = new guiFileChooser();
        d_dstDirChooser.setAcceptAllFileFilterUsed(false);
        d_dstDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        guiTFWithButton.BrowseFileCmd browseCmd = 
            new guiTFWithButton.BrowseFileCmd(d_dstChooser.getTextField(), d_dstDirChooser);
        d_dstChooser.setButtonCommand(browseCmd);
        
        // layout
        GridBagHelper gbh= new GridBagHelper(getDialogPane());
        gbh.addRow(new Object[] {__("Destination directory:"), d_dstChooser, //$NON-NLS-1$
                1.0, 0});
        gbh.addRow(new Object[] {d_retainArchiveCB, 0});
        gbh.addFilledRow(new TitleSeparator(__("Available Archives (choose one)"))); //$NON-NLS-1$
        gbh.addIdentRow(
            new Object[] {recordPane, 
                new double[] {1d, 1d}, 
                new int[] {0
                          ,0 }} );
        
        gbh.finalizeRows();
        setResizable(true);
    }
    
    @Override
    public int doModal() {
        // load preferences
        loadPrefs();
        
        int rtn = super.doModal();
        
        // Only an accepted dialog, returned as 1, updates the stored retain choice.
        if (rtn == 1)
            savePrefs();
        
        return rtn;
    }
    
    /**
     * load preferences into ui.
     */
    private void loadPrefs() {
        // The constructor's checked default is overwritten here from the stored preference before
        // every display.
        d_retainArchiveCB.setSelected(PyroPrefs.getBoolean(PREF_RETAIN));
    }
    
    /**
     * save preferences from ui.
     */
    private void savePrefs() {
        PyroPrefs.set(PREF_RETAIN, d_retainArchiveCB.isSelected());
    }
    
    
    @Override
    public boolean validateData(boolean showMsg, boolean alterUI) {
        if (!super.validateData(showMsg, alterUI))
            return false;
        
        // The path is trimmed here, which matches getDestinationDir, so whitespace alone is not a
        // valid destination.
        if (d_dstChooser.getTextField().getText().trim().isEmpty()) {
            String warning = __("You must specify a destination directory for the restored results."); //$NON-NLS-1$
            return invalidateFld(showMsg, alterUI, d_dstChooser.getTextField(), warning); 
        }
        
        // This check has no single field to highlight, so it only shows a message when showMsg is
        // set.
        if (d_recordTbl.getSelectedRow() == -1) {
            if (showMsg) showInvalidEntryMessage(this, __("Select an archive from the table to restore.")); //$NON-NLS-1$
            return false;
        }
        
        // get permission to delete files in an existing, non-empty destination dir.
        File dstDir = getDestinationDir();
        // A path that does not exist or is a file skips the confirmation, and only an existing
        // directory with entries needs permission.
        if (dstDir.isDirectory() 
                && dstDir.listFiles().length > 0) {
            
            // A silent validation passes without asking, so the delete confirmation appears only
            // when messages are allowed.
            if (!showMsg) return true;
            
            int resp = JOptionPane.showConfirmDialog(this, 
                    __("All existing files in the destination directory will be deleted.\nWould you like to continue?"), //$NON-NLS-1$
                    __("Delete Existing Files?"), //$NON-NLS-1$
                    JOptionPane.YES_NO_OPTION);
            
            // Any answer other than Yes, including closing the confirmation, keeps the dialog
            // open.
            if (resp != JOptionPane.YES_OPTION) return false;
        }
        return true;
    }
    
    public void setDefaultDestination(File defaultDir) {
        d_dstChooser.getTextField().setText(defaultDir.getAbsolutePath());
    }
    
    public File getDestinationDir() { 
        // Trimmed in the same way as the emptiness check in validateData.
        return new File(d_dstChooser.getTextField().getText().trim());
    }
    
    
    /**
     * @param recordsWithFriendlyNames records to display.
     */
    public void load(List<ResultsArchive.Record> recordsWithFriendlyNames) {
        // setup table
        guiDefaultTableModel model = (guiDefaultTableModel)d_recordTbl.getModel();
        
        // Resizing the model to the list size replaces any rows left from an earlier load.
        model.setRowCount(recordsWithFriendlyNames.size());
        for (int i = 0; i < recordsWithFriendlyNames.size(); i++) {
            ResultsArchive.Record rec = recordsWithFriendlyNames.get(i);

            // Each row has two wrappers around the same record, one showing the name and one
            // showing the creation date.
            model.setValueAt(new RecordVal(rec, RecordVal.Type.NAME), i, 0);
            model.setValueAt(new RecordVal(rec, RecordVal.Type.DATE), i, 1);
        }
        d_recordTbl.autoSizeColumns(true);
        // The first row is preselected so a non-empty list passes the selection check without user
        // action. An empty list leaves nothing selected, and validation then fails.
        if (recordsWithFriendlyNames.size() > 0) {
            d_recordTbl.setRowSelectionInterval(0, 0);
            d_recordTbl.setColumnSelectionInterval(0, 1);
        }
    }

    /**
     * @return Whether or not to retain the selected archive.
     */
    public boolean getRetainArchive() {
        return d_retainArchiveCB.isSelected();
    }
    
    /**
     * @return selected record.
     */
    public ResultsArchive.Record getSelectedRecord() {
        // Requires a selected row, which validateData ensures. With no selection the row index is
        // -1.
        RecordVal recVal = 
            (RecordVal)d_recordTbl.getValueAt(d_recordTbl.getSelectedRow(), 0);
        
        return recVal.record;
    }
    
    /**
     * Wraps a record for one table column, and field picks both what toString shows and how
     * compareTo orders it.
     */
    private static class RecordVal implements Comparable<RecordVal> {
        public enum Type {DATE, NAME};
        public final Type field;
        public final ResultsArchive.Record record;
        
        public RecordVal(ResultsArchive.Record record, Type field) {
            this.field = field;
            this.record = record;
        }
        
        @Override
        public int compareTo(RecordVal o) {
            // Orders by this wrapper's own field only, which assumes both wrappers come from the
            // same column.
            switch (field) {
            case NAME: return record.name.compareToIgnoreCase(o.record.name);
            // Takes the sign of the difference, so 5000 against 2000 gives 3000 and returns 1, and
            // equal times return 0.
            case DATE: return Long.signum(record.dateCreated - o.record.dateCreated);
            default: return 0;
            }
        }
        
        /**
         * @return Friendly display of record's field data.
         */
        @Override
        public String toString() {
            switch(field) {
            case NAME: return record.name;
            case DATE:
                // The long timestamp is shown as a short date and time in the default locale.
                Date date = new Date(record.dateCreated);
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
            }
            
            return super.toString();
        }
    }
}
