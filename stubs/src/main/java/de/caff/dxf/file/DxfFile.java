/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfFile, used by eltabex.dxf, eltabex.Actions and
 * eltabex.mv.ModelView: reads an ASCII DXF file, i.e. pairs of
 * lines holding a group code and a value. It keeps the layers of the TABLES section, the block
 * definitions of the BLOCKS section and the entities of the ENTITIES section; the entity types
 * with a class of their own are LINE, POINT, CIRCLE, ARC, ELLIPSE, SPLINE, 3DFACE, SOLID, TRACE,
 * POLYLINE (with its VERTEX entities), LWPOLYLINE and INSERT. Binary DXF is refused.
 */
package de.caff.dxf.file;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DxfFile {
	private final DxfEntities d_entities = new DxfEntities();
	private final Map<String, DxfBLOCK> d_blocks = new HashMap<String, DxfBLOCK>();
	private final Map<String, DxfLAYER> d_layers = new HashMap<String, DxfLAYER>();

	private BufferedReader d_in;
	private int d_line;
	private boolean d_eof;
	/** the group read ahead: code and value */
	private int d_code;
	private String d_value;

	public DxfFile(String path) throws DxfException {
		try {
			d_in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1));
			try {
				read();
			} finally {
				d_in.close();
			}
		} catch (IOException e) {
			throw new DxfException(path + ": " + e.getMessage(), e);
		} catch (NumberFormatException e) {
			throw new DxfException(path + ", line " + d_line + ": " + e.getMessage(), e);
		}
	}

	public DxfEntities getEntities() {
		return d_entities;
	}

	/** @return the block definition of the name, or null */
	DxfBLOCK getBlock(String name) {
		return d_blocks.get(name);
	}

	/** Reads the next group into d_code, d_value; false (and d_eof set) at the end of the file. */
	private boolean next() throws IOException, DxfException {
		String code = d_in.readLine();
		if (code == null) {
			d_eof = true;
			return false;
		}
		d_line++;
		if (d_line == 1 && code.startsWith("AutoCAD Binary DXF"))
			throw new DxfException("binary DXF is not supported");
		String value = d_in.readLine();
		if (value == null)
			throw new DxfException("line " + d_line + ": group code without a value");
		d_line++;
		d_code = Integer.parseInt(code.trim());
		d_value = value.trim();
		return true;
	}

	/** @return true if the group read ahead is the 0 group of the name, before the end of the file */
	private boolean at(String name) {
		return !d_eof && d_code == 0 && d_value.equals(name);
	}

	/** @return true if the group read ahead is a 0 group that is none of the names */
	private boolean atOther(String... names) {
		if (d_eof || d_code != 0)
			return false;
		for (String n : names)
			if (d_value.equals(n))
				return false;
		return true;
	}

	/** Reads on to the next 0 group. */
	private void skipGroups() throws IOException, DxfException {
		while (next() && d_code != 0)
			;
	}

	private void read() throws IOException, DxfException {
		next();
		while (!d_eof && !at("EOF")) {
			if (!at("SECTION")) {
				next();
				continue;
			}
			next();
			String section = d_value;
			skipGroups();
			while (atOther("ENDSEC", "EOF")) {
				if (section.equals("ENTITIES"))
					d_entities.add(readEntity());
				else if (section.equals("BLOCKS") && at("BLOCK"))
					readBlock();
				else if (section.equals("TABLES") && at("LAYER"))
					readLayer();
				else
					skipGroups();
			}
			if (at("ENDSEC"))
				next();
		}
		for (DxfEntity e : d_entities.getModelSpaceEntitySet().getEntities())
			resolveLayers(e);
		for (DxfBLOCK b : d_blocks.values()) {
			resolveLayers(b);
			for (DxfEntity e : b.getEntities().getEntities())
				resolveLayers(e);
		}
	}

	private void resolveLayers(DxfEntity e) {
		e.setLayer(getLayer(e.getLayerName()));
		if (e instanceof DxfPOLYLINE)
			for (DxfEntity v : ((DxfPOLYLINE)e).getVertices().getEntities())
				v.setLayer(getLayer(v.getLayerName()));
	}

	/** A layer not in the LAYER table is made with the default color and line type. */
	private DxfLAYER getLayer(String name) {
		DxfLAYER l = d_layers.get(name);
		if (l == null) {
			l = new DxfLAYER();
			d_layers.put(name, l);
		}
		return l;
	}

	/** Reads a LAYER table entry (name in group 2). */
	private void readLayer() throws IOException, DxfException {
		List<String[]> groups = new ArrayList<String[]>();
		String name = "0";
		while (next() && d_code != 0) {
			if (d_code == 2)
				name = d_value;
			groups.add(new String[] { Integer.toString(d_code), d_value });
		}
		DxfLAYER l = getLayer(name);
		for (String[] g : groups)
			l.group(Integer.parseInt(g[0]), g[1]);
	}

	/** Reads one entity starting at its 0 group, with the entities that belong to it. */
	private DxfEntity readEntity() throws IOException, DxfException {
		DxfEntity e = newEntity(d_value);
		while (next() && d_code != 0)
			e.group(d_code, d_value);
		if (e instanceof DxfPOLYLINE) {
			List<DxfVERTEX> vertices = new ArrayList<DxfVERTEX>();
			while (at("VERTEX"))
				vertices.add((DxfVERTEX)readEntity());
			((DxfPOLYLINE)e).setVertices(vertices);
			skipSeqend();
		} else if (e instanceof DxfINSERT && e.integer(66, 0) == 1) {
			// attributes follow, up to SEQEND
			while (atOther("SEQEND", "ENDSEC", "ENDBLK", "EOF"))
				skipGroups();
			skipSeqend();
		}
		return e;
	}

	private void skipSeqend() throws IOException, DxfException {
		if (at("SEQEND"))
			skipGroups();
	}

	/** Reads a BLOCK, its entities and its ENDBLK. */
	private void readBlock() throws IOException, DxfException {
		DxfBLOCK b = new DxfBLOCK();
		while (next() && d_code != 0)
			b.group(d_code, d_value);
		while (atOther("ENDBLK", "ENDSEC", "EOF"))
			b.add(readEntity());
		if (at("ENDBLK"))
			skipGroups();
		d_blocks.put(b.getBlockName(), b);
	}

	private static DxfEntity newEntity(String type) {
		switch (type) {
			case "LINE": return new DxfLINE();
			case "POINT": return new DxfPOINT();
			case "CIRCLE": return new DxfCIRCLE();
			case "ARC": return new DxfARC();
			case "ELLIPSE": return new DxfELLIPSE();
			case "SPLINE": return new DxfSPLINE();
			case "3DFACE": return new Dxf3DFACE();
			case "SOLID": return new DxfSOLID();
			case "TRACE": return new DxfTRACE();
			case "POLYLINE": return new DxfPOLYLINE();
			case "VERTEX": return new DxfVERTEX();
			case "LWPOLYLINE": return new DxfLWPOLYLINE();
			case "INSERT": return new DxfINSERT();
			default: return new DxfEntity(type, "AcDbEntity");
		}
	}
}
