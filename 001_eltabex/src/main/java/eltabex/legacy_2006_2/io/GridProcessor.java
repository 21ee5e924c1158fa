package eltabex.legacy_2006_2.io;

import java.util.Arrays;
import java.util.Vector;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.Rectifier;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.IntValueRange;

public class GridProcessor extends AFDSRecordProcessor {

  private int d_iNextGridNumber;

  private Vector /*TempGridInfo */d_gridInfos;

  /**
   * One TRNX, TRNY or TRNZ scaling: a computational coordinate (cc), a physical coordinate (pc),
   * the 1-based grid number it targets, and the record it came from, for error reporting.
   */
  private class TRNCard {
    public final FDSInputRecord d_rec;

    public final double cc;
    public final double pc;
    public final int d_gridIndex;

    public TRNCard(double cc, double pc, int gridIndex, FDSInputRecord rec) {
      this.cc = cc;
      this.pc = pc;
      d_gridIndex = gridIndex;
      d_rec = rec;
    }
  }

  /** Fields describing one grid. */
  private static class TempGridInfo {
    /** True if min and max corners were encountered */
    public boolean d_haveBounds;

    /** True when xDiv, yDiv, and zDiv have been encountered */
    public boolean d_haveNumDivisions;

    /** True when at least one non-uniform grid TRN* card was applied to this
     * grid. */
    public boolean d_nonUniform;

    /** True when spacing has been specified */
    public boolean d_haveSpacing;

    /** Minimum grid corner */
    public Point3d d_min;

    /** Maximum grid corner */
    public Point3d d_max;

    /** The number of divisions along each axis of the grid. */
    public int d_xDiv;

    public int d_yDiv;

    public int d_zDiv;

    /** The name to associate with the grid upon creation */
    public String d_gridName;

    /** ONLY ADDED TO WHEN NON-UNIFORM GRIDS ARE IN FILE. Vector of
     * TRNCard */
    public Vector d_trnx;

    /** ONLY ADDED TO WHEN NON-UNIFORM GRIDS ARE IN FILE. Vector of
    * TRNCard */
    public Vector d_trny;

    /** ONLY ADDED TO WHEN NON-UNIFORM GRIDS ARE IN FILE. Vector of
    * TRNCard */
    public Vector d_trnz;

    {
      d_min = new Point3d(0.0, 0.0, 0.0);
      d_max = new Point3d(0.0, 0.0, 0.0);
      d_xDiv = 1;
      d_yDiv = 1;
      d_zDiv = 1;

      d_haveBounds = false;
      d_haveNumDivisions = false;

      d_nonUniform = false;

      d_haveSpacing = false;

      d_gridName = s_defGridName;

      d_trnx = new Vector();
      d_trny = new Vector();
      d_trnz = new Vector();
    }
  }

  //Data belonging to the grid record currently parsed.
  private TempGridInfo d_currentGridInfo;

  //GridProcessor collects TRNCards (scalings) specified in the input file
  //it encounters.
  private Vector /*TRNCard */d_trnx;

  private Vector /*TRNCard */d_trny;

  private Vector /*TRNCard */d_trnz;

  private boolean d_trnWarningShown = false;

  private static final String s_defGridName = "Grid";

  public GridProcessor(FDSParsingInfo container) {
    super(container);

    d_iNextGridNumber = 1;

    d_gridInfos = new Vector();

    d_trnx = new Vector();
    d_trny = new Vector();
    d_trnz = new Vector();

    resetTempData();
  }

  @Override
  public String getFDSTypeParsed() {
    return "GRID";
  }

