package eltabex.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import eltabex.domain.Serialized;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Obstruction;

/**
 * Reading the BIM text format laid out in BimImporter's FORMAT comment.
 */
public class BimImporterTest {

	/** A wall line gives its material id before its quoted name. */
	@Test
	public void wallGetsItsMaterial() throws Exception {
		File f = File.createTempFile("bim", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), ("[groups]\n0: -1 \"Floor\"\n[materials]\n0: \"Brick\"\n"
			+ "[walls]\n0: 0 0 \"Wall\" 0 1 0 2 0 3\n").getBytes("UTF-8"));
		Serialized ds = new Serialized(true);
		BimImporter.open(ds, f.getPath());
		Obstruction wall = null;
		for (FDSObject o : ds.obstructions)
			if (o instanceof Obstruction)
				wall = (Obstruction)o;
		assertEquals("Wall", wall.getName());
		assertEquals("Brick", wall.getSurfaces()[0].getName());
	}
}
