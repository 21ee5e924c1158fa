package eltabex.legacy_2006_2.io;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.TextureDB;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.domain.Ramp;
import eltabex.legacy_2006_2.domain.RampRecord;
import eltabex.legacy_2006_2.domain.TextureInfo;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;
import melvotra.util.Warning;

/**
 * Collects SURF and RAMP records during parsing and only builds materials with their ramps in
 * done(), since a RAMP may appear after the SURF that uses it.
 */
class SurfProcessor extends AFDSRecordProcessor{

    /** FDS RAMP records (unrelated to RampRecords) stored for tracking. */
    private Map<String, Collection<UnitlessRampRecord>> d_allRampRecords =
        new TreeMap<String, Collection<UnitlessRampRecord>>();
    /** Materials that will be added to the simulation. */
    private Map<String, MaterialRecPair> d_tempMats =
        new TreeMap<String, MaterialRecPair>();

    public SurfProcessor(FDSParsingInfo info){
        super(info);

        // All of the materials that already exist in the model must be
        // checked for consistency with the RAMP records that will be loaded
        // from the file.  Since this operation need only be performed once,
        // the existing materials are loaded up in the constructor and checked
        // in the 'done' method.

        for (Material m : getContainer().getMaterials()){
            if (!Material.isPredefinedMaterial(m.getName())){
                d_tempMats.put(m.getName(), new MaterialRecPair(m, null));
            }
        }

    }

    public String getFDSTypeParsed(){
        return "SURF";
    }
    
    private java.awt.image.BufferedImage getTexImage(String fileName)
    throws java.io.IOException {
        // Assumes the database directory holds a "textures" folder; without it indexing [0]
        // throws.
        File texDir = super.getParsingInfo().getContainer().getDBDir().
            listFiles(new java.io.FilenameFilter() {
                    public boolean accept(File parent, String file) {
                        return file.equals("textures");
                    }
                })[0];
        File texFile = new File(texDir, fileName);
        // isInFolder rejects names that resolve outside the folder, such as ones using "..".
        if (texFile.exists() && isInFolder(texDir, texFile)) {
            return javax.imageio.ImageIO.read(texFile);
        }
        // The texture wasn't found in the database. Try getting the 
        // texture from the parent directory.
        String currPathStr = super.getParsingInfo().getCurrentParsingFile();
        // Assumes the current path contains the file separator; otherwise lastIndexOf returns -1
        // and substring throws.
        String parentPathStr = currPathStr.substring(0,
            currPathStr.lastIndexOf(System.getProperty("file.separator")));
        File parentFile = new File (parentPathStr);
        // Look for the texture on the master file.
        File texInMaster = new File (parentFile, fileName);
        if (texInMaster.exists() && isInFolder(parentFile, texInMaster)) {
            java.awt.image.BufferedImage inImage =
                javax.imageio.ImageIO.read(texInMaster);
            // Draws into a new image so the returned copy is detached from the read image.
            java.awt.image.BufferedImage out = new 
                java.awt.image.BufferedImage(inImage.getWidth(),
                    inImage.getHeight(), inImage.getType());
            java.awt.Graphics2D g2 = out.createGraphics();
            g2.drawImage(inImage, null, 0, 0);
            g2.dispose();
            return out;
        }
        // We can't find the texture.
        return null;
    }

