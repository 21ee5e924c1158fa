package eltabex.legacy_2006_2.io;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.Rectifier;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.FDSColors;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.Vent;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

class VentProcessor extends AFDSRecordProcessor {

	public VentProcessor(FDSParsingInfo info) {
        super(info);
    }

    
	/**
	 * Counter for generated names such as "Vent #3"; it lasts as long as this processor, so
	 * numbers keep rising across records.
	 */
	private int d_nextVentNum = 1;
    
    
	/**
	 * Vents already added, keyed by their property hash string, so a repeated vent is reused
	 * instead of added twice.
	 */
	private Hashtable d_allVents = new Hashtable(243);


	public String getFDSTypeParsed() {
        return "VENT";
    }

    
	public boolean process(FDSInputRecord record) throws FDSRecordFormatException {
        boolean error = false;
        FDSRecordFormatException ex = null;
        
        if (!record.getType().equals("VENT")) {
            return false;
        }

        try {
            // create a new vent record
            Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();
            UnitPoint3D minpoint = null;
            UnitPoint3D maxpoint = null;
            Vector pointPairList = new Vector();
            
            // get the XB for the vent
            Vector XB = (Vector)record.getValue("XB");
            // In case we end up with multiple vents...
            Vector vecVentNames = new Vector();
            
            // figure out how we are being passed the rest of the information
            String CB_value = (String)record.getValue("CB");
            Double PBX_value = (Double)record.getValue("PBX");
            Double PBY_value = (Double)record.getValue("PBY");
            Double PBZ_value = (Double)record.getValue("PBZ");
            
            // See if we were given a good set of geometry terms
            int geometryCnt = 0;
            if (CB_value != null) {
                geometryCnt++;
            }
            if (XB != null) {
                geometryCnt++;
            }
            if (PBX_value != null) {
                geometryCnt++;
            }
            if (PBY_value != null) {
                geometryCnt++;
            }
            if (PBZ_value != null) {
                geometryCnt++;
            }
            
            if (geometryCnt != 1) {
                throw new FDSRecordFormatException(record, "The geometry of the vent must be specified through only one of the following fields:\n" +
                                                           "XB, CB, PBX, PBY, or PBZ.");
            }

            
            if (CB_value != null || PBX_value != null || PBY_value != null || PBZ_value != null) {
                // The first mesh of the last source container holding meshes
                // supplies the initial bounds.
                Grid mesh = null;
                boolean foundMesh = false;
                
                // The loop does not stop, so a later container holding meshes overrides an earlier
                // one.
                for (PyroMod pyro : this.getSourceContainers()) {
                    if (pyro.getGridManager().isEmpty() == false) {
                        foundMesh = true;
                        mesh = pyro.getGridManager().iterator().next();
                    }
                }
                
                // See if we have a mesh to attach a VENT to
                if (!foundMesh) {
                    throw new FDSRecordFormatException(record, "The use of CB, PBX, PBY, or PBZ requires at least one grid to be\n" +
                                                               "defined, but no grids exist in the model.");
                }
                
                // Initialize mesh coordinates
                minpoint = mesh.getMinPoint();
                maxpoint = mesh.getMaxPoint();
                double meshminx = minpoint.x(lengthUnit);
                double meshmaxx = maxpoint.x(lengthUnit);
                double meshminy = minpoint.y(lengthUnit);
                double meshmaxy = maxpoint.y(lengthUnit);
                double meshminz = minpoint.z(lengthUnit);
                double meshmaxz = maxpoint.z(lengthUnit);
                
                // Every mesh in every source container is visited: with CB each mesh yields its
                // own vent, otherwise the bounds grow to cover all meshes.
                Iterator c_grids = this.getSourceContainers().iterator();
                while (c_grids.hasNext()) {
                    for (Grid currentMesh : ((PyroMod)c_grids.next()).getGridManager()) {
                        // bounds of the current mesh
                        minpoint = currentMesh.getMinPoint();
                        maxpoint = currentMesh.getMaxPoint();
                        double minx = minpoint.x(lengthUnit);
                        double maxx = maxpoint.x(lengthUnit);
                        double miny = minpoint.y(lengthUnit);
                        double maxy = maxpoint.y(lengthUnit);
                        double minz = minpoint.z(lengthUnit);
                        double maxz = maxpoint.z(lengthUnit);
                        
                        if (CB_value != null) {
                            // With CB set, each mesh gets a vent on the named boundary face.
                            if (CB_value.equals("XBAR0")) {
                                // XBAR0 = an NB in the x+ direction at X0
                                maxx = minpoint.x(lengthUnit);
                            } else if (CB_value.equals("XBAR")) {
                                // XBAR = an NB in the x- direction at XF
                                minx = maxpoint.x(lengthUnit);
                            } else if (CB_value.equals("YBAR0")) {
                                // YBAR0 = an NB in the y+ direction at Y0
                                maxy = minpoint.y(lengthUnit);
                            } else if (CB_value.equals("YBAR")) {
                                // YBAR = an NB in the y- direction at YF
                                miny = maxpoint.y(lengthUnit);
                            } else if (CB_value.equals("ZBAR0")) {
                                // ZBAR0 = an NB in the z+ direction at Z0
                                maxz = minpoint.z(lengthUnit);
                            } else if (CB_value.equals("ZBAR")) {
                                // ZBAR = an NB in the z- direction at ZF
                                minz = maxpoint.z(lengthUnit);
                            } else {
                                // An unknown CB name fails the whole record, even after earlier
                                // meshes have already produced boxes.
                                throw new FDSRecordFormatException(record, CB_value + " is an invalid model boundary.");
                            }
                            
                            // we have a defined box.  Create a VENT for it...
                            minpoint = new UnitPoint3D(minx, miny, minz, lengthUnit);
                            maxpoint = new UnitPoint3D(maxx, maxy, maxz, lengthUnit);
                            
                            // add the box to the list
                            UnitPoint3D[] pointPair = new UnitPoint3D[] { minpoint, maxpoint };
                            pointPairList.add(pointPair);
                            vecVentNames.add("Vent for " + currentMesh.getName() + " " + CB_value);
                            
                        } else {
                            // No CB_value set, so a PBX, PBY or PBZ value exists.
                            // Find the largest bounds of any of the meshes.
                            if (minx < meshminx) {
                                meshminx = minx;
                            }
                            if (maxx > meshmaxx) {
                                meshmaxx = maxx;
                            }
                            if (miny < meshminy) {
                                meshminy = miny;
                            }
                            if (maxy > meshmaxy) {
                                meshmaxy = maxy;
                            }
                            if (minz < meshminz) {
                                meshminz = minz;
                            }
                            if (maxz > meshmaxz) {
                                meshmaxz = maxz;
                            }
                        }
                    }
                }
                
                if (CB_value == null) {
                    // No CB_value, see which PBN_value is set, and choose the largest box
                    // available (this could be multiple meshes).
                    minpoint = null;
                    maxpoint = null;
                    if (PBX_value != null) {
                        // PBN is on the x coordinate.  All y coordinates should be
                        // the same, as should all z coordinates
                        minpoint = new UnitPoint3D(PBX_value.doubleValue(), meshminy, meshminz, lengthUnit);
                        maxpoint = new UnitPoint3D(PBX_value.doubleValue(), meshmaxy, meshmaxz, lengthUnit);
                    } else if (PBY_value != null) {
                        // PBY is on the y coordinate.
                        minpoint = new UnitPoint3D(meshminx, PBY_value.doubleValue(), meshminz, lengthUnit);
                        maxpoint = new UnitPoint3D(meshmaxx, PBY_value.doubleValue(), meshmaxz, lengthUnit);
                    } else if (PBZ_value != null) {
                        // PBZ
                        minpoint = new UnitPoint3D(meshminx, meshminy, PBZ_value.doubleValue(), lengthUnit);
                        maxpoint = new UnitPoint3D(meshmaxx, meshmaxy, PBZ_value.doubleValue(), lengthUnit);
                    }
                    
                    // At this point, we have just one box.  Use that.
                    UnitPoint3D[] pointPair = new UnitPoint3D[] { minpoint, maxpoint };
                    pointPairList.add(pointPair);
                    // The generated name also marks the vent as derived, which hides it further
                    // down.
                    vecVentNames.add("Vent #" + d_nextVentNum++);
                }
            }
            else if (XB != null) {
                // XB lists xmin, xmax, ymin, ymax, zmin, zmax
                minpoint = new UnitPoint3D(((Double)XB.get(0)).doubleValue(),
                                           ((Double)XB.get(2)).doubleValue(),
                                           ((Double)XB.get(4)).doubleValue(), lengthUnit);
                maxpoint = new UnitPoint3D(((Double)XB.get(1)).doubleValue(),
                                           ((Double)XB.get(3)).doubleValue(),
                                           ((Double)XB.get(5)).doubleValue(), lengthUnit);
                // No name is queued for XB, so the list stays empty and the vent is named from the
                // comment or the counter.
                pointPairList.add(new UnitPoint3D[] { minpoint, maxpoint });
            }
                

            
            // add as many vents as found
            for (int x = 0; x < pointPairList.size(); x++) {
                // Loop through the pairs of points making up the vent boxes
                UnitPoint3D[] pointPair = (UnitPoint3D[])pointPairList.get(x);
                minpoint = pointPair[0];
                maxpoint = pointPair[1];
                
                String ventName = null;
                if (vecVentNames.size() > 0) {
                    ventName = (String)vecVentNames.get(x); 
                }
                
                // Counts the axes in which the box has zero thickness.
                int axlscount = 0;
                if (minpoint.xu().equals(maxpoint.xu())) {
                    axlscount++;
                }
                if (minpoint.yu().equals(maxpoint.yu())) {
                    axlscount++;
                }
                if (minpoint.zu().equals(maxpoint.zu())) {
                    axlscount++;
                }
                
                if (axlscount != 1) {
                    // A vent must be flat in exactly one direction.
                    throw new FDSRecordFormatException(record, "Two of the six coordinates must be the same (i.e. xmin = " +
                                                               "xmax OR ymin = ymax OR zmin = zmax).");
                }
                // Orders the corners so that minpoint holds the smaller value on every axis.
                Rectifier.rectify(minpoint, maxpoint);
                Vent vent = new Vent(minpoint, maxpoint, null, getParsingInfo().getDefaultMaterial());
                

                // assign the vent's surface
                Object SURF_ID = record.getValue("SURF_ID");
                if (SURF_ID != null) {
                    // A SURF_ID naming no known surface fails the record instead of falling back
                    // to the default.
                    Material surface = this.getResource(SURF_ID, Material.class);
                    if (surface == null) {
                        throw new FDSRecordFormatException(record, "The surface, \"" + SURF_ID + ",\" does not exist.");
                    }
                    vent.setMaterial(surface);
                }
                else {
                    vent.setMaterial(getParsingInfo().getDefaultMaterial());
                }
                // check to see if the vent has a color
                Color color = this.parseColor(record);
                if (color != null) {
                    vent.setColor(color);
                } 
                else {
                    // use the color property
                    String colorString = (String)record.getValue("COLOR");
                    if (colorString != null) {
                        // INVISIBLE hides the vent, but the color is still looked up and applied.
                        if (colorString.equalsIgnoreCase("INVISIBLE")) {
                            vent.setVisible(false);
                        }
                        vent.setColor(FDSColors.getColor(colorString));
                    }
                }
                // check for the vent normal
                Double IOR_TEMP = (Double)record.getValue("IOR");
                if (IOR_TEMP != null) {
                    // IOR is read as a Double and cut to an int; only values fitting the plane of
                    // the vent pass.
                    int IOR = IOR_TEMP.intValue();
                    if (!vent.isFDSNormalValid(IOR)) {
                        throw new FDSRecordFormatException(record, "The specified VENT uses an incorrect value for IOR.  IOR must correspond with a value\n" +
                                            "normal to the plane in which the VENT lies, and it must be one of the following:\n" +
                                            "IOR=-1 : the vent's normal is in the -x direction\n" +
                                            "IOR=1  : the vent's normal is in the +x direction\n" +
                                            "IOR=-2 : the vent's normal is in the -y direction\n" +
                                            "IOR=2  : the vent's normal is in the +y direction\n" +
                                            "IOR=-3 : the vent's normal is in the -z direction\n" +
                                            "IOR=3  : the vent's normal is in the +z direction\n");
                    }
                    vent.setFDSNormal(IOR);
                }
                // see if the vent already exists
                Vent correctVent = (Vent)EventParser.getCorrectObject(d_allVents, vent);
                boolean ventAlreadyExists = (correctVent != vent);
                vent = correctVent;
                // name the vent if it isn't already named
                if (vent.getName() == null) {
                    String ventComment = record.getComment();
                    // A record comment takes priority as the name; the counter advances only when
                    // no name is otherwise found.
                    if (ventComment.equals("")) {
                        if (ventName == null) {
                            ventComment = new String("Vent #" + d_nextVentNum++);
                        }
                        else {
                            ventComment = ventName;
                        }
                    }
                    vent.taskSetName(ventComment).run();
                }
                // vents generated from CB, PBX, PBY or PBZ are hidden
                if (ventName != null) {
                    vent.setVisible(false);
                }
                // add any vent events
                EventParser.parseEvents(this, vent, record, 
                                        new String[]{"T_OPEN", "T_ACTIVATE"},
                                        new String[]{"T_CLOSE", "T_DEACTIVATE"},
                                        "HEAT_ACTIVATE", "HEAT_DEACTIVATE", getContainer().getHeatDetectors());
                if (!ventAlreadyExists) {
                    // add it to the model
                    getContainer().getObstructions().taskAdd(vent).run();
                    this.flagPyroTypeAffected(Vent.class);
                    // Stored only after all settings are applied, so its key reflects the final
                    // properties.
                    this.d_allVents.put(vent.getPropertyHashString(), vent);
                }
            }
        }
        catch (FDSRecordFormatException e) {
            error = true;
            ex = e;
        }
        catch (ClassCastException e) {
            error = true;
        } catch (ArrayIndexOutOfBoundsException e) {
            error = true;
        }

        if (error) {
            if (ex != null) {
                throw ex;
            }
            throw new FDSRecordFormatException(record);
        }
        return true;
    }

    
	public void done() {
    }

    
	/**
	 * Reads the object as a Double in the FDS length unit; a value of any other type throws
	 * ClassCastException.
	 */
	private UnitDouble makeDouble(Object o) {
        return new UnitDouble(((Double)o).doubleValue(), FdsSISystem.getInstance().getLengthUnit());
    }
}
