/*
 * Checks reading of old model files. Each test writes a format code and a serialized object into
 * memory and reads them back through an EltaBexObjectInputStream, which gets the version from the
 * code, decides whether that version can be opened, and maps saved classes to their legacy_2006_2
 * copies. Other tests check that particle temperatures, texture images and old hash sets survive
 * the round trip. One of them instead checks a file-based legacy texture store.
 */
package eltabex.legacy_2006_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.legacy.v1.util.theHashMap;
import melvotra.legacy.v1.util.theHashSet;

/**
 * Open of a 2006.2 model file: the format code gives the version, and the classes saved then
 * (here melvotra.units.UnitDouble) are read as their eltabex.legacy_2006_2 copies.
 */
public class EltaBexObjectInputStreamTest {

	/**
	 * The code string's bytes are written before the object. Both go through the same
	 * ObjectOutputStream, so they follow its stream header, as a saved model file would.
	 */
	private static byte[] file(String code, Object obj) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.write(code.getBytes());
		out.writeObject(obj);
		out.close();
		return bout.toByteArray();
	}

	@Test
	public void readsOldClassesAsLegacyCopies() throws Exception {
		EltaBexObjectInputStream in = new EltaBexObjectInputStream(new ByteArrayInputStream(
			file("PSM0015", new melvotra.units.UnitDouble(2.5, SI.METER))));
		// The code "PSM0015" gives version 15, which the reader accepts.
		assertEquals(15, in.getVersion());
		assertTrue(in.canOpenVersion());
		// A melvotra.units.UnitDouble was written, but the object read back is the legacy_2006_2
		// UnitDouble and still holds 2.5 m.
		UnitDouble ud = (UnitDouble) in.readObject();
		assertEquals(2.5, ud.getValue(SI.METER), 0.0);

		in = new EltaBexObjectInputStream(new ByteArrayInputStream(file("PSM0042", "x")));
		assertFalse(in.canOpenVersion());
	}

	@Test
	public void particleKeepsItsInitialTemperature() throws Exception {
		// The particle is set up not massless and not using the FDS default temperature, with 55
		// in the FdsSISystem temperature unit. Its INITIAL_TEMPERATURE record must read 55.0 after
		// the round trip.
		PartRecord part = new PartRecord("drop");
		part.setMassless(false);
		part.setInitTempFDS(false);
		part.setInitTemp(55, FdsSISystem.getInstance().getTempUnit());
		EltaBexObjectInputStream in = new EltaBexObjectInputStream(new ByteArrayInputStream(
			file("PSM0015", part)));
		List<FDSInputRecord> recs = new ArrayList<FDSInputRecord>();
		((PartRecord) in.readObject()).getInputRecords(recs);
		assertEquals(55.0, recs.get(0).getValue("INITIAL_TEMPERATURE"));
	}

	@Test
	public void texturesKeepTheirImages() throws Exception {
		// The 4 by 2 image's width is checked after reading, which shows the image data was kept.
		TextureDB db = new TextureDB();
		db.addToDB("brick.jpg", new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB));
		EltaBexObjectInputStream in = new EltaBexObjectInputStream(new ByteArrayInputStream(
			file("PSM0020", db)));
		TextureDB read = (TextureDB) in.readObject();
		assertEquals(4, read.getTexture("brick.jpg").getImage().getWidth());
	}

	@Test
	public void copiedInPngIsThereAfterReload() throws Exception {
		// A PNG is copied into a texture store in a temporary folder. A second store built over
		// the same root must then find it under the name wall.jpg with its width of 4.
		File root = Files.createTempDirectory("texroot").toFile();
		File png = new File(root, "wall.png");
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		new eltabex.legacy_2006_2.legacy.v17.TextureDB(root).copyIn(root, png);
		eltabex.legacy_2006_2.legacy.v17.TextureDB reloaded = new eltabex.legacy_2006_2.legacy.v17.TextureDB(root);
		assertEquals(4, reloaded.get("wall.jpg").getImage().getWidth());
	}

	/**
	 * A model file older than version 30, opened by the current reader: a saved hash set (hasher,
	 * capacity, load factor, size, elements) reads back as a java set.
	 */
	@Test
	public void readsOldHashSet() throws Exception {
		// The set's private map field is replaced through reflection with a new theHashMap before
		// the two elements are added.
		theHashSet<String> saved = new theHashSet<String>();
		Field map = theHashSet.class.getDeclaredField("map");
		map.setAccessible(true);
		map.set(saved, new theHashMap<String, Object>());
		saved.add("a");
		saved.add("b");

		// The current eltabex.io reader reads this version 21 file and gives back a java Set.
		eltabex.io.EltaBexObjectInputStream in = new eltabex.io.EltaBexObjectInputStream(
			new ByteArrayInputStream(file("PSM0021", saved)));
		Set<?> set = (Set<?>) in.readObject();
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), set);
		// Looking up a separate String instance checks that the read set finds elements by equals,
		// not by identity.
		assertTrue(set.contains(new String("a")));
	}
}
