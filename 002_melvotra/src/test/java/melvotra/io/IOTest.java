package melvotra.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Properties;

import org.junit.Test;

public class IOTest
{
	@Test
	public void nativeStreamsRoundTrip() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutput out = IOUtil.constructNativeDataOutput(bytes);
		// The values only have to come back as written; the byte order of these streams is not
		// checked here.
		out.writeInt(0x01020304);
		out.writeDouble(-2.5);
		DataInput in = IOUtil.constructNativeDataInput(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(0x01020304, in.readInt());
		assertEquals(-2.5, in.readDouble(), 0);

		bytes.reset();
		// Little-endian puts the least significant byte first, so 1 is written as 01 00 00 00.
		new LEDataOutputStream(bytes).writeInt(1);
		assertArrayEquals(new byte[] {1, 0, 0, 0}, bytes.toByteArray());
	}

	@Test
	public void mruListStoresAndLoads()
	{
		MRUFileList mru = new MRUFileList();
		mru.setEntryPrefix("MRU_FDS.");
		mru.usedFile("a");
		mru.usedFile("b");
		// Using "a" again moves it to the front instead of adding a second entry, so it is stored
		// under index 0.
		mru.usedFile("a");
		Properties props = new Properties();
		mru.store(props);
		assertEquals("a", props.getProperty("MRU_FDS.0"));

		MRUFileList back = new MRUFileList();
		back.setEntryPrefix("MRU_FDS.");
		back.load(props);
		assertArrayEquals(new String[] {"a", "b"}, back.getFileList());
		back.removeFile("a");
		// Only "b" remains, under index 0, so store must also drop the key MRU_FDS.1 left by the
		// earlier store.
		back.store(props);
		assertNull(props.getProperty("MRU_FDS.1"));
	}
}
