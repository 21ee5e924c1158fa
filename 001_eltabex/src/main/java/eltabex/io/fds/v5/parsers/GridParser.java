/*
 * Collects TIME, MESH and TRNX/TRNY/TRNZ records while parsing and builds Grid objects only in
 * done(), once all transforms have been gathered. Each accepted MESH record becomes a TempGridInfo
 * at the next list index. Each TRN record is stored by mesh index and axis, either from
 * MESH_NUMBER or as belonging to the next mesh to arrive. done() builds each grid, uniform when
 * its mesh has no transforms and otherwise with per-axis cell sizes from a piece-wise linear
 * mapping. It then applies FYI, colour, synchronisation and evacuation settings, makes the grid
 * unique, adds it to the container's grid manager and flags it as added. Cylindrical meshes are
 * not turned into grids.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class GridParser
    extends
        AFDS5Parser
{
    private final List<TempGridInfo>      d_gridInfos;
    private final Map<Integer, TransformInfo>  d_xformInfos;
    /**
     * Set when a TIME record gives SYNCHRONIZE as false. In that mode, a mesh that gives no
     * SYNCHRONIZE of its own is not synchronised.
     */
    private boolean                         d_syncSpecifiedPerMesh = false;
    
    private static final String s_defGridName = "Mesh";

    public GridParser(
        FDS5ParsingInfo             _outRetrievedInfo)
    {
        super(_outRetrievedInfo);
        d_gridInfos = new ArrayList<TempGridInfo>();
        d_xformInfos = new HashMap<Integer, TransformInfo>();
    }
    
    @Override
    public void getRecordTypes(Set<String> outRecordTypes)
    {
        outRecordTypes.add("TIME");
        outRecordTypes.add("MESH");
        outRecordTypes.add("TRNX");
        outRecordTypes.add("TRNY");
        outRecordTypes.add("TRNZ");
    }

    @Override
    public boolean process(
        FDSParseRecord  rec)
        throws
            FDSRecordFormatException
    {
        if(rec.getType().equals("TIME"))
        {
            return processTimeRec(rec);
        }
        else if(rec.getType().equals("MESH"))
        {
            return processMeshRec(rec);
        }
        else if(rec.getType().equals("TRNX"))
        {
            return processTRN(rec, 0);
        }
        else if(rec.getType().equals("TRNY"))
        {
            return processTRN(rec, 1);
        }
        else if(rec.getType().equals("TRNZ"))
        {
            return processTRN(rec, 2);
        }
        assert(false);
        return false;
    }
    
    private boolean processTimeRec(FDSParseRecord rec)
    {
        // Only changes the mode when SYNCHRONIZE is present. SYNCHRONIZE=false turns per-mesh mode
        // on, and SYNCHRONIZE=true turns it off.
        if(rec.contains("SYNCHRONIZE"))
        {
            d_syncSpecifiedPerMesh = 
                !rec.getBoolean("SYNCHRONIZE", false);
        }
        return true;
    }
    
    private boolean processMeshRec(FDSParseRecord rec)
        throws FDSRecordFormatException
    {
        //Check for CYLINDRICAL        
        boolean isCylindrical = (Boolean)rec.get("CYLINDRICAL", true);
        // Returns before a TempGridInfo is stored, so a cylindrical mesh takes no slot in
        // d_gridInfos. The warning says the record goes to the Additional Records section instead.
        if(isCylindrical)
        {
            addWarning(
                rec,
                Intl.__("EltaBex does not currently support cylindrical grids."),
                Intl.__("Adding record to \"Additional Records\" section."));
            return false;
        }
        
        TempGridInfo gridInfo = new TempGridInfo();
        // Stored before the fields are read, so the mesh's index is its position among the
        // accepted MESH records.
        d_gridInfos.add(gridInfo);
        
        //The Grid name
        String name = (String)rec.get("ID");
        if(name != null && !name.equals(""))
        {
            gridInfo.d_gridName = name;
        }
        
        gridInfo.d_fyi = rec.getString("FYI", false);
        // d_sync may be null; createGrids treats null according to the TIME-level sync mode.
        gridInfo.d_sync = (Boolean)rec.get("SYNCHRONIZE", false);
        gridInfo.d_color = parseColor(
            rec, 
            "RGB", 
            "COLOR", 
            "TRANSPARENCY", 
            false);
        
        UnitPoint3D[] min_max = parseXB(
            rec, "MESH", "XB", true);
        gridInfo.d_min = min_max[0];
        gridInfo.d_max = min_max[1];
        
        FDSArray divs = rec.getArray("IJK", true);
        // The three IJK values are the cell counts along x, y and z; applyTransform and the
        // uniform grid constructor both use them.
        gridInfo.d_div = new int[]{
            (Integer)divs.get(0),
            (Integer)divs.get(1),
            (Integer)divs.get(2)};
        
        gridInfo.d_evacuation = rec.getBoolean("EVACUATION");
        gridInfo.d_evacHumans = rec.getBoolean("EVAC_HUMANS");
        gridInfo.d_evacZOffset = rec.getUnitDouble("EVAC_Z_OFFSET");
        
        return true;
    }
    
    private boolean processTRN(FDSParseRecord rec, int _dim)
        throws FDSRecordFormatException
    {
        TRNCard trn = new TRNCard(rec);
        
        //Which mesh index does the trn apply to?
        int meshIndex;
        if(rec.contains("MESH_NUMBER"))
        {
            // MESH_NUMBER counts from 1 and is stored from 0, so MESH_NUMBER=2 selects d_gridInfos
            // index 1.
            meshIndex = (rec.getInteger("MESH_NUMBER").intValue() - 1);
        }
        else
        {
            // With no MESH_NUMBER, the transform goes to the index the next MESH record will take.
            // For example, with two meshes already stored it attaches to index 2, the third mesh.
            meshIndex = d_gridInfos.size();
        }
        
        //Read required data
        trn.d_ideriv = 
            rec.contains("IDERIV") 
            ?   rec.getInteger("IDERIV", false).intValue()
            :   0;
        
        // CC and PC are both required; a record missing either one aborts with an error.
        if(rec.contains("CC") && rec.contains("PC"))
        {
            trn.cc = (UnitDouble)rec.get("CC", false);
            trn.pc = (UnitDouble)rec.get("PC", false);
        }
        else
        {
            throw new FDSRecordFormatException(
                rec,
                String.format(
                    Intl.__("Each Mesh transformation must specify %1$s and %2$s."),
                    "CC",
                    "PC"));
        }
        
        //Get workspace
        TransformInfo xformInfo = d_xformInfos.get(meshIndex);
        if(xformInfo == null)
        {
            xformInfo = new TransformInfo();
            d_xformInfos.put(meshIndex, xformInfo);
        }
        // Cards are kept in record order per axis. applyTransform rejects them unless CC and PC
        // both strictly increase in that order.
        xformInfo.d_trn[_dim].add(trn);
        return true;
    }

    @Override
    public void getUnsupportedFields(String rec_type, Set<String> outUnsupportedFields)
    {
        //None
    }
    
    @Override
    public void done()
        throws
            FDSRecordFormatException
    {
        //Check the validity of the grid transformations
        //(ascending order, all points within grid bounds)
        //And generate transformed grids if necessary
        createGrids();
    }
    
    /**
     * Mesh index i in d_gridInfos is matched with the transforms stored under key i. Transforms
     * stored under an index that has no mesh are never used.
     */
    private void createGrids()
        throws FDSRecordFormatException
    {
        GridList mgr = getContainer().getGridManager();
        
        for(int i=0; i<d_gridInfos.size(); ++i)
        {
            TempGridInfo curInfo = d_gridInfos.get(i);
            TransformInfo xfInfo = d_xformInfos.get(i);
            
            Grid grid = null;
            if(xfInfo == null)
            {
                //Simple uniform grid creation
                grid = new Grid(
                    curInfo.d_gridName, 
                    curInfo.d_min, 
                    curInfo.d_max, 
                    curInfo.d_div[0],
                    curInfo.d_div[1],
                    curInfo.d_div[2]);
            }
            else
            {
                //We have transformations to deal with
                grid = createTransformedGrid(curInfo, xfInfo);
            }
            
            grid.setFYI(curInfo.d_fyi);
            grid.setColor(curInfo.d_color);
            // By default every grid is synchronised. In per-mesh mode, a grid uses its own
            // SYNCHRONIZE value and defaults to false.
            boolean calmSync = true; 
            if(d_syncSpecifiedPerMesh)
            {
                if(curInfo.d_sync != null)
                {
                    calmSync = curInfo.d_sync;
                }
                else
                {
                    //Not specified for this mesh
                    calmSync = false;
                }
            }
            grid.setSyncTimeStep(calmSync);
            // The evacuation fields are only set when the record gave them, so absent values leave
            // the Grid's own defaults.
            if(curInfo.d_evacuation != null)
            {
                grid.setEvacuation(curInfo.d_evacuation);
            }
            if(curInfo.d_evacHumans != null)
            {
                grid.setEvacHumans(curInfo.d_evacHumans);
            }
            if(curInfo.d_evacZOffset != null)
            {
                grid.setEvacZOffset(curInfo.d_evacZOffset);
            }
            
            // The name is made unique before the grid is added, so meshes with the same or the
            // default name do not collide.
            mgr.taskMakeUnique(grid).run();
            mgr.taskAdd(grid).run();
            flagObjectAdded(grid);
        }
    }
    
    private Grid    createTransformedGrid(
        TempGridInfo    info,
        TransformInfo   xfInfo)
        throws
            FDSRecordFormatException
    {
        UnitDouble[][] cellSizes = new UnitDouble[3][];
        UnitDouble[] min_u = {
            info.d_min.xu(), info.d_min.yu(), info.d_min.zu()};
        UnitDouble[] max_u = {
            info.d_max.xu(), info.d_max.yu(), info.d_max.zu()};
        
        //First apply transformations on each axis
        for(int i = 0; i<3; ++i)
        {
            // Each axis is handled on its own. An axis with no TRN cards gets uniform cell sizes
            // even when another axis is transformed.
            if(!xfInfo.d_trn[i].isEmpty())
            {
                cellSizes[i] = applyTransform(
                    xfInfo.d_trn[i], info.d_div[i], min_u[i], max_u[i]);
            }
            else
            {
                cellSizes[i] = Grid.makeUniformDivisions(
                    info.d_div[i], min_u[i], max_u[i]);
            }
        }
        
        //Now create the grid
        Grid rval = new Grid(
            info.d_gridName, 
            info.d_min,
            info.d_max,
            cellSizes[0],
            cellSizes[1],
            cellSizes[2]);
        
        return rval;
    }
    
    /**
     * Works in two passes. The first pass checks that every CC and PC lies within [min, max] and
     * that both strictly increase across the cards. The second pass turns each interval between
     * cards into equal cells. Example: min=0, max=10 m, 10 divisions, one card with CC=5 and PC=3.
     * The first five cells get size 3/5=0.6 m, and the remaining five cells get size (10-3)/5=1.4
     * m.
     */
    private UnitDouble[]   applyTransform(
        List<TRNCard>   trnCards,
        int             _divisions,
        UnitDouble      _min,
        UnitDouble      _max)
        throws
            FDSRecordFormatException
    {
        BaseUnit mUnit = SI.METER;
        UnitDouble prev_cc = null;
        UnitDouble prev_pc = null;
        for(TRNCard trnCard : trnCards)
        {
            //Only piece-wise linear transformations are supported. Warn
            //if there could be an issue.
            if(trnCard.d_ideriv != 0)
            {
                addWarning(
                    trnCard.d_rec,
                    Intl.__("EltaBex only supports piece-wise linear mesh transformations."),
                    Intl.__("Treating transformation as a piece-wise linear coordinate."));
            }
            
            //Check that point is contained in the correct
            //bounds AND that the coordinates are growing
            if( trnCard.cc.compareTo(_min) < 0 ||
                trnCard.cc.compareTo(_max) > 0 ||
                trnCard.pc.compareTo(_min) < 0 ||
                trnCard.pc.compareTo(_max) > 0)
            {
                throw new FDSRecordFormatException(
                    trnCard.d_rec,
                    String.format(
                        Intl.__("%1$s and %2$s must be between %3$g and %4$g inclusive."),
                        "CC",
                        "PC",
                        _min.getValue(mUnit),
                        _max.getValue(mUnit)));
            }
            else if(
                (prev_cc != null && trnCard.cc.compareTo(prev_cc) <= 0) ||
                (prev_pc != null && trnCard.pc.compareTo(prev_pc) <= 0))
            {
                throw new FDSRecordFormatException(
                    trnCard.d_rec,
                    String.format(
                        Intl.__("%1$s and %2$s must be specified in increasing order."),
                        "CC",
                        "PC"));
            }
            prev_cc = trnCard.cc;
            prev_pc = trnCard.pc;
        }
        
        UnitDouble[] rval = new UnitDouble[_divisions];
        int curIndex = 0;
        double m_min = _min.getValue(mUnit);
        double m_max = _max.getValue(mUnit);
        double prev_mpc = m_min;
        double prev_mcc = m_min;
        // The number of cells per metre of the mesh extent. Multiplying a CC span by it gives that
        // interval's share of the divisions.
        double invDeltaDiv = _divisions / (m_max - m_min);
        for(TRNCard trnCard : trnCards)
        {
            double m_cc = trnCard.cc.getValue(mUnit);
            double m_pc = trnCard.pc.getValue(mUnit);
            
            //The number of cells in an interval is rounded from
            //its span in CC.
            int ncells = 
                (int)Math.round((m_cc - prev_mcc) * invDeltaDiv);
            
            UnitDouble cellSize = new UnitDouble(
                (m_pc - prev_mpc) / ncells, mUnit);
            Arrays.fill(rval, curIndex, curIndex + ncells, cellSize);
            
            prev_mpc = m_pc;
            prev_mcc = m_cc;
            curIndex += ncells;
        }
        
        //Fill out the last bit
        int ncells = _divisions - curIndex;
        UnitDouble cellSize = new UnitDouble((m_max - prev_mpc) / ncells, mUnit);
        Arrays.fill(rval, curIndex, curIndex + ncells, cellSize);
        return rval;
    }
    
    /**
     * One list of TRN cards per axis, indexed 0, 1 and 2 for x, y and z, matching the _dim passed
     * by process.
     */
    private static class TransformInfo
    {
        public List<TRNCard>[]  d_trn;
        
        @SuppressWarnings("unchecked")
        public TransformInfo()
        {
            // Java cannot create a generic array, so a raw List array is cast; this is why the
            // unchecked warning is suppressed.
            d_trn = (List<TRNCard>[])new List[3]; 
            d_trn[0] = new ArrayList<TRNCard>();
            d_trn[1] = new ArrayList<TRNCard>();
            d_trn[2] = new ArrayList<TRNCard>();
        }
    }
    
    /**
     * One TRN record: its CC and PC breakpoint, its IDERIV value (0 when absent), and the record
     * used for error reports.
     */
    private static class TRNCard
    {
        public final FDSParseRecord d_rec;
        public int                  d_ideriv;
        public UnitDouble           cc;
        public UnitDouble           pc;
        
        public TRNCard(FDSParseRecord _rec)
        {
            d_rec = _rec;
        }
    }
    
    /**
     * Mesh settings held until done(). A null boxed field means the record did not give that
     * value, and createGrids then leaves the grid's setting alone.
     */
    private static class TempGridInfo
    {
        public String       d_gridName = s_defGridName;
        public String       d_fyi;
        public Boolean      d_sync;
        public Color        d_color;
        public UnitPoint3D  d_min;
        public UnitPoint3D  d_max;
        public int[]        d_div;
        public Boolean      d_evacuation;
        public Boolean      d_evacHumans;
        public UnitDouble   d_evacZOffset;
        
        public TempGridInfo()
        {}
    }
}
