/*
 * Edits a list of name/value pairs in a table, optionally grouped by tag. When more than one tag
 * is given, a first column picks each row's tag from those tags. Calls to load append the pairs
 * for one tag, and save gathers the non-blank pairs for one tag into a new CustomFDSProps. Any
 * change to the table model marks the panel modified, and clear and load reset that flag
 * afterwards.
 */
package eltabex.gui;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import eltabex.Intl;
import eltabex.domain.CustomFDSProps;

import melvotra.gui.GridBagHelper;
import melvotra.gui.Modifiable;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;

public class CustomFDSPanel extends guiPanel
	implements Modifiable
{
	private final guiTable d_table;
	
	public CustomFDSPanel(boolean compact, boolean addTitle,
		Collection<String> tags)
	{
		// create table of components
		if(tags.size() > 1)
		{
			d_table = guiTableUtil.fixedColumnTable(new String[]{Intl.__("Record"), Intl.__("Name"), Intl.__("Value")},
				new Class<?>[]{String.class, String.class, String.class});
			// The tag cell's choices are limited to the tags passed in.
			d_table.setColumnOptions(0, tags);
		}
		else
			d_table = guiTableUtil.fixedColumnTable(new String[]{Intl.__("Name"), Intl.__("Value")},
				new Class<?>[]{String.class, String.class});
		guiTableEditor tEd = new guiTableEditor(d_table, 22);

		// model listener
		d_table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// This fires for programmatic changes too, including the rows written by load and
				// clear, which is why both reset the flag when done.
				setModified(true);
			}
		});
		
		// layout
		d_table.setPreferredScrollableViewportSize(new Dimension(150, 200));
		GridBagHelper gbh = new GridBagHelper(this, compact);
		if(addTitle)
		{
			// The tags are joined with commas, so tags "a" and "b" give the title text "(a,b)".
			String tagList = "";
			for(String stag : tags)
			{
				if(!tagList.isEmpty()) tagList += ",";
				tagList += stag;
			}
			String title = String.format(Intl.__("Additional fields (%s)"), tagList);
			gbh.addFilledRow(new TitleSeparator(title));
			gbh.indent();
		}
		gbh.addRow(tEd, new double[] {1.0, 1.0}, new int[]{0, 0});
		gbh.finalizeRows();
	}
	
	public void clear()
	{
		guiDefaultTableModel tm = (guiDefaultTableModel)d_table.getModel();
		tm.setRowCount(0);
		
		setModified(false);
	}
	
	
	/** available columns: (tag), key, value */
	public void load(String tag, CustomFDSProps prop)
	{
		guiDefaultTableModel tm = (guiDefaultTableModel)d_table.getModel();
		// Writing starts at the current row count, so calling load once per tag builds one
		// combined table; call clear first to replace the contents.
		int r = tm.getRowCount();
		for(Map.Entry<String, String> p : prop.getProps().entrySet())
		{
			int c = 0;
			if(d_table.getColumnCount() == 3)
				tm.setValueAt(tag, r, c++);
			tm.setValueAt(p.getKey(), r, c++);
			tm.setValueAt(p.getValue(), r, c++);
			r++;
		}

		// This resets the flag that the listener set while the rows were written.
		setModified(false);
	}
	
	
	public CustomFDSProps save(String tag)
	{
		LinkedHashMap<String, String> kvPairs = new LinkedHashMap<String, String>();
		
		int rowCount = d_table.getRowCount();
		for(int r = 0; r < rowCount; ++r)
		{
			int c = 0;
			if(d_table.getColumnCount() == 3)
			{
				String currTag = (String)d_table.getValueAt(r, c++);
				// In the tagged layout, rows with no tag or with a different tag are left out of
				// this tag's result.
				if(currTag == null || !currTag.equals(tag))
					continue;
			}
			String key = (String)d_table.getValueAt(r, c++);
			String value = (String)d_table.getValueAt(r, c++);
			// Rows whose key or value is null or only whitespace are dropped. For a duplicate key,
			// the later row's value wins but the key keeps its first position in the
			// LinkedHashMap.
			if(key == null || key.trim().isEmpty() || value == null || value.trim().isEmpty())
				continue;
			kvPairs.put(key, value);
		}
		return new CustomFDSProps(kvPairs);
	}
}
