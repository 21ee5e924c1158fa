/*
 * Tests guiTable's sorting, selection, clipboard paste, row insert, remove and move commands, and
 * its row header, against a six-row, two-column table of Integers that setUp builds fresh for each
 * test. Each test drives the table through its public methods or the Command objects it hands out,
 * then reads cells back with getValueAt to check the result. Paste tests first put tab-separated
 * text on the system clipboard through putOnClipboard, so they share that clipboard with the rest
 * of the desktop. setUp shows the table in a frame and tearDown disposes of it.
 */
package melvotra.gui.table;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import junit.framework.TestCase;

import melvotra.gui.Command;

/**
 * Tests the guiTable class.
 * This test can be run in a graphical application
 * by invocation of <code>java junit.swingui.TestRunner
 * melvotra.gui.table.guiTableTest</code>
 * or textually by <code>java junit.textui.TestRunner
 * melvotra.gui.table.guiTableTest</code>.
 *
 */
public class guiTableTest
    extends TestCase
{
    /**
     * Rebuilt in every setUp, so one test's edits never reach the next.
     */
    private guiTable d_table;
    /**
     * Passed to every clipboard write; its callback does nothing when another program takes the
     * clipboard.
     */
    private ClipboardOwner d_owner;
    private ClipboardTableModel d_cbModel;
    /**
     * The same model object the table wraps, kept so tests can change its column class after the
     * table exists.
     */
    private TableModel d_resizeModel;

    // Tab-separated data to put on the clipboard for pasting.
    private String d_littleData;
    /**
     * Three fields per line, one more than the table's two columns, so pasting must add a column.
     */
    private String d_wideData;
    /**
     * Three lines, so a paste at row 4 runs one row past the six-row table.
     */
    private String d_tallData;
    /**
     * Lines of different lengths, with empty fields between tabs; the longest line has seven
     * fields and there are eight lines.
     */
    private String d_bigData;
    /**
     * Numbers kept as text with ragged line lengths; the widest line has five fields.
     */
    private String d_intData;

    /**
     * Kept only so tearDown can dispose of the window that setUp opened.
     */
    private JFrame d_frame;

    public guiTableTest(String name) 
    {
        super(name);
        // The clipboard owner is made once per test instance, not in setUp.
        d_owner = new TestOwner();
    }

    public void setUp()
    {
        // Put some test data in the main table
        d_resizeModel = new guiDefaultTableModel (6, 2);
        ((guiDefaultTableModel)d_resizeModel).setColumnClass (Integer.class);
        // Sort order 0 is what the tests treat as unsorted: testSort expects the cells in the
        // order they were set.
        d_table = new guiTable (d_resizeModel, 15);
        d_table.setSortOrder (0);

        // Column 0 reads 2,3,4,5,1,8 by row, so a sort on it moves most rows; column 1 runs 10
        // down to 5 so each row can be told apart by either value.
        d_table.setValueAt (new Integer (2), 0, 0);
        d_table.setValueAt (new Integer (3), 1, 0);
        d_table.setValueAt (new Integer (4), 2, 0);
        d_table.setValueAt (new Integer (5), 3, 0);
        d_table.setValueAt (new Integer (1), 4, 0);
        d_table.setValueAt (new Integer (8), 5, 0);

        d_table.setValueAt (new Integer (10), 0, 1);
        d_table.setValueAt (new Integer ( 9), 1, 1);
        d_table.setValueAt (new Integer ( 8), 2, 1);
        d_table.setValueAt (new Integer ( 7), 3, 1);
        d_table.setValueAt (new Integer ( 6), 4, 1);
        d_table.setValueAt (new Integer ( 5), 5, 1);

        String t = "\t";
        String n = "\n";
        d_littleData 
            = "Hi" + t + "There" + n
            + "Line" + t + "Two" + n;
        d_wideData
            = "This" + t + "data" + t + "is" + n
            + "three" + t + "columns" + t + "wide." + n;
        d_tallData
            = "There" + t + "are" + n
            + "three" + t + "lines" + n
            + "of" + t + "data." + n;
        d_bigData
            = "Here" + t + "is" + t + "a" + t + "dataset" + t + "that" + t
                + "is" + t + "large" + n
            + "and" + t + "irregular." + t + "" + t + "There's" + n
            + "an" + n
            + "empty" + n
            + "cell" + t + "" + t + "<-empty" + n
            + "before" + n
            + "this" + t + "sentence." + t + "Make" + t + "sure" + t + "it's" + n
                + "empty." + n;
        d_intData
            = "16" + t + "-4" + t + "7" + n
            + "3" + n
            + "2" + t + "22" + t + "222" + n
            + "50" + n
            + "-67" + n
            + "15" + t + "11" + t + "-1" + t + "248" + t + "9" + n
            + "43" + t + "29" + t + "10" + n
            + "430" + t + "290" + t + "100" + n;

        // Show the test data in a window
        JFrame frame = new JFrame();
        d_frame = frame;
        frame.getContentPane().add (new JScrollPane (d_table));
        frame.setSize (300, 200);
        // The table is shown in a real window, so these tests need a display.
        frame.setVisible (true);
    }

    public void tearDown()
    {
        // Runs after each test, even a failed one, so windows do not pile up.
        d_frame.dispose();
    }

    public void testSort()
    {
        // Unsorted: the cells are in insertion order.
        assertEquals (2, ((Integer)d_table.getValueAt (0, 0)).intValue());
        assertEquals (8, ((Integer)d_table.getValueAt (5, 0)).intValue());
        assertEquals (10, ((Integer)d_table.getValueAt (0, 1)).intValue());
        assertEquals (5, ((Integer)d_table.getValueAt (5, 1)).intValue());
        // Order 1 sorts ascending on column 0: 1,2,3,4,5,8, so the row holding 1 (with 6) comes
        // first and the row holding 8 (with 5) comes last.
        d_table.setSortOrder (1);
        assertEquals (1, ((Integer)d_table.getValueAt (0, 0)).intValue());
        assertEquals (8, ((Integer)d_table.getValueAt (5, 0)).intValue());
        assertEquals (6, ((Integer)d_table.getValueAt (0, 1)).intValue());
        assertEquals (5, ((Integer)d_table.getValueAt (5, 1)).intValue());
        // Order 2 is descending: the row 8/5 comes first and the row 1/6 comes last.
        d_table.setSortOrder (2);
        assertEquals (8, ((Integer)d_table.getValueAt (0, 0)).intValue());
        assertEquals (1, ((Integer)d_table.getValueAt (5, 0)).intValue());
        assertEquals (5, ((Integer)d_table.getValueAt (0, 1)).intValue());
        assertEquals (6, ((Integer)d_table.getValueAt (5, 1)).intValue());
        d_table.setSortOrder (1);
        // Ascending on column 1: 5,6,...,10, so the row 8/5 leads and the row 2/10 ends.
        d_table.setSortColumn (1);
        assertEquals (8, ((Integer)d_table.getValueAt (0, 0)).intValue());
        assertEquals (2, ((Integer)d_table.getValueAt (5, 0)).intValue());
        assertEquals (5, ((Integer)d_table.getValueAt (0, 1)).intValue());
        assertEquals (10, ((Integer)d_table.getValueAt (5, 1)).intValue());
    }

    /**
     * This unit test ensures that when the table is sorted, _the
     * selection does not change_.
     */
    public void testSelectedRow()
    {
        // Nothing selected to begin with
        assertEquals (-1, d_table.getSelectedRow());
        assertEquals (0, d_table.getSelectedRows().length);


        // Select something and sort and make sure the selected items
        // stay selected

        assertEquals (2, d_table.convertRowIndexToModel (2));
        // Unsorted, view row 2 and model row 2 are the same row, the one holding 4.
        d_table.setRowSelectionInterval (2, 2);

        assertEquals (2, d_table.getSelectedRow());
        int[] selRows = d_table.getSelectedRows();
        assertEquals (1, selRows.length);
        assertEquals (2, selRows[0]);

        d_table.setSortColumn (0);
        // Ascending on column 0 puts the 4 at view row 3, so the view index changes while the
        // model index must stay 2.
        d_table.setSortOrder (1);

        int selViewRow = d_table.getSelectedRow();
        assertEquals (2, d_table.convertRowIndexToModel (selViewRow));
        selRows = d_table.getSelectedRows();
        assertEquals (1, selRows.length);
        assertEquals (2, d_table.convertRowIndexToModel (selRows[0]));
    }

    /**
     * Bodies are empty, so these two always pass.
     */
    public void testCut() {}
    public void testCopy() {}

    public void testPasteLittle()
    {
        // Put something on the clipboard for pasting
        putOnClipboard (d_littleData);

        // Select a row and paste the little data set
        d_table.setRowSelectionInterval (2, 2);
        // The two-by-two clipboard block is written from the selected row down, overwriting view
        // rows 2 and 3 from column 0.
        d_table.paste();

        // Rows just above and below the pasted block keep their Integers.
        assertEquals(3, ((Integer)d_table.getValueAt(1,0)).intValue());
        assertEquals(9, ((Integer)d_table.getValueAt(1,1)).intValue());
        assertEquals("Hi", d_table.getValueAt(2,0));
        assertEquals("There", d_table.getValueAt(2,1));
        assertEquals("Line", d_table.getValueAt(3,0));
        assertEquals("Two", d_table.getValueAt(3,1));
        assertEquals(1, ((Integer)d_table.getValueAt(4,0)).intValue());
        // The assertions expect pasted cells to hold the clipboard Strings even though the column
        // class is Integer.
        assertEquals(6, ((Integer)d_table.getValueAt(4,1)).intValue());
    }

    public void testPasteWide()
    {
        // Put something on the clipboard for pasting
        putOnClipboard (d_wideData);

        // Select a row and paste the wide data set
        d_table.setRowSelectionInterval (2, 2);
        d_table.paste();

        // The third field on each line adds a third column.
        assertEquals(3, d_table.getColumnCount());
        assertEquals(3, ((Integer)d_table.getValueAt(1,0)).intValue());
        assertEquals(9, ((Integer)d_table.getValueAt(1,1)).intValue());
        assertEquals("This", d_table.getValueAt(2,0));
        assertEquals("data", d_table.getValueAt(2,1));
        assertEquals("is", d_table.getValueAt(2,2));
        assertEquals("three", d_table.getValueAt(3,0));
        assertEquals("columns", d_table.getValueAt(3,1));
        assertEquals("wide.", d_table.getValueAt(3,2));
        assertEquals(1, ((Integer)d_table.getValueAt(4,0)).intValue());
        assertEquals(6, ((Integer)d_table.getValueAt(4,1)).intValue());
        // The new column is empty in rows the paste did not reach.
        assertEquals(null, d_table.getValueAt(4,2));
    }

    public void testPasteTall()
    {
        // Put something on the clipboard for pasting
        putOnClipboard (d_tallData);

        // Select a row and paste the tall data set
        d_table.setRowSelectionInterval (4, 4);
        // Three lines from row 4 fill rows 4, 5 and 6; row 6 does not exist yet.
        d_table.paste();

        // The paste grows the model from six rows to seven, and the old row 5 is overwritten, not
        // shifted down.
        assertEquals(7, d_table.getModel().getRowCount());
        assertEquals(5, ((Integer)d_table.getValueAt(3,0)).intValue());
        assertEquals(7, ((Integer)d_table.getValueAt(3,1)).intValue());
        assertEquals("There", d_table.getValueAt(4,0));
        assertEquals("are", d_table.getValueAt(4,1));
        assertEquals("three", d_table.getValueAt(5,0));
        assertEquals("lines", d_table.getValueAt(5,1));
        assertEquals("of", d_table.getValueAt(6,0));
        assertEquals("data.", d_table.getValueAt(6,1));
    }

    public void testPasteBig()
    {
        // Put something on the clipboard for pasting
        putOnClipboard (d_bigData);

        // Select the first row and paste the big data set
        d_table.setRowSelectionInterval (0, 0);
        d_table.paste();

        // Eight clipboard lines from row 0 give eight rows, and the longest line gives seven
        // columns.
        assertEquals(8, d_table.getModel().getRowCount());
        assertEquals(7, d_table.getColumnCount());

        assertEquals("Here", d_table.getValueAt(0,0));
        assertEquals("large", d_table.getValueAt(0,6));
        assertEquals("irregular.", d_table.getValueAt(1,1));
        assertEquals("empty", d_table.getValueAt(3,0));
        // Row 4 is the line with two tabs in a row; the empty field between them is stored as an
        // empty String, not null.
        assertEquals("", d_table.getValueAt(4,1));
        assertEquals("empty.", d_table.getValueAt(7, 0));
    }

    public void testPasteSorted()
    {
        // Sorted ascending on column 0 before the paste, and the column class switched to String
        // so the text is kept as text.
        d_table.setSortOrder(1);
        ((guiDefaultTableModel)d_resizeModel).setColumnClass (String.class);

        // Put something on the clipboard for pasting
        putOnClipboard (d_intData);

        // Select the row holding 2 (view row 1 while sorted, model row 0) and paste the integer
        // data set there
        d_table.setRowSelectionInterval (1, 1);
        // View row 1 is model row 0 under this sort, the row holding 2.
        d_table.paste();

        // Eight lines give eight rows; the widest line, "15 11 -1 248 9", gives five columns.
        assertEquals(8, d_table.getModel().getRowCount());
        assertEquals(5, d_table.getColumnCount());

        // The assertions expect the pasted lines to read in clipboard order from view row 0 down.
        assertEquals("16", d_table.getValueAt(0,0));
        assertEquals("3", d_table.getValueAt(1,0));
        assertEquals("22", d_table.getValueAt(2,1));
        assertEquals("-67", d_table.getValueAt(4,0));
        assertEquals("9", d_table.getValueAt(5,4));
        assertEquals("100", d_table.getValueAt(7, 2));

    }

    public void testInsertRows()
    {
        // The selection sits on the row holding 5.
        d_table.setRowSelectionInterval (3, 3);
        guiTable.InsertRowCmd insCmd = d_table.getInsertRowCommand();
        // Each run inserts one empty row above the selection, and the selection ends up on the row
        // that was selected.
        insCmd.execute();
        insCmd.execute();
        // After two inserts the six rows become eight: 2,3,4,null,null,5,1,8 down column 0.
        assertEquals (8, d_table.getModel().getRowCount());
        assertEquals (new Integer (4), d_table.getValueAt (2, 0));
        assertEquals (null, d_table.getValueAt (3, 0));
        assertEquals (null, d_table.getValueAt (4, 0));
        assertEquals (new Integer (5), d_table.getValueAt (5, 0));
    }    

    public void testInsertRowsSorted()
    {
        // Make sure data is sorted to begin with
        d_table.setSortOrder(1);
        // Ascending on column 0: 1,2,3,4,5,8, with column 1 reading 6,10,9,8,7,5.
        assertEquals (6, d_table.getModel().getRowCount());
        assertEquals (new Integer (3), d_table.getValueAt (2, 0));
        assertEquals (new Integer (8), d_table.getValueAt (3, 1));

        // Now try to insert two rows
        d_table.setRowSelectionInterval (3, 3);
        guiTable.InsertRowCmd insCmd = d_table.getInsertRowCommand();
        // While the table is sorted, inserting is expected to do nothing.
        insCmd.execute();
        insCmd.execute();

        // Nothing should have changed while the table is sorted
        assertEquals (6, d_table.getModel().getRowCount());
        assertEquals (new Integer (3), d_table.getValueAt (2, 0));
        assertEquals (new Integer (8), d_table.getValueAt (3, 1));
    }

    public void testRemoveRows()
    {
        d_table.setRowSelectionInterval (3, 3);
        guiTable.RemoveRowCmd delCmd = d_table.getRemoveRowCommand();
        // Each run removes the row at the selected index: first the row 5/7, then the row 1/6 that
        // moved up into index 3.
        delCmd.execute();
        delCmd.execute();
        // Left behind are 2/10, 3/9, 4/8 and 8/5.
        assertEquals (4, d_table.getModel().getRowCount());
        assertEquals (new Integer (4), d_table.getValueAt (2, 0));
        assertEquals (new Integer (8), d_table.getValueAt (2, 1));
        assertEquals (new Integer (5), d_table.getValueAt (3, 1));
    }

    public void testRemoveRowsSorted()
    {
        // Descending on column 0: 8,5,4,3,2,1, with column 1 reading 5,7,8,9,10,6.
        d_table.setSortOrder(2);
        assertEquals (6, d_table.getModel().getRowCount());
        d_table.setRowSelectionInterval (2, 4);
        // Unlike insert and move, removal works while sorted; view rows 2 to 4 are the rows
        // holding 4, 3 and 2.
        d_table.getRemoveRowCommand().execute();
        // The rows 8/5, 5/7 and 1/6 remain, in that view order.
        assertEquals (3, d_table.getModel().getRowCount());
        assertEquals(new Integer (5), d_table.getValueAt (1, 0));
        assertEquals(new Integer (7), d_table.getValueAt (1, 1));
        assertEquals(new Integer (1), d_table.getValueAt (2, 0));
    }

    public void testMoveRowsUp()
    {
        // The selected row holds 5.
        d_table.setRowSelectionInterval (3, 3);

        Command upCmd = d_table.getMoveRowUpCommand();
        // The selection follows the moved row, so the second run moves the same row again: 5 goes
        // from index 3 to index 1.
        upCmd.execute();
        upCmd.execute();
        assertEquals (6, d_table.getModel().getRowCount());
        // Column 0 then reads 2,5,3,4,1.
        assertEquals (new Integer (2), d_table.getValueAt (0, 0));
        assertEquals (new Integer (5), d_table.getValueAt (1, 0));
        assertEquals (new Integer (3), d_table.getValueAt (2, 0));
        assertEquals (new Integer (4), d_table.getValueAt (3, 0));
        assertEquals (new Integer (1), d_table.getValueAt (4, 0));
    }

    public void testMoveRowsUpSorted()
    {
        // Make sure data is sorted to begin with
        d_table.setSortOrder(1);
        assertEquals (6, d_table.getModel().getRowCount());
        assertEquals (new Integer (3), d_table.getValueAt (2, 0));
        assertEquals (new Integer (8), d_table.getValueAt (3, 1));

        // Now try to move the rows up and see what happens
        d_table.setRowSelectionInterval (3, 4);

        // See testMoveRowsUp() above
        Command upCmd = d_table.getMoveRowUpCommand();
        // While sorted, moving is expected to leave the rows as they are.
        upCmd.execute();
        upCmd.execute();

        // Nothing should have changed while the table is sorted
        assertEquals (6, d_table.getModel().getRowCount());
        assertEquals (new Integer (3), d_table.getValueAt (2, 0));
        assertEquals (new Integer (8), d_table.getValueAt (3, 1));
    }

    public void testMoveRowsDown()
    {
        // Move a single row down
        d_table.setRowSelectionInterval (1, 1);
        // The selected row holds 3; it moves down twice, to index 3.
        Command downCmd = d_table.getMoveRowDownCommand();
        downCmd.execute();
        downCmd.execute();
        assertEquals (6, d_table.getModel().getRowCount());
        // Column 0 then reads 2,4,5,3,1.
        assertEquals (new Integer (2), d_table.getValueAt (0, 0));
        assertEquals (new Integer (4), d_table.getValueAt (1, 0));
        assertEquals (new Integer (5), d_table.getValueAt (2, 0));
        assertEquals (new Integer (3), d_table.getValueAt (3, 0));
        assertEquals (new Integer (1), d_table.getValueAt (4, 0));
    }

    /**
     * The row numbers of a guiTableEditor follow the rows added to its table.
     */
    public void testRowHeaderFollowsRows() throws Exception
    {
        // An array lets the Runnable hand both heights back; the anonymous class can only use
        // final locals.
        final int[] heights = new int[2];
        // invokeAndWait runs the Swing work on the event thread and blocks until it is done, so
        // heights is filled before the assertion.
        EventQueue.invokeAndWait (new Runnable()
            {
                public void run()
                {
                    guiTable table = guiTableUtil.fixedColumnTable (new String[] {"A"}, new Class[] {String.class});
                    guiTableEditor editor = new guiTableEditor (table, 4);
                    JFrame frame = new JFrame();
                    frame.getContentPane().add (editor);
                    frame.setSize (200, 200);
                    frame.setVisible (true);
                    ((guiDefaultTableModel)table.getModel()).setRowCount (3);
                    // validate lays the frame out again, so both heights reflect the three new
                    // rows.
                    frame.validate();
                    heights[0] = table.getHeight();
                    // The editor's first child is taken to be its scroll pane; the row header
                    // viewport's view is the row-number column.
                    heights[1] = ((JScrollPane)editor.getComponent (0)).getRowHeader().getView().getHeight();
                    frame.dispose();
                }
            });
        // Equal heights mean the header shows one row number for each table row.
        assertEquals (heights[0], heights[1]);
    }

    private void putOnClipboard (String data)
    {
        // Replaces whatever is on the system clipboard; d_owner is told if another program takes
        // it back.
        Toolkit.getDefaultToolkit()
               .getSystemClipboard()
               .setContents (new StringSelection (data), d_owner);
    }

    // Ignores the loss of clipboard ownership
    class TestOwner
        implements ClipboardOwner
    {
        /**
         * Losing ownership needs no action in these tests.
         */
        public void lostOwnership (Clipboard clip, Transferable t)
        { return; }
    }
}