  @Override
  public boolean process(FDSInputRecord rec) throws FDSRecordFormatException {
    //throw this exception instead of returning true in the case of an error
    boolean bThrow = false;

    try {
      if ("PDIM".equals(rec.getType())) {

        // A PDIM after a complete grid closes that grid, so the bounds given here start the next
        // one. Order matters: closing has to happen before any field is written.
        if (d_currentGridInfo.d_haveBounds && d_currentGridInfo.d_haveNumDivisions) {
          finishTempGridInfo();
        }

        {
          String comm = rec.getComment();
          if (comm != null && !comm.equals("")) {
            d_currentGridInfo.d_gridName = comm;
          }
        }

        {
          Double xBar0 = (Double) rec.getValue("XBAR0");
          if (xBar0 != null) {
            d_currentGridInfo.d_min.x = xBar0.doubleValue();
          }
        }

        {
          Double yBar0 = (Double) rec.getValue("YBAR0");
          if (yBar0 != null) {
            d_currentGridInfo.d_min.y = yBar0.doubleValue();
          }
        }

        {
          Double zBar0 = (Double) rec.getValue("ZBAR0");
          if (zBar0 != null) {
            d_currentGridInfo.d_min.z = zBar0.doubleValue();
          }
        }

        //These values are required.
        d_currentGridInfo.d_max.x = ((Double) rec.getValue("XBAR")).doubleValue();
        d_currentGridInfo.d_max.y = ((Double) rec.getValue("YBAR")).doubleValue();
        d_currentGridInfo.d_max.z = ((Double) rec.getValue("ZBAR")).doubleValue();

        //make sure max > min
        Rectifier.rectify(d_currentGridInfo.d_min, d_currentGridInfo.d_max);

        d_currentGridInfo.d_haveBounds = true;
      } else if ("GRID".equals(rec.getType())) {
        //If we have all previous info, create another
        //temporary grid record
        if (d_currentGridInfo.d_haveBounds && d_currentGridInfo.d_haveNumDivisions) {
          finishTempGridInfo();
        }

        {
          String comm = rec.getComment();
          if (comm != null && !comm.equals("")) {
            d_currentGridInfo.d_gridName = comm;
          }
        }

        // If IBAR, JBAR or KBAR is absent, the default of 2 is used. The value must lie in the
        // range Grid declares for that field.
        d_currentGridInfo.d_xDiv = rec.extractInt("IBAR", 2, (IntValueRange) Grid
            .getValueRange("IBAR"), false);
        d_currentGridInfo.d_yDiv = rec.extractInt("JBAR", 2, (IntValueRange) Grid
            .getValueRange("JBAR"), false);
        d_currentGridInfo.d_zDiv = rec.extractInt("KBAR", 2, (IntValueRange) Grid
            .getValueRange("KBAR"), false);

        d_currentGridInfo.d_haveNumDivisions = true;
      } else if ("TRNX".equals(rec.getType())) {
        double cc = ((Double) rec.getValue("CC")).doubleValue();
        double pc = ((Double) rec.getValue("PC")).doubleValue();

        Double meshNumber = (Double) rec.getValue("MESH_NUMBER");

        //Set the MESH_NUMBER field to the next grid number if not specified in the input file.
        if(meshNumber == null) {
          // An omitted MESH_NUMBER refers to the grid still being parsed. Grids finished so far
          // are numbered 1..size(), so the current one is size() + 1. The number is also written
          // back into the record.
          meshNumber = new Double(d_gridInfos.size() + 1);
          rec.setValue("MESH_NUMBER", meshNumber);
        }
        
        // This is a 1-based grid number. It is checked against the final grid count only in
        // applyTRNCards(), after all records are read.
        int gridIndex = meshNumber.intValue() ;

        //IDERIV: index for spatial derivatives of computational and
        //actual coordinates; such records are not handled here.
        Double ideriv = (Double) rec.getValue("IDERIV");

        // A record carrying IDERIV is declined by returning false, so this processor stores no
        // card for it.
        if (ideriv != null) {
          return false;
        }

        d_trnx.add(new TRNCard(cc, pc, gridIndex, rec));
      } else if ("TRNY".equals(rec.getType())) {
        double cc = ((Double) rec.getValue("CC")).doubleValue();
        double pc = ((Double) rec.getValue("PC")).doubleValue();

        Double meshNumber = (Double) rec.getValue("MESH_NUMBER");
        int gridIndex;

        //Set the MESH_NUMBER field to the number of the next grid to be created if not specified.
        //Same as the TRNX clause above.
        if(meshNumber == null) {
          meshNumber = new Double(d_gridInfos.size() + 1);
          rec.setValue("MESH_NUMBER", meshNumber);
          gridIndex = meshNumber.intValue();
        } else
          gridIndex = meshNumber.intValue() ;

        //IDERIV: index for spatial derivatives of computational and
        //actual coordinates; such records are not handled here.
        Double ideriv = (Double) rec.getValue("IDERIV");

        if (ideriv != null) {
          return false;
        }

        d_trny.add(new TRNCard(cc, pc, gridIndex, rec));
      } else if ("TRNZ".equals(rec.getType())) {
        double cc = ((Double) rec.getValue("CC")).doubleValue();
        double pc = ((Double) rec.getValue("PC")).doubleValue();

        Double meshNumber = (Double) rec.getValue("MESH_NUMBER");
        int gridIndex;

        //Set the MESH_NUMBER field to the number of the next grid to be created if not specified.
        //Same as the TRNX clause above.
        if(meshNumber == null) {
          meshNumber = new Double(d_gridInfos.size() + 1);
          rec.setValue("MESH_NUMBER", meshNumber);
          gridIndex = meshNumber.intValue();
        } else
          gridIndex = meshNumber.intValue() ;

        //IDERIV: index for spatial derivatives of computational and
        //actual coordinates; such records are not handled here.
        Double ideriv = (Double) rec.getValue("IDERIV");

        if (ideriv != null) {
          return false;
        }

        d_trnz.add(new TRNCard(cc, pc, gridIndex, rec));

      } else {
        return false; //record not parseable
      }
    } catch (NullPointerException e) {
      bThrow = true;
    } catch (ClassCastException e) {
      bThrow = true;
    } catch (ArrayIndexOutOfBoundsException e) {
      bThrow = true;
    }

    if (bThrow)
      throw new FDSRecordFormatException(rec);

    return true;
  }

