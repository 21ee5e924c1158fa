package melvotra.gui.table;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tables such as Manage Floors are filled row by row into a model that starts with no rows. */
public class guiDefaultTableModelTest {
	@Test
	public void writingPastTheLastRowGrowsTheModel() {
		guiDefaultTableModel model = new guiDefaultTableModel(0, 2);
		model.setValueAt("Floor 1", 0, 0);
		// Writing to row 1 of an empty model grows it to two rows; row 0 gets only the cell set
		// above.
		model.setValueAt(Double.valueOf(3), 1, 1);
		assertEquals(2, model.getRowCount());
		assertEquals("Floor 1", model.getValueAt(0, 0));
	}
}
