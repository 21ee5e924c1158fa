package melvotra.gui.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import melvotra.gui.ContextMenuListener;

/**
 * This class implements a row header for guiTable.
 */
public class guiRowHeader
    extends JTable
{
    private guiTable d_mainTable;
    private TableColumn d_column;
    private TableColumnModel d_columnModel;
    private Dimension d_size;

    private final RowHeaderSelectionListener d_rowHeaderSelList;
    private final MainTableSelectionListener d_mainTableSelList;

    public guiRowHeader(guiTable mainTable)
    {
        setModel (new guiRowHeaderModel());
        // The one column is fixed: a structure change passed on from the main table must not
        // rebuild it (getColumnModel hands out the same column for every index).
        setAutoCreateColumnsFromModel (false);
        d_mainTable = mainTable;
        d_size = new Dimension (getColumn().getPreferredWidth(),
                                getRowHeight());
        // The model was installed before d_mainTable was set, so row counts read as zero until
        // now; detaching also stops this table reacting to its own model's events through that
        // listener.
        getModel().removeTableModelListener (this);
        setDefaultRenderer (Object.class, 
                            getTableHeader().getDefaultRenderer());
        // This renderer replaces the one set just above, so only this one is used; it borrows the
        // table header's renderer so row labels look like column headers.
        setDefaultRenderer (Object.class, new TableCellRenderer()
            {
                public Component getTableCellRendererComponent (JTable table,
                                                                Object value,
                                                                boolean isSelected,
                                                                boolean hasFocus,
                                                                int row,
                                                                int column)
                {
                    JComponent ret = (JComponent)getTableHeader().getDefaultRenderer()
                                               .getTableCellRendererComponent 
                                                         (table, value, 
                                                          isSelected, hasFocus, 
                                                          row, column);
                    // A 3-pixel left inset keeps the number off the cell edge; the renderer is
                    // shared, so the border is reset on every call.
                    ret.setBorder (new EmptyBorder (0, 3, 0, 0));
                    ret.setEnabled (isEnabled());
                    return ret;
                }
            });

        addFocusListener (new FocusAdapter()
            {
                // Stop any edit still active in the main table
                // when this header gains the focus.

                public void focusGained (FocusEvent fe)
                {
                    TableCellEditor editor = d_mainTable.getCellEditor();
                    if (editor != null)
                    {
                        editor.stopCellEditing();
                    }
                }
            });

        // Right-clicking the header pops up the main table's context menu
        addMouseListener (new ContextMenuListener (mainTable));

        d_rowHeaderSelList = new RowHeaderSelectionListener();
        d_mainTableSelList = new MainTableSelectionListener();

        // Both tables listen to each other's row and column selection; each listener detaches the
        // other before changing selection so the two updates do not feed back into one another.
        getSelectionModel().addListSelectionListener (d_rowHeaderSelList);
        getColumnModel().getSelectionModel().addListSelectionListener (d_rowHeaderSelList);
        d_mainTable.getSelectionModel().addListSelectionListener(d_mainTableSelList);
        d_mainTable.getColumnModel().getSelectionModel().addListSelectionListener(d_mainTableSelList);
    }

    public void tableChanged (TableModelEvent tme)
    {
        super.tableChanged(tme);
    }


    /**
     * The row header is never focusable because keyboard events
     * (such as paste) should be directed at the main table, not the
     * row header.
     */
    public boolean isFocusable()
    {
        // Since the header never takes focus, the focus listener above only runs if focusability
        // is changed elsewhere.
        return false;
    }

    /**
     * This method lazily creates the single column, which sizes
     * itself to fit the row numbers.
     */
    private TableColumn getColumn()
    {
        if (d_column == null)
        {
            d_column = new guiRowHeaderColumn();
        }
        return d_column;
    }

    /**
     * Returns a column model whose every column is the
     * row header column.
     */
    public TableColumnModel getColumnModel()
    {
        if (d_columnModel == null)
        {
            d_columnModel = new DefaultTableColumnModel()
                {
                    // Any index maps to the single shared column, so the model never needs columns
                    // added to it.
                    public TableColumn getColumn(int index)
                    { return guiRowHeader.this.getColumn(); }
                };
        }
        return d_columnModel;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        // The same Dimension object is resized and returned on every call rather than allocated
        // anew.
        d_size.setSize (getColumn().getWidth(), getRowHeight());
        return d_size;
    }

    protected boolean processKeyBinding(KeyStroke stroke, KeyEvent event,
                                        int condition, boolean pressed)
    {
        // The Delete key is matched here directly and the command
        // is sent along to the main table.

        if (event.getKeyCode() == KeyEvent.VK_DELETE
            && pressed
            && ! stroke.isOnKeyRelease())
        {
            System.out.println ("Delete.");
            d_mainTable.removeSelectedRows();
            d_mainTable.requestFocus();
            // Consuming the event and returning true keeps the Delete key from reaching other
            // bindings.
            event.consume();
            return true;
        }
        // Delegate all others to the parent
        return super.processKeyBinding(stroke, event, condition, pressed);
    }

    class guiRowHeaderColumn
        extends TableColumn
    {
        private TableCellRenderer d_cellRenderer;
        private Component d_componentRenderer;

        public guiRowHeaderColumn()
        {
            // I'm assuming button labels will follow the look and feel
            // of the table headers (e.g., centered text)
            d_componentRenderer = new JButton();
            d_cellRenderer = new TableCellRenderer()
                {
                    public Component getTableCellRendererComponent
                        (JTable table, Object value, boolean isSelected,
                         boolean hasFocus, int row, int column)
                    {
                        ((JButton)d_componentRenderer).add (new JLabel (Integer.toString (row)));
                        return d_componentRenderer;
                    }
                };
        }

        public int getWidth()
        {
            // Fit the largest row number, not counting the add row
            int width = 10;
            if (getGraphics() != null)
            {
                int rowCount = getRowCount();
                // The add row shows "*" instead of a number, so it is left out of the count; with
                // 6 rows plus an add row, "5" is measured and the width is its string width plus 8
                // pixels.
                if (d_mainTable.canAddRow() && rowCount > 0)
                {
                    rowCount --;
                }
                width = getGraphics().getFontMetrics()
                                     .stringWidth (Integer.toString (rowCount))
                        + 8;
            }
            return width;
        }
    }

    class guiRowHeaderModel
        extends AbstractTableModel
    {
        public int getRowCount()
        {
            // The model is created in the constructor before d_mainTable is set, so a null table
            // must report no rows.
            if (d_mainTable == null)
            { return 0; }
            return d_mainTable.getRowCount();
        }
        public int getColumnCount()
        {
            return 1;
        }
        public Object getValueAt (int row, int column)
        {
            // Row labels are 1-based, so view row 0 shows 1; the add row shows "*".
            if (d_mainTable.isAddRow (row))
            {
                return new String ("*");
            }
            else
            { return new Integer (row + 1); }
        }
    }

    private class MainTableSelectionListener
        implements ListSelectionListener
    {
        public void valueChanged (ListSelectionEvent lse)
        {
            // Remove listeners to prevent a lockup caused by
            // a feedback loop
            getSelectionModel().removeListSelectionListener (d_rowHeaderSelList);
            getColumnModel().getSelectionModel().removeListSelectionListener (d_rowHeaderSelList);
            // A selection made in the main table clears the header's selection, so the two never
            // show different rows.
            clearSelection();
            getSelectionModel().addListSelectionListener (d_rowHeaderSelList);
            getColumnModel().getSelectionModel().addListSelectionListener (d_rowHeaderSelList);
        }
    }

    private class RowHeaderSelectionListener
        implements ListSelectionListener
    {
        public void valueChanged (ListSelectionEvent lse)
        {
            // See similar comment in the MainTableSelectionListener.
            d_mainTable.getSelectionModel().removeListSelectionListener (d_mainTableSelList);
            d_mainTable.getColumnModel().getSelectionModel().removeListSelectionListener(d_mainTableSelList);
            // Header rows are copied one by one into the main table, and every column is then
            // selected so whole rows are highlighted.
            d_mainTable.clearSelection();

            // Populate the selected rows
            for (int row : getSelectedRows())
            {
                d_mainTable.addRowSelectionInterval (row, row);
            }

            // Select all columns in the main table
            d_mainTable.setColumnSelectionInterval (0, d_mainTable.getColumnCount() - 1);
            d_mainTable.getSelectionModel().addListSelectionListener (d_mainTableSelList);
            d_mainTable.getColumnModel().getSelectionModel().addListSelectionListener (d_mainTableSelList);
        }
    }
}