  @Override
  public void done() throws FDSRecordFormatException {
    //Same code as in PDIM and GRID processing...
    if (d_currentGridInfo.d_haveBounds && d_currentGridInfo.d_haveNumDivisions) {
      // The last grid is only stored if it received both PDIM and GRID data. A grid with just one
      // of these is silently dropped.
      finishTempGridInfo();
    }

    //Create all the TempGridInfo objects accumulated in d_gridInfos
    createGrids();
  }

  /** Resets all temporary data applied to a grid, so it can be parsed 
   * with new state info. */
  private void resetTempData() {
    d_currentGridInfo = new TempGridInfo();
  }

  /** Finishes the parsing of the current grid info object. Put current 
   * grid info into grid info collection, then clear the state for the 
   * next grid. */
  private void finishTempGridInfo() {
    d_gridInfos.add(d_currentGridInfo);

    resetTempData();
  }

  private void checkTempGridInfoTRNCards() throws FDSRecordFormatException {
    for (int i = 0; i < d_gridInfos.size(); ++i) {
      TempGridInfo curInfo = (TempGridInfo) d_gridInfos.get(i);

      //Grid numbers were already validated in applyTRNCards()
      if (curInfo.d_trnx.size() > 0) {
        // The first card is the baseline. Each later card must have both CC and PC strictly
        // greater than the previous card, so equal values are rejected too. Cards are compared in
        // the order they were read.
        double prevPC = ((TRNCard) curInfo.d_trnx.get(0)).pc;
        double prevCC = ((TRNCard) curInfo.d_trnx.get(0)).cc;

        for (int i2 = 1; i2 < curInfo.d_trnx.size(); ++i2) {
          TRNCard cur = ((TRNCard) curInfo.d_trnx.get(i2));
          int curMeshNum = cur.d_gridIndex; //1-based

          if (cur.cc < prevCC || cur.pc < prevPC)
            {
              throw new FDSRecordFormatException(cur.d_rec, "The TRNX records for grid number " +
                  curMeshNum + " are specified out of order. For each TRNX" + "\n" +
                  "record applied to the same grid, CC and PC must increase.");
            } else if (cur.cc == prevCC || cur.pc == prevPC) {
              throw new FDSRecordFormatException(cur.d_rec, "The TRNX records for grid number " +
                  curMeshNum + " are specified incorrectly. For each TRNX" + "\n" +
                  "record applied to the same grid, CC and PC must increase.");
            } else {
            prevPC = cur.pc;
            prevCC = cur.cc;
          }
        }
      }

      if (curInfo.d_trny.size() > 0) {
        double prevPC = ((TRNCard) curInfo.d_trny.get(0)).pc;
        double prevCC = ((TRNCard) curInfo.d_trny.get(0)).cc;

        for (int i2 = 1; i2 < curInfo.d_trny.size(); ++i2) {
          TRNCard cur = ((TRNCard) curInfo.d_trny.get(i2));
          int curMeshNum = cur.d_gridIndex; //1-based

          if (cur.cc < prevCC || cur.pc < prevPC) {
            throw new FDSRecordFormatException(cur.d_rec, "The TRNY records for grid number " +
                curMeshNum + " are specified out of order. For each TRNY" + "\n" +
                "record applied to the same grid, CC and PC must increase.");
          } else if (cur.cc == prevCC || cur.pc == prevPC) {
            throw new FDSRecordFormatException(cur.d_rec, "The TRNY records for grid number " +
                curMeshNum + " are specified incorrectly. For each TRNY" + "\n" +
                "record applied to the same grid, CC and PC must increase.");
          } else {
            prevPC = cur.pc;
            prevCC = cur.cc;
          }
        }
      }

      if (curInfo.d_trnz.size() > 0) {
        double prevPC = ((TRNCard) curInfo.d_trnz.get(0)).pc;
        double prevCC = ((TRNCard) curInfo.d_trnz.get(0)).cc;

        for (int i2 = 1; i2 < curInfo.d_trnz.size(); ++i2) {
          TRNCard cur = ((TRNCard) curInfo.d_trnz.get(i2));
          int curMeshNum = cur.d_gridIndex; //1-based

          if (cur.cc < prevCC || cur.pc < prevPC) {
            throw new FDSRecordFormatException(cur.d_rec, "The TRNZ records for grid number " +
                curMeshNum + " are specified out of order. For each TRNZ" + "\n" +
                "record applied to the same grid, CC and PC must increase.");
          } else if (cur.cc == prevCC || cur.pc == prevPC) {
            throw new FDSRecordFormatException(cur.d_rec, "The TRNZ records for grid number " +
                curMeshNum + " are specified incorrectly. For each TRNZ" + "\n" +
                "record applied to the same grid, CC and PC must increase.");
          } else {
            prevPC = cur.pc;
            prevCC = cur.cc;
          }
        }
      }

    }

  }

