package eltabex.io.fds.v5.renderers;

import java.util.Collection;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * Writes each Grid as a MESH record plus TRNX/TRNY/TRNZ records where cell sizes vary; d_gridIx
 * counts rendered grids so each TRN can name its mesh.
 */
public class GridRenderer extends AFDS5Renderer
{
	private int d_gridIx = 0;
	private boolean d_writeSync = false;

	@Override public void
	getPyroTypes(Set<Class<? extends IPyroObject>> out)
	{
		out.add(Grid.class);
	}

	@Override public void
	fillSingletonRecords(SingletonRecords singletonRecords, Collection<? extends IPyroObject> toRender)
	{
		// One grid with syncTimeStep off switches the whole file to SYNCHRONIZE=F; only in that
		// case do synced grids get an individual SYNCHRONIZE=T.
		boolean writeSync = true;	// <-- Set to false if any grid itself (not any others) is unsynced

		for (IPyroObject obj : toRender)
		{
			Grid grid = (Grid)obj;

			if (!grid.syncTimeStep())
			{
				writeSync = false;
				break;
			}
		}

		if (!writeSync)
		{
			// Write SYNCHRONIZE=F single record

			d_writeSync = true;	// flag this for individual grid syncs for below...
			singletonRecords.timeRec.setValue("SYNCHRONIZE", false, true);
		}
	}

	@Override public boolean
	render(IFDSRecordRenderer rend, IPyroObject obj)
	{
		Grid grid = (Grid)obj;

		writeMeshRecord(rend, grid);
		writeTRNRecords(rend, grid, "TRNX", grid.getMinPoint().xu(), grid.getMaxPoint().xu(), grid.getXDivisions());
		writeTRNRecords(rend, grid, "TRNY", grid.getMinPoint().yu(), grid.getMaxPoint().yu(), grid.getYDivisions());
		writeTRNRecords(rend, grid, "TRNZ", grid.getMinPoint().zu(), grid.getMaxPoint().zu(), grid.getZDivisions());

		// Must come after the TRN writes, which use d_gridIx + 1 as the 1-based MESH_NUMBER.
		d_gridIx++;

		return true;
	}

	////////////////////////////////////////////////////////////////
	// Internal implementation
	////////////////////////////////////////////////////////////////

	private void
	writeMeshRecord(IFDSRecordRenderer rend, Grid grid)
	{
		FDSRenderRecord rec = FDS5Const.newRenderRecord("MESH");

		rec.setValue("ID", grid.getName());
		rec.setValue("FYI", grid.getFYI(), false);

		// Set only when fillSingletonRecords has already written a global SYNCHRONIZE=F.
		if (grid.syncTimeStep() && d_writeSync)
			rec.setValue("SYNCHRONIZE", true, true);

		// Opt color

		renderColor(rec, true, grid.getColor(), "RGB", "COLOR", "TRANSPARENCY");

		// IJK

		rec.setValue("IJK", new FDSArray(grid.getXDivisions().length,
											grid.getYDivisions().length,
											grid.getZDivisions().length));

		// XB

		renderXB(rec, "XB", grid.getMinPoint(), grid.getMaxPoint());

		// Opt evacuation parameters, omitted by default

		if (grid.getEvacuation())
		{
			rec.setValue("EVACUATION", grid.getEvacuation());
			rec.setValue("EVAC_HUMANS", grid.getEvacHumans(), false);
			rec.setValue("EVAC_Z_OFFSET", grid.getEvacZOffset(), true);
		}

		// Render out...

		rend.render(rec, grid);
	}

	/**
	 * <p>Writes TRN records for every change in size of the element dimension.
	 * Where divisions remain the same throughout, no TRN records are written.</p>
	 */
	private void
	writeTRNRecords(IFDSRecordRenderer rend, Grid grid, String trnRecordType, UnitDouble min, UnitDouble max,
					UnitDouble[] divs)
	{
		assert(divs.length > 0 );
		if (divs.length <= 0)	// top of famous last words list...
			return;
		
		// Find comparable elements in UnitDouble[]...

		double[] divData = new double[divs.length];
		boolean allSame = true;
		Unit lengthUnit = SIUS.getInstance().getLengthUnit();
		
		for (int i = 0; i < divs.length; i++)
		{
			divData[i] = divs[i].getValue(lengthUnit);
			if (divData[i] != divData[0])
				allSame = false;
		}

		if (allSame)		// no changes, no TRN records:
			return;

		// Create and write TRN records when divisions change...

		double meshMinVal = min.getValue(lengthUnit);
		double meshMaxVal = max.getValue(lengthUnit);
		// The uniform spacing the mesh would have: for example, a 0 to 10 span with 5 divisions
		// gives 2.
		double divLength = (meshMaxVal - meshMinVal) / divData.length;	// Assume avg case
		double divCt = 1, currDiv = divData[0];
		double div_CC = meshMinVal;
		double div_PC = div_CC + currDiv;

		for (int i = 1; i < divData.length; i++)
		{
			// A run of equal sizes only grows; a record is written only when the size changes, so
			// the last run never gets a record of its own.
			if (divData[i] == currDiv)
				divCt++;
			else
			{
				// Build and render TRN record...

				double div_CC_next = div_CC + (divCt * divLength);

				FDSRenderRecord trnRec = FDS5Const.newRenderRecord(trnRecordType);
				trnRec.setComment(grid.getName());
				trnRec.setValue("CC", new UnitDouble(div_CC_next, lengthUnit));
				trnRec.setValue("PC", new UnitDouble(div_PC, lengthUnit));
				trnRec.setValue("MESH_NUMBER", d_gridIx + 1);
				rend.render(trnRec, grid);		// 1-based...

				// Reset cycle...

				divCt = 1;
				currDiv = divData[i];
				div_CC = div_CC_next;
			}

			// The physical position accumulates every division, including the one that starts a
			// new run.
			div_PC += divData[i];
		}
	}
}
