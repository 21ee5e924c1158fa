/*
 * Writes the PLOT3D output settings of a Plot3d object into the shared dump record. With no
 * measurements it only sets DT_PL3D beyond the run's stop time. Otherwise each measurement becomes
 * an entry in parallel lists of FDS quantity name, species ID, particle ID and velocity index.
 * Velocity components u, v and w are placed at fixed slots 1 to 3 through fillArray, the rest fill
 * the remaining free slots, and four five-element arrays are stored on the record.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.output.Plot3d;
import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

import melvotra.units.UnitDouble;

/**
 * A PLOT3D_QUANTITY can only be specified 5 times in the input
 * file, so we'd better not overwrite very important data!
 */
public class Plot3dRenderer extends AFDS5Renderer {
  /**
   * Translates each Measurement into its FDS quantity name; fillArray uses the same map, so
   * velocity names match those already in the quantities list.
   */
  private final MeasurementMap d_measurementsMap;

  public Plot3dRenderer(MeasurementMap mm) {
    d_measurementsMap = mm;
  }

  @Override public void getPyroTypes(Set<Class<? extends IPyroObject>> pyroTypes) {
    pyroTypes.add(Plot3d.class);
  }

  @Override public void fillSingletonRecords(SingletonRecords singletons, IPyroObject obj) {
    Plot3d plot3d = (Plot3d) obj;
    FDSRecord rec = singletons.dumpRec;
    Set<Measurement> measurements = plot3d.getMeasurements();

    if (measurements.isEmpty()) {
      // disable the outputting of Plot3d data
      UnitDouble dtPl3d;
      if (plot3d.getDomain() != null) {
        PyroMod pyroMod = plot3d.getDomain();
        // The interval is the stop time plus 1000 s, so it exceeds the run length; without a
        // domain there is no stop time and a fixed 100000 s is used.
        dtPl3d = pyroMod.getSimParams().getTime().getStopTime().add(new UnitDouble(1000., SI.SECOND));
      } else {
        dtPl3d = new UnitDouble(100000., SI.SECOND);
      }
      rec.setValue("DT_PL3D", dtPl3d);
      return;
    }

    // The four lists stay parallel: entry i of each describes the same measurement, and fillArray
    // removes the same position from all of them.
    ArrayList<String> quantities = new ArrayList<String>(5);
    ArrayList<String> specIds = new ArrayList<String>(5);
    ArrayList<String> partIds = new ArrayList<String>(5);
    ArrayList<Integer> veloIndexes = new ArrayList<Integer>(5);

    for (Measurement measure : measurements) {
      quantities.add(d_measurementsMap.getFDSName(measure));

      String specId = null;
      String partId = null;
      // could be a species dependent measurement
      if (measure instanceof ObjectMsr) {
        ObjectMsr objMsr = (ObjectMsr) measure;
        // Only ExSpec and Particle sources supply an ID; any other source, or a measurement that
        // is not an ObjectMsr, leaves both entries null.
        if (objMsr.getSource() instanceof ExSpec) {
          specId = objMsr.getSource().getName();
        } else if (objMsr.getSource() instanceof Particle) {
          partId = objMsr.getSource().getName();
        }
      }
      specIds.add(specId);
      partIds.add(partId);

      Integer veloIndex = null;
      if (measure.equals(Measurements.VELOCITY)) {
        // Only the plain VELOCITY measurement gets an index, derived from the object's velocity
        // sign; every other measurement adds null.
        veloIndex = renderVelocitySign(plot3d.getVelocitySign());
      }
      veloIndexes.add(veloIndex);
    }

    int numDefaults = 0;
    for (String quantity : quantities) {
      if (FDS5Const.DEF_PLOT3D_QUANTITIES.contains(quantity)) numDefaults++;
    }
    // if the user outputs ALL of the default quantities, outputting
    // a custom set has no benefit.
    if (numDefaults == FDS5Const.DEF_PLOT3D_QUANTITIES.size()) {
      // Returning here leaves no PLOT3D keys at all on the record.
      return;
    }

    /*
     * Free indexes are taken from the end of this list. With exactly two
     * quantities, the second one goes to the density index (#4);
     * otherwise the indexes are used in ascending order.
     */
    ArrayList<Integer> indexes;
    if (quantities.size() == 2) {
      // Example: with one quantity being U velocity, fillArray removes 1 from this list, so the
      // other quantity takes slot 0.
      indexes = new ArrayList<Integer>(Arrays.asList(3, 2, 1, 4, 0));
    } else {
      indexes = new ArrayList<Integer>(Arrays.asList(4, 3, 2, 1, 0));
    }

    // Each array starts as five null slots; any slot not filled below stays null.
    FDSArray<String> quantityArray = new FDSArray<String>(null, null, null, null, null);
    FDSArray<String> specArray = new FDSArray<String>(null, null, null, null, null);
    FDSArray<String> partArray = new FDSArray<String>(null, null, null, null, null);
    FDSArray<Integer> veloArray = new FDSArray<Integer>(null, null, null, null, null);

    /*
    u, v and w velocities are given their own reserved indexes (1, 2 and 3)
    before the remaining quantities are placed.
     */
    fillArray(quantityArray, indexes, Measurements.U_VELOCITY, 1,
        quantities, specIds, partIds, veloIndexes
    );
    fillArray(quantityArray, indexes, Measurements.V_VELOCITY, 2,
        quantities, specIds, partIds, veloIndexes
    );
    fillArray(quantityArray, indexes, Measurements.W_VELOCITY, 3,
        quantities, specIds, partIds, veloIndexes
    );

    // Free slots are taken from the end of indexes; once all are used, further quantities are
    // dropped.
    for (int i = 0; i < quantities.size() && !indexes.isEmpty(); i++) {
      int index = indexes.remove(indexes.size() - 1);
      quantityArray.set(index, quantities.get(i));
      specArray.set(index, specIds.get(i));
      partArray.set(index, partIds.get(i));
      veloArray.set(index, veloIndexes.get(i));
    }

    rec.setValue("PLOT3D_QUANTITY", quantityArray);
    rec.setValue("PLOT3D_SPEC_ID", specArray);
    rec.setValue("PLOT3D_PART_ID", partArray);
    rec.setValue("PLOT3D_VELO_INDEX", veloArray, false);
  }

  /**
   * Moves one velocity component to its reserved slot: if its name is in quantities, its first
   * occurrence is removed there and at the same position in each of otherLists, only the quantity
   * name is set at that slot, and the slot leaves the free indexes. An absent name changes
   * nothing.
   */
  private void fillArray(
      FDSArray<String> quantityArray,
      ArrayList<Integer> indexes,
      Measurement measure,
      int index,
      ArrayList<String> quantities,
      ArrayList<?>... otherLists
  ) {
    String name = d_measurementsMap.getFDSName(measure);
    int _index = quantities.indexOf(name);
    if (_index >= 0) {
      quantities.remove(_index);
      for (ArrayList<?> list : otherLists) {
        list.remove(_index);
      }
      quantityArray.set(index, name);
      // Boxing makes remove match by value; remove(int) would drop whatever sits at that position
      // instead.
      indexes.remove(new Integer(index));
    }
  }
}