  private void applyTRNCards() throws FDSRecordFormatException {
    //Apply each trn record to the grid it references
    for (int i = 0; i < d_trnx.size(); ++i) {
      TRNCard curTRN = (TRNCard) d_trnx.get(i);

      //The coordinates cc and pc must lie within the grid's bounds. The
      //ordering of several scalings along the same axis is checked afterwards
      //in checkTempGridInfoTRNCards().
      int meshIdx = curTRN.d_gridIndex;

      // Cards can only be checked here, once every grid is known, because a card may appear before
      // the grid it refers to.
      if (meshIdx > d_gridInfos.size() || meshIdx <= 0) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The grid number, " + meshIdx +
            ", is invalid.  It must be from 1 to " + d_gridInfos.size() + " for this model.");
      }

      TempGridInfo curInfo = (TempGridInfo) d_gridInfos.get(meshIdx - 1);

      double cc = curTRN.cc;
      double pc = curTRN.pc;
    
      // CC and PC must lie strictly inside the grid's x extent. A value exactly on a boundary
      // would leave a zero-length span at the edge of the grid.
      if (cc <= curInfo.d_min.x || cc >= curInfo.d_max.x) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The computational coordinate (CC) for scaling grid number " +
            meshIdx + " is invalid.  It must be between " + curInfo.d_min.x + " and " +
            curInfo.d_max.x + " (non-inclusive).");
      } 
      if (pc <= curInfo.d_min.x || pc >= curInfo.d_max.x) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The physical coordinate (PC) for scaling grid number " +
            meshIdx + " is invalid.  It must be between " + curInfo.d_min.x + " and " +
            curInfo.d_max.x + " (non-inclusive).");
      } 
      
      curInfo.d_trnx.add(curTRN);
      curInfo.d_nonUniform = true;
    }

    for (int i = 0; i < d_trny.size(); ++i) {
      TRNCard curTRN = (TRNCard) d_trny.get(i);

      int meshIdx = curTRN.d_gridIndex;

      if (meshIdx > d_gridInfos.size() || meshIdx <= 0) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The grid number, " + meshIdx +
            ", is invalid.  It must be from 1 to " + d_gridInfos.size() + " for this model.");
      }

      TempGridInfo curInfo = (TempGridInfo) d_gridInfos.get(meshIdx - 1);

      double cc = curTRN.cc;
      double pc = curTRN.pc;

    
      if (cc <= curInfo.d_min.y || cc >= curInfo.d_max.y) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The computational coordinate (CC) for scaling grid number " +
            meshIdx + " is invalid.  It must be between " + curInfo.d_min.y + " and " +
            curInfo.d_max.y + " (non-inclusive).");
      } 
      if (pc <= curInfo.d_min.y || pc >= curInfo.d_max.y) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The physical coordinate (PC) for scaling grid number " +
            meshIdx + " is invalid.  It must be between " + curInfo.d_min.y + " and " +
            curInfo.d_max.y + " (non-inclusive).");
      } 
      
      curInfo.d_trny.add(curTRN);
      curInfo.d_nonUniform = true;
    }

    for (int i = 0; i < d_trnz.size(); ++i) {
      TRNCard curTRN = (TRNCard) d_trnz.get(i);
     
      int meshIdx = curTRN.d_gridIndex;

      if (meshIdx > d_gridInfos.size() || meshIdx <= 0) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The grid number, " + meshIdx +
            ", is invalid.  It must be from 1 to " + d_gridInfos.size() + " for this model.");
      }

      TempGridInfo curInfo = (TempGridInfo) d_gridInfos.get(meshIdx - 1);
    
      //FDS4 allows scaling along at most two axes of a grid.
      if(curInfo.d_trnx.size() > 0 && curInfo.d_trny.size() > 0) {
        throw new FDSRecordFormatException(curTRN.d_rec, "Grid scalings have been specified along all three axes for grid number " + 
        meshIdx + ", but FDS4 only allows" + "\n" + "scaling along two axes.");
      }
   
      double cc = curTRN.cc;
      double pc = curTRN.pc;
     
      if (cc <= curInfo.d_min.z || cc >= curInfo.d_max.z) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The computational coordinate (CC) for scaling grid number " +
            meshIdx + " is invalid.  It must be between " + curInfo.d_min.z + " and " +
            curInfo.d_max.z + " (non-inclusive).");
      } 
      if (pc <= curInfo.d_min.z || pc >= curInfo.d_max.z) {
        throw new FDSRecordFormatException(curTRN.d_rec, "The physical coordinate (PC) for scaling grid number " +
            meshIdx + " is invalid.  It must be between " + curInfo.d_min.z + " and " +
            curInfo.d_max.z + " (non-inclusive).");
      } 
     
      curInfo.d_trnz.add(curTRN);
      curInfo.d_nonUniform = true;
    }

    //also, *within* any given axial division (d_trnx, d_trny, or d_trnz), check that 
    //all TRNCards applied to the same grid are in the correct order (pc, cc starting small and ending large)
    checkTempGridInfoTRNCards();
  }

  /* Goes through the collected grid infos and creates real grids for them,
   * adding them to the model's grid manager.
   */
  private void createGrids() throws FDSRecordFormatException {
    // Cards must be assigned to their grids before any grid is built, because assignment sets
    // d_nonUniform and fills the per-grid card lists.
    applyTRNCards();

    Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();

    for (int i = 0; i < d_gridInfos.size(); ++i) {
      TempGridInfo curInfo = (TempGridInfo) d_gridInfos.get(i);
    
      Grid curGrid = null;

      UnitPoint3D min = null;
      UnitPoint3D max = null;

      min = new UnitPoint3D(curInfo.d_min, lengthUnit);
      max = new UnitPoint3D(curInfo.d_max, lengthUnit);

      if (curInfo.d_nonUniform) { //Create a non-uniform grid
        System.out.println("Creating a non-uniform grid...");

        UnitDouble[] xDiv = null;
        UnitDouble[] yDiv = null;
        UnitDouble[] zDiv = null;

        if (curInfo.d_trnx.size() != 0) {
          xDiv = makeNonUniformDivisions(curInfo.d_trnx, min.x(lengthUnit), max.x(lengthUnit),
              curInfo.d_xDiv);
        } else {
          xDiv = Grid.makeUniformDivisions(curInfo.d_xDiv, min.xu(), max.xu());
        }

        if (curInfo.d_trny.size() != 0) {
          yDiv = makeNonUniformDivisions(curInfo.d_trny, min.y(lengthUnit), max.y(lengthUnit),
              curInfo.d_yDiv);
        } else {
          yDiv = Grid.makeUniformDivisions(curInfo.d_yDiv, min.yu(), max.yu());
        }

        if (curInfo.d_trnz.size() != 0) {
          zDiv = makeNonUniformDivisions(curInfo.d_trnz, min.z(lengthUnit), max.z(lengthUnit),
              curInfo.d_zDiv);
        } else {
          zDiv = Grid.makeUniformDivisions(curInfo.d_zDiv, min.zu(), max.zu());
        }

        curGrid = new Grid(min, max, xDiv, yDiv, zDiv, curInfo.d_gridName);
      } else { //Create a uniform grid
        System.out.println("Creating a uniform grid...");
        curGrid = new Grid(min, max, curInfo.d_xDiv, curInfo.d_yDiv, curInfo.d_zDiv, curInfo.d_gridName);
      }

      //help make grid unique
      makeUnique(curGrid, Grid.class);
      getContainer().getGridManager().taskAdd(curGrid).run();
      flagPyroTypeAffected(Grid.class);
    }

    // Leaves a fresh, empty current grid. d_gridInfos and the collected cards are not cleared.
    resetTempData();
  }

  /** Utility method for createGrids(). Makes non-uniform divisions from a set of 
   * TRN* cards.
   * 
   * @param trnCards the TRN* cards applied along one axis of the grid, in 
   *  increasing order.
   * @param start The inclusive starting point for this grid divisions along the 
   *  axis for which they apply.
   * @param end   The ending point for grid divisions along the
   *  axis for which they apply.
   *   e.g. for x, the x of the minimum corner and the x of the maximum corner
   * @param divs The number of divisions along the axis. */
  private UnitDouble[] makeNonUniformDivisions(Vector /*TRNCard*/trnCards, double start,
      double end, int divs) {
    Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();

    // The result holds exactly one length per division along this axis.
    UnitDouble[] ret = new UnitDouble[divs];

    int fillIdx = 0;
    // Both cursors start at the axis minimum, so the first card is measured from the grid's lower
    // corner.
    double pcIdx = start;
    double ccIdx = start;
    double totalLen = 0;
    int ccRange = 0; //the number of division indexes covered by the current scaling

    for (int i = 0; i < trnCards.size(); ++i) {
      TRNCard curTRN = (TRNCard) trnCards.get(i);
    
      // ccRange = (CC - prevCC) / totalExtent * NUMDivs
      ccRange = (int) Math.round((curTRN.cc - ccIdx) / (end - start) * divs);
      ccRange = Math.min(ccRange, divs - fillIdx);
      if (ccRange <= 0) {
        continue;
      }

      // Those ccRange cells share the physical span from the previous PC to this PC. With PC 3 and
      // ccRange 10 each cell is 0.3 long. A ccRange of 0 leaves both cursors in place, so the next
      // card covers that span.
      double curLength = (curTRN.pc - pcIdx) / (double) ccRange;
    
      // One UnitDouble instance is shared by every slot in the filled range. ccRange is limited
      // so that fillIdx + ccRange never exceeds divs.
      Arrays.fill(ret, fillIdx, fillIdx + ccRange, new UnitDouble(curLength, lengthUnit));
      pcIdx = curTRN.pc; //previous physical coordinate
      ccIdx = curTRN.cc; //previous computational coordinate
      fillIdx += ccRange;
    }

    //fill the rest with whatever length is left
    int divsLeft = divs - fillIdx;
    Arrays.fill(ret, fillIdx, fillIdx + divsLeft, new UnitDouble((end - pcIdx)
        / (double) divsLeft, lengthUnit));

    return ret;
  }

}
