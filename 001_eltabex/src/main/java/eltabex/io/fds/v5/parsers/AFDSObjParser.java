package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.EvacProps;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.util.IObjectFilter;

/**
 * Simply skeleton code that keeps track of the added objects. Contains the logic that ties obstructions that
 * share the same name into a composite object.
 *
 */
public abstract class AFDSObjParser extends AFDS5Parser {
	
	/**
	 * Numbers for generated names; it rises only when no comment gives a name.
	 */
	private int d_nextObjNum = 1;
	/**
	 * Each value is either one FDSObject or a List of them; insertion order fixes the order in
	 * which objects are added.
	 */
	private Map<String, Object> d_compositesMap = new LinkedHashMap<String, Object>();

	public AFDSObjParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	/**
	 * The record's comment is used as the name when it has one, so objects sharing a comment merge
	 * into one composite in done().
	 */
	protected String generateName(FDSParseRecord r, String type) {
		String name = r.getComment();
    	if(name == null || name.equals("")) {
    		name = String.format(Intl.__("%1$s #%2$d"), type, d_nextObjNum++);
    	}
    	return name;
	}

	protected void addObject(FDSObject addObject) {
		// Objects are grouped only by name; nothing here is added to the model until done().
		final Object o = d_compositesMap.get(addObject.getName());
		if(o == null) { //1st object with this name.
			d_compositesMap.put(addObject.getName(), addObject);
		} else if(o instanceof List) { //Found multiple objects with same name, add to list.
			@SuppressWarnings("unchecked")
			List<FDSObject> objs = (List<FDSObject>) o;
			objs.add(addObject);
		} else { //2nd object with this name, replace the single object with a list.
			List<FDSObject> objs = new ArrayList<FDSObject>();
			objs.add((FDSObject) o);
			objs.add(addObject);
			d_compositesMap.put(addObject.getName(), objs);
		}
	}
	
	@Override
	public void done() throws FDSRecordFormatException {
		// Single names become plain obstructions and repeated names become one composite named
		// after them.
		final FDSComposite obsts = getContainer().getObstructions();
		
		for(Map.Entry<String, Object> e : d_compositesMap.entrySet()) {
			Object val = e.getValue();
			if(val instanceof FDSObject) {
				final FDSObject obj = (FDSObject) val;
				obsts.taskAdd(obj).run();
				flagObjectAdded(obj);
			} else {
				assert val instanceof List;
				@SuppressWarnings("unchecked")
				final List<FDSObject> objs = (List<FDSObject>) val;
				FDSComposite comp = new FDSComposite(e.getKey());
				comp.taskAddAll(objs).run();
				obsts.taskAdd(comp).run();
				flagObjectAdded(comp);
			}
		}
	}
	
	/**
	 * An unknown MULT warns and returns the object unchanged.
	 */
	protected FDSObject applyMult(FDSParseRecord r, String f_mult, FDSObject o) {
		final String m = r.getString(f_mult, false);
		if(m != null) {
			final Multiplier mult = getParsingInfo().getMultiplier(m);
			if(mult != null) {
				return mult.applyTo(o);
			} else {
				addWarning(r, String.format(Intl.__("Could not find MULT record, \"%s\""), m), String.format(Intl.__("Ignoring MULT and adding %s as defined."), r.getType()));
			}
		}
		return o;
	}
	
	/**
	 * Returns the default surface from the model's MISC settings.
	 * 
	 * @return
	 */
	protected Surface getDefaultMat() {
		return getContainer().getSimParams().getMisc().getSurfDefault();
    }
	
	/**
	 * A null ID means the MISC default surface, while an ID that is unknown or filtered out is an
	 * error.
	 */
	protected Surface getSurfaceSafe(FDSParseRecord r, String surfID, IObjectFilter<Surface> filter) throws FDSRecordFormatException {
		
		//Did the user even specify a surface?
		if(surfID == null)
			return getDefaultMat();
		
		//Is there a surface that goes by that name?
		final Surface s = getParsingInfo().findSurface(surfID);
		if(s == null)
			throw new FDSRecordFormatException(r, String.format(Intl.__("The SURF, %s, does not exist in the model."), surfID));
		
		//Can the surface be applied to the object?
		if(filter.shouldFilter(s))
			throw new FDSRecordFormatException(r, String.format(Intl.__("The SURF, %1$s, cannot be applied to the %2$s."), surfID, r.getType()));
		
		return s;
	}
	
	protected EvacProps parseEvac(FDSParseRecord r, String f_meshPeople_name, String f_meshFaces_name) throws FDSRecordFormatException {
		// A missing EVACUATION flag stays distinct from an explicit false.
		int mode = 0; //0 - undefined, 1 - no evac, 2 - evac.
		final Boolean evac = r.getBoolean("EVACUATION");
		if(evac == null) {
			mode = 0;
		} else if(evac) {
			mode = 2;
		} else if(!evac) {
			mode = 1;
		}
		
		Grid mesh = null;
		if(r.contains("MESH_ID")) {
			// A MESH_ID naming no grid is an error, not a warning.
			mesh = findObject(r, Grid.class, r.getString("MESH_ID"), true);
		}
		
		//See if the user actually used any parameters on evac.
		if(mesh == null && mode == 0) {
			return EvacProps.DEFAULT;
		}
		
		return EvacProps.get(mode, mesh);
	}
}
