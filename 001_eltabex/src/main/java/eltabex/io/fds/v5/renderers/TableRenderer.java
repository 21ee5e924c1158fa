package eltabex.io.fds.v5.renderers;

import java.util.List;
import java.util.Map;

import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

// each table row becomes its own TABL record sharing the table's ID
public class TableRenderer {

    /**
     * Render some number of TABL tables.
     * @param renderer The record renderer.
     * @param tables Multiple tables, with the key used as the TABL ID. Each table can be any size or shape.
     * @return True if any table rendered a record, false otherwise.
     */
    public static boolean render(IFDSRecordRenderer renderer, Map<String, List<List<Double>>> tables) {
        boolean rval = false;
        for (Map.Entry<String, List<List<Double>>>
 entry : tables.entrySet()) {

            if (render(renderer, entry.getKey(), entry
.getValue())) {
                // The loop keeps going after a table renders, so every table is written even once
                // the result is already true.
                rval = true;
            }
        }
        return rval;
    }

    /**
     * Render a single TABL table.
     * @param renderer The record renderer.
     * @param tableID The name (ID) of this table.
     * @param tableData The actual table data. Can be any size or shape.
     * @return True if the table has any rows, false otherwise.
     */
    public static boolean render
(IFDSRecordRenderer renderer, String tableID, List<List<Double>> tableData) {

        // An empty table writes nothing and returns false. An empty row still writes a TABL
        // record.
        for (List<Double> row : tableData) {
            FDSRenderRecord rec =
                FDS5Const.newRenderRecord("TABL");
        
            rec.setValue("ID", tableID);
            rec.setValue("TABLE_DATA", row);

            // A null source object is passed because table records have no owning domain object.
            renderer.render(rec, null);
        }
        return !tableData.isEmpty();
    }

    /**
     * Create a TABL ID for the given param.
     * @param nmap The name map generating the ID.
     * @param name The base name.
     * @param type The type suffix.
     * @return The ID for the table.
     */
    public static String createID(
        FDSNameMap nmap, String name,
        String type) {
            
        // The name goes through the TABL namespace of the name map, so repeated calls with the
        // same name and type give distinct IDs.
        return nmap.generateName(
            "TABL", name + "_" + type);
    }
}
