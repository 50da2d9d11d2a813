/*
 * Writes one entry whose name has non-ASCII characters through the project's `ZipOutputStream`,
 * with SJIS name encoding, then reads it back with the JDK reader in the same charset. It checks
 * the name and the four-byte content.
 */
package com.bridelin.webui.zip;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class ZipOutputStreamTest
{
	@Test
	public void sjisNamesReadBackWithTheirNames() throws Exception
	{
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		ZipOutputStream l_zip = new ZipOutputStream(l_bytes, "SJIS");
		l_zip.putNextEntry("\u65e5\u672c/\u8a9e.txt");
		l_zip.getOutputStream().write("text".getBytes("UTF-8"));
		l_zip.closeEntry();
		l_zip.finish();

		ZipInputStream l_in = new ZipInputStream(new ByteArrayInputStream(l_bytes.toByteArray()), Charset.forName("SJIS"));
		assertEquals("\u65e5\u672c/\u8a9e.txt", l_in.getNextEntry().getName());
		byte[] l_content = new byte[10];
		// "text" is 4 bytes, so one read into the 10-byte buffer returns 4.
		assertEquals(4, l_in.read(l_content));
		assertEquals("text", new String(l_content, 0, 4, "UTF-8"));
	}
}
