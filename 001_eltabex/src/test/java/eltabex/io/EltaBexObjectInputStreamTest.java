package eltabex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import melvotra.legacy.v1.util.theHashMap;
import melvotra.legacy.v1.util.theHashSet;

/**
 * Open of a model file older than version 30, whose melvotra collections are read through TeciIO.
 */
public class EltaBexObjectInputStreamTest {

	private static byte[] file(String code, Object obj) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.write(code.getBytes());
		out.writeObject(obj);
		out.close();
		return bout.toByteArray();
	}

	/** A saved hash set (hasher, capacity, load factor, size, elements) reads back as a java set. */
	@Test
	public void readsOldHashSet() throws Exception {
		theHashSet<String> saved = new theHashSet<String>();
		Field map = theHashSet.class.getDeclaredField("map");
		map.setAccessible(true);
		map.set(saved, new theHashMap<String, Object>());
		saved.add("a");
		saved.add("b");

		EltaBexObjectInputStream in = new EltaBexObjectInputStream(
			new ByteArrayInputStream(file("PSM0021", saved)));
		Set<?> set = (Set<?>) in.readObject();
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), set);
		assertTrue(set.contains(new String("a")));
	}
}
