/*
 * Reads a sectioned text description of a building model and adds its groups, materials and
 * box-shaped solids and holes to a Serialized data set. open reads line by line and hands each
 * line to the parser of the most recent section header. Each parser makes a tokenizer with
 * newTokenizer and uses the read helpers, which throw IOException on the first unexpected token.
 * Parent and material numbers are 0-based positions in the lists of groups and materials read so
 * far, so those sections must come before the entries that refer to them. Solids and holes are
 * attached to their group while parsing, but groups are linked to parents or to the obstruction
 * list only after the whole file is read.
 */
package eltabex.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.domain.Serialized;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.Obstruction;

import melvotra.geometry.objs.AABoxGeom;

public class BimImporter
{
	/**
	 * Section codes held in partype; open starts at -1, which matches no case, so lines before the
	 * first header are ignored.
	 */
	static private final int PT_GROUPS = 0;
	static private final int PT_MATERIALS = 1;
	static private final int PT_WALLS = 2;
	static private final int PT_SLABS = 3;
	static private final int PT_FURNISHINGS = 4;
	static private final int PT_HOLES = 5;

	/*
	 * FORMAT
	 *[groups]
	 * id: parentgroup "name"
	 *[materials]
	 * id: "name"
	 *[walls], [slabs], [furnishings]
	 * id: parentgroup material "name" minx maxx miny maxy minz maxz
	 *[holes]
	 * id: parentgroup "name" minx maxx miny maxy minz maxz
	 */