    /**
     * Returns true when any canonical parent of file equals the canonical folder; a null folder
     * means the working directory.
     */
    private static boolean isInFolder(File folder, File file)
    throws java.io.IOException {
        File base = (folder != null ? folder : new File("")).getCanonicalFile();
        for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
            if (p.equals(base)) {
                return true;
            }
        }
        return false;
    }

    public boolean process(FDSInputRecord rec)
    throws FDSRecordFormatException {
        // We're only interested in the SURF and RAMP records.
        // Get the parsing info.
        FDSParsingInfo info = super.getParsingInfo();
        
        boolean fail = false;
        try {
            if ("SURF".equals(rec.getType())) {
                String id = (String)rec.getValue("ID");
                // do not override predefined materials with materials from the file
                if(Material.isPredefinedMaterial(id))
                    return(true);
                if (id == null || id.equals("")) {
                    throw new FDSRecordFormatException(rec, "Every SURF " +
                            "must have an ID.");
                }
                Color c = parseColor(rec);
                if (c == null) {
                    c = info.getDefaultMaterial().getColor();
                }

                Material m;
                String texName = ((String)rec.getValue("TEXTURE_MAP"));
                if (texName != null) {
                    TextureDB texDB = super.getContainer().getTextureDB();
                    // Texture sizes must be at least 0 and default to 1 when absent.
                    DoubleValueRange range = DoubleValueRange.createCheckedMin(0, true);
                    double secWidth = rec.extractDouble("TEXTURE_WIDTH", 1, range);
                    double secHeight = rec.extractDouble("TEXTURE_HEIGHT", 1, range);
                    
                    TextureInfo tex = null;
                    if (texDB.names().contains(texName)) {
                        // The texture exists in the database.
                        tex = new TextureInfo(texDB.getDefaultInfo(texName));
                    } else {
                        // The texture wasn't found in the database.
                        if (info.getCurrentParsingFile() != null) {
                            File texFile;
                            try {
                                // Try getting the texture's parent directory.
                                texFile = new File (info.getCurrentParsingFile());
                                File texParent = texFile.getParentFile();
                                File texSource = new File(texParent, texName);
                                // Textures outside the input file's folder are refused and end up
                                // as the warning below.
                                if (!isInFolder(texParent, texSource)) {
                                    throw new java.io.IOException("Texture not in the folder of the input file: " + texName);
                                }
                                // Add the texture to the database.
                                tex = texDB.addToDB(texSource);
                                if(tex!=null){
                                    tex = new TextureInfo(tex);
                                    // Update the informations about the texture.
                                    TextureInfo infoInDB = texDB.getDefaultInfo(tex.getTexID());
                                    // Size given in the record is written to the database entry as
                                    // well as to the copy used by this material.
                                    if(rec.getValue("TEXTURE_WIDTH")!=null) infoInDB.setWidth(new UnitDouble(secWidth, SI.METER));
                                    if(rec.getValue("TEXTURE_HEIGHT")!=null) infoInDB.setHeight(new UnitDouble(secHeight, SI.METER));
                                }
                            } catch (Throwable iE) {
                                tex = null;
                                addWarning(rec, "Unable to create texture: " +
                                        texName, "Texture Removed");
                                iE.printStackTrace();
                            }
                        }
                    }
                    
                    if (tex != null) {
                        // We're using a texture file, not just a color.
                        if(rec.getValue("TEXTURE_WIDTH")!=null) tex.setWidth(new UnitDouble(secWidth, SI.METER));
                        if(rec.getValue("TEXTURE_HEIGHT")!=null) tex.setHeight(new UnitDouble(secHeight, SI.METER));
                        m = new Material(id, c, tex);
                    } else {
                        // The texture wasn't found for importing into Eltabex.
                        m = new Material(id, c);
                    }

                } else {
                    // No texture map is specified.
                    m = new Material(id, c);
                }
                // Copy every known material value present in the record.
                // A value of the wrong type fails the record.
                Set<String> matValueNames = Material.getValueNames();
                Iterator<String> iter = matValueNames.iterator();
                String key;
                Object val;
                while (iter.hasNext()) {
                    key = iter.next();
                    val = rec.getValue(key);
                    // Skip the keys/values that didn't exist.
                    if (val == null){
                        continue;
                    }else if(Material.getRampInfo(key) != null){
                        // We'll match these up later in the done() method.
                        m.setValue(key, val);
                    }else{
                        Material.ValueInfo mInfo = Material.getValueInfo(key);
                        
                        // Check the value type.
                        if(!mInfo.d_fdsParsingDataType.isInstance(val)){
                            throw new ClassCastException();
                        }
                        
                        m.setValue(key, mInfo.convertFDSValueToPyroValue(val));
                    }
                }
                String partID = (String)m.getValue("PART_ID");
                // PART_ID must name a particle already parsed.
                if (partID != null &&
                        getResource(partID, PartRecord.class) == null) {
                    throw new FDSRecordFormatException(rec, "No particle with " +
                            "the id (PART_ID), \"" + partID + ",\" could be " +
                            "found in the model.");
                }

                if(m.getValue("PHASE") == null){
                    // User didn't specify a phase, set it to SOLID.
                    m.setValue("PHASE", "SOLID");
                }

                // Store this material for adding later, in the done()
                // method.
                d_tempMats.put(m.getName(), new MaterialRecPair(m, rec));
                return true;
                
            }else if ("RAMP".equals(rec.getType())){
                String id = (String)rec.getValue("ID");
                Double t = (Double)rec.getValue("T");
                Double f = (Double)rec.getValue("F");
                
                // RAMP points are grouped by ID in file order; each record adds one point.
                if (id == null || t == null || f == null){
                    throw new FDSRecordFormatException(rec, "RAMP records " +
                            "must specify an ID, RAMP_T, and RAMP_F.");
                }
                
                UnitlessRampRecord r = new UnitlessRampRecord(t.doubleValue(), f.doubleValue());
                
                // Check to see if the ramp is already in the list.
                
                Collection<UnitlessRampRecord> rList = d_allRampRecords.get(id);
                if (rList == null){
                    rList = new Vector<UnitlessRampRecord>();
                    d_allRampRecords.put(id, rList);
                }
                
                // Add this record to the list.
                
                rList.add(r);
                
                return true;
            }
            // Not a RAMP or a SURF
            return false;
        } catch (ClassCastException ce) {
            fail = true;

        } catch (ArrayIndexOutOfBoundsException ei) {
            fail = true;
        } catch (FDSRecordFormatException re) {
            // At debug level 0 format errors abort; otherwise the record is dropped and parsing
            // goes on.
            if (getParsingInfo().getDebugLevel() == 0) {
                throw re;
            } else {
                return false;
            }
        } catch (Exception e) {
            fail = true;
        }
        if (fail) {
            if (getParsingInfo().getDebugLevel() == 0) {
                throw new FDSRecordFormatException(rec);
            } else {
                return false;
            }
        }else {
            return true;
        }
    }

    public Material makeMatValid(MaterialRecPair pair) {
        Collection<? extends Warning> w = Material.validateMaterial(pair.d_mat);
        for (Warning s : w) {
            addWarning(pair.d_rec, s.getWarning(), s.getActionTaken());
        }
        return pair.d_mat;
    }

    public void done() throws FDSRecordFormatException{
        // Assemble the ramps and add the materials that already exist in the
        // model.
        // For each new material.
        MaterialRecPair pair;
        // For each ramp within the material.
        String rampType;
        String rampName;
        Collection<UnitlessRampRecord> unitlessRRList;
        Collection<RampRecord> rampRecords;
        Ramp ramp;
        Material.RampInfo rInfo;
        UnitlessRampRecord rr;  // ramp record.
        
        // Runs once for all queued materials, after every RAMP in the file is known.
        for (Iterator<MaterialRecPair> iter1 = d_tempMats.values().iterator(); iter1.hasNext();){
            pair = iter1.next();
            
            for (Iterator<String> iter2 = Material.getRampTypes().iterator();
            iter2.hasNext();){
            rampType = iter2.next();
            rampName = (String)pair.d_mat.getValue(rampType);
            
            if (rampName == null){
                // The ramp wasn't set.
                continue;
            }
            
            unitlessRRList = d_allRampRecords.get(rampName);
            // A ramp name with no RAMP records aborts at debug level 0; otherwise the reference is
            // cleared.
            if (unitlessRRList == null){
                // The user tried to reference a nonexistant ramp
                // within their material.
                if (getParsingInfo().getDebugLevel() == 0){
                    // Existing materials have no record, so the error is raised without one.
                    if(pair.d_rec!=null)
                        throw new FDSRecordFormatException(pair.d_rec, "The RAMP, " +
                            rampName + ", does not exist in the model.");
                    else
                        throw new FDSRecordFormatException("The RAMP, " +
                            rampName + ", does not exist in the model.");
                }else{
                    // Debug level one means continue the import despite the
                    // error. Set the ramp to null, then it will be added
                    // automatically without bugging out.
                    pair.d_mat.setValue(rampType, null);
                }
                
            }else{
                // Okay, the ramp exists, now we just have to convert
                // the dimensionless ramp associated with the material
                // to a dimensioned one.
                rInfo = Material.getRampInfo(rampType);
                rampRecords = new Vector<RampRecord>(unitlessRRList.size());
                
                // Convert each unitless ramp record.
                
                for (Iterator<UnitlessRampRecord> iter3 = unitlessRRList.iterator();
                iter3.hasNext();){
                rr = iter3.next();
                // Each point gets units from the ramp type, e.g. T=20, F=0.5 become 20 and 0.5 in
                // that ramp's SI units.
                rampRecords.add(
                        new RampRecord(rampName,
                        new UnitDouble(rr.d_k,
                        FdsSISystem.getInstance().getUnit(rInfo.d_tUnit)),
                        new UnitDouble(rr.d_v,
                        FdsSISystem.getInstance().getUnit(rInfo.d_fUnit)),
                        rInfo.d_tUnit,
                        rInfo.d_fUnit));
                }
                
                // Construct the dimensioned ramp and set the material value.
                
                ramp = new Ramp(rampName, rampRecords);
                pair.d_mat.setValue(rampType, ramp);
            }
        }
        
        // Materials can now determine thermal profiles automagically.
        
        pair.d_mat.recalcProfilePath();
        
        // The material should be valid at this point, if not, check it and
        // add warnings to the pair's record.
        
        pair.d_mat = makeMatValid(pair);
        
        // Runs after ramps are resolved so profile and validation see the final ramp objects.
        Material oldMat;
        
        // If the material already exists, replace it.
        
        if ((oldMat = getContainer().getMaterials().get(pair.d_mat.getName())) != null){
            // Replacing by name keeps a single material per name in the model.
            getContainer().getMaterials().taskRemove(oldMat, pair.d_mat).run();
        }else{
            getContainer().getMaterials().taskAdd(pair.d_mat).run();
        }
        
        flagPyroTypeAffected(Material.class);
        }
    }
    
    /**
     * Ramp point as read from the file, before units are known: d_k is T and d_v is F.
     */
    private static class UnitlessRampRecord{
        
        private double d_k;     // independent variable
        private double d_v;     // dependent variable.
        
        public UnitlessRampRecord(double k, double v){
            d_k = k;
            d_v = v;
        }
    }
    
    /**
     * d_rec is null for materials already in the model before parsing.
     */
    private static class MaterialRecPair{
        
        Material d_mat;
        FDSInputRecord d_rec;   // SURF type record.
        
        public MaterialRecPair(Material mat, FDSInputRecord rec){
            d_mat = mat;
            d_rec = rec;
        }
    }
}
