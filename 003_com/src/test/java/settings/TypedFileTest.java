/*
 * Checks TypedFile's type rules through its constructor, equality, hashing, ordering and flag
 * accessors. A type code outside the known ones is replaced and loses its version, and only some
 * types carry flags. Type 1 objects equal each other whatever their file, while other types
 * compare by file.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The type rules that decide which files a desktop opens, saves and keeps apart. */
public class TypedFileTest {

	@Test
	public void aCodeThatIsNoTypeBecomesUndetectedAndLosesItsVersion() {
		TypedFile odd = new TypedFile(new File("a.xml"), 3, "2.0");
		// Code 3 ends up as the same type that code 0 gets on the last line, and the "2.0" passed
		// in is dropped.
		assertEquals(1073741824, odd.getType());
		assertFalse(odd.hasFlags());
		assertNull(odd.getVersion());
		assertEquals(new TypedFile(new File("a.xml"), 0), odd);
	}

	@Test
	public void onlyDocumentTypesCarryFlags() {
		int[] flagged = {8, 16, 32, 128, 256};
		int[] plain = {1, 2, 4, 64};
		for (int i = 0; i < flagged.length; i++)
			assertTrue(new TypedFile(new File("a"), flagged[i], "1").hasFlags());
		for (int i = 0; i < plain.length; i++)
			assertFalse(new TypedFile(new File("a"), plain[i]).hasFlags());
		assertEquals("1", new TypedFile(new File("a"), 128, "1").getVersion());
	}

	@Test
	public void typeOneIsOneThingWhateverItsFile() {
		TypedFile a = new TypedFile(null, 1), b = new TypedFile(new File("b"), 1);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// isSameFile is false even for b against itself, though equals treats a and b as one.
		assertFalse(b.isSameFile(b));
	}

	@Test
	public void otherTypesCompareTheirFiles() {
		TypedFile a = new TypedFile(new File("doc2"), 128);
		// A relative path and the absolute path for the same name are equal.
		assertEquals(a, new TypedFile(new File("doc2").getAbsoluteFile(), 128));
		assertFalse(a.equals(new TypedFile(new File("doc2"), 32)));
		assertTrue(a.isSameFile(new TypedFile(new File("doc2"), 32)));
		assertTrue(a.compareTo(new TypedFile(new File("doc10"), 128)) < 0);
		// Type 128 sorts before type 256 here although doc1 comes before doc2 by name, so the type
		// outweighs the name.
		assertTrue(a.compareTo(new TypedFile(new File("doc1"), 256)) < 0);
	}

	@Test(expected = NullPointerException.class)
	public void onlyTypeOneGoesWithoutAFile() {
		new TypedFile(null, 128);
	}
}