	static public void open(Serialized ds, String path) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(path));
		// Surface given to solids whose material number is -1.
		Surface surfDefault = ds.surfmgr.get((Object)"INERT");
		int partype = -1;
		// Keeps each group's raw parent number until all groups exist, so parents are resolved
		// only after reading; keys are compared by identity.
		Map<FDSComposite, Integer> groupparent = new IdentityHashMap<FDSComposite, Integer>();
		List<FDSComposite> groups = new ArrayList<FDSComposite>();
		List<Surface> surfaces = new ArrayList<Surface>();
		List<FDSObject> walls = new ArrayList<FDSObject>();
		List<FDSObject> holes = new ArrayList<FDSObject>();
		List<FDSObject> furnishings = new ArrayList<FDSObject>();
		List<FDSObject> slabs = new ArrayList<FDSObject>();
		int linenum = 0;
		try
		{
			String line;

			for(;(line=reader.readLine())!=null;)
			{
				linenum++;
				// Trimming lets headers with surrounding spaces still match and turns blank lines
				// into empty strings that the length check skips.
				line = line.trim(); //strip surrounding whitespace

				//determine section
				if(line.equals("[groups]"))       { partype = PT_GROUPS; continue; }
				if(line.equals("[materials]"))    { partype = PT_MATERIALS; continue; }
				if(line.equals("[walls]"))        { partype = PT_WALLS; continue; }
				if(line.equals("[slabs]"))        { partype = PT_SLABS; continue; }
				if(line.equals("[furnishings]"))  { partype = PT_FURNISHINGS; continue; }
				if(line.equals("[holes]"))        { partype = PT_HOLES; continue; }

				//read
				if(line.length() > 0)
				{
					switch(partype)
					{
						case PT_GROUPS:       { FDSComposite group = parseGroup(line, groupparent);    if(group!=null) groups.add(group); break; }
						case PT_MATERIALS:    { Surface surf = parseMaterial(line);                    if(surf!=null)  surfaces.add(surf); break; }
						case PT_WALLS:        { FDSObject wall = parseSolid(line, groups, surfDefault, surfaces);    if(wall!=null) walls.add(wall); break; }
						case PT_HOLES:        { FDSObject hole = parseHole(line, groups);              if(hole!=null)  holes.add(hole); break; }
						case PT_FURNISHINGS:  { FDSObject furnishing = parseSolid(line, groups, surfDefault, surfaces);       if(furnishing!=null) furnishings.add(furnishing); break; }
						case PT_SLABS:        { FDSObject slab = parseSolid(line, groups, surfDefault, surfaces);           if(slab!=null) slabs.add(slab); break; }
					}
				}
			}
		}
		catch(IOException ex)
		{
			// Token errors are rethrown with the 1-based number of the last line read; the finally
			// block closes the reader on both paths.
			throw new IOException(String.format(Intl.__("Error on line %d: %s"), linenum, ex.getMessage()));
		}
		finally
		{
			reader.close();
		}

		//prepare data for model
		//root objects are assigned directly to obstructions
		List<FDSObject> rootobj = new ArrayList<FDSObject>();
		// Parent -1 marks a top-level group, and any other value is a position in groups: for
		// lines `0: -1 "Site"` then `1: 0 "Floor"`, Floor is added to Site and only Site becomes a
		// root.
		for(Map.Entry<FDSComposite,Integer> e : groupparent.entrySet())
		{
			if(e.getValue() == -1)
			{
				rootobj.add(e.getKey());
			}
			else
			{
				groups.get(e.getValue()).taskAdd(e.getKey()).run();
			}
		}

		ds.surfmgr.taskAddAll(surfaces).run();
		ds.obstructions.taskAddAll(rootobj).run();
	}

	static private StreamTokenizer newTokenizer(String line)
	{
		// A new tokenizer is made for each line; number parsing reads "-1" and "0.25" as
		// TT_NUMBER, ':' stays an ordinary character token, and double quotes let names contain
		// spaces.
		StreamTokenizer t = new StreamTokenizer(new StringReader(line));
		t.eolIsSignificant(false);
		t.lowerCaseMode(false);
		t.parseNumbers();
		t.quoteChar('"');
		return t;
	}

	static private void checkToken(StreamTokenizer t, int ct) throws IOException
	{
		// Each call consumes exactly one token; a quoted string reports the quote character as its
		// type, and an ordinary character reports itself.
		if(t.nextToken() != ct)
			throw new IOException(Intl.__("Could not read file")); //file corrupt
	}

	static private String readString(StreamTokenizer t) throws IOException
	{
		checkToken(t, '"');
		return t.sval;
	}

	static private double readDouble(StreamTokenizer t) throws IOException
	{
		checkToken(t, StreamTokenizer.TT_NUMBER);
		return t.nval;
	}

	static private int readInt(StreamTokenizer t) throws IOException
	{
		checkToken(t, StreamTokenizer.TT_NUMBER);
		// The cast truncates toward zero, so 2.9 reads as 2.
		return (int)t.nval;
	}

	static private void skipChar(StreamTokenizer t, char ch) throws IOException
	{
		checkToken(t, ch);
	}

	static private FDSComposite parseGroup(String line, Map<FDSComposite,Integer> groups) throws IOException
	{
		StreamTokenizer t = newTokenizer(line);
		// Only the line's order matters for later references; the number before ':' is read but
		// not kept.
		readInt(t); //skip leading number
		skipChar(t, ':');
		int pargroup = readInt(t) ;
		String name = readString(t);
		FDSComposite group = new FDSComposite(name);
		groups.put(group, pargroup);
		return group;
	}

	static private Surface parseMaterial(String line) throws IOException
	{
		StreamTokenizer t = newTokenizer(line);
		readInt(t); //skip leading number
		skipChar(t, ':');
		String name = readString(t);
		Surface surf = new Surface(name);
		return surf;
	}

	static private AABoxGeom readGeom(StreamTokenizer t) throws IOException
	{
		// Values come as min/max pairs per axis, x then y then z, and are regrouped into two
		// corners: `0 5 0 0.2 0 3` gives (0,0,0) to (5,0.2,3).
		double minx = readDouble(t);
		double maxx = readDouble(t);
		double miny = readDouble(t);
		double maxy = readDouble(t);
		double minz = readDouble(t);
		double maxz = readDouble(t);
		return new AABoxGeom(new Point3d(minx, miny, minz),
		                     new Point3d(maxx, maxy, maxz), 0);
	}

	static private FDSObject parseSolid(String line, List<FDSComposite> groups, Surface surfDefault, List<Surface> surfaces) throws IOException
	{
		StreamTokenizer t = newTokenizer(line);
		readInt(t); //skip leading number
		skipChar(t, ':');
		int pargroup = readInt(t) ;
		int matid = readInt(t);
		String name = readString(t);
		AABoxGeom geom = readGeom(t);

		// matid is a position in the materials read so far, and -1 selects the default; `3: 0 -1
		// "Wall" 0 5 0 0.2 0 3` becomes an INERT box in the first group.
		Surface surf = (matid!=-1) ? surfaces.get(matid): surfDefault;
		Obstruction obs = new Obstruction(name, geom, new Surface[] { surf });

		//parent assignment; objects without a parent group are discarded
		if(pargroup != -1)
		{
			groups.get(pargroup).taskAdd(obs).run();
			return obs;
		}
		return null;
	}

	static private FDSObject parseHole(String line, List<FDSComposite> groups) throws IOException
	{
		StreamTokenizer t = newTokenizer(line);
		readInt(t); //skip leading number
		skipChar(t, ':');
		int pargroup = readInt(t) ;
		String name = readString(t);
		AABoxGeom geom = readGeom(t);

		// Holes carry no material, so their syntax has no material field.
		Hole hole = new Hole(name, geom);

		//parent assignment; objects without a parent group are discarded
		if(pargroup != -1)
		{
			groups.get(pargroup).taskAdd(hole).run();
			return hole;
		}
		return null;
	}

}
