/*
 * Feeds hand-built bytes, one at a time, through the servlet input stream wrappers to check how a
 * multipart form is split. MultipartInputStream is read line by line for boundaries and part
 * headers, then switched into file mode to stream one part's body as raw bytes up to the boundary.
 * Line reading then resumes at the next part's header. A second test reads
 * BufferedServletInputStream byte by byte and expects line ends to pass through unchanged.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.servlet.ServletInputStream;

import org.junit.Test;

public class MultipartInputStreamTest
{
	@Test
	public void formSplitsIntoFieldsAndFileParts() throws Exception
	{
		String l_body = "--XX\r\nContent-Disposition: form-data; name=\"targetpath\"\r\n\r\n%2Falice\r\n"
			+ "--XX\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n"
			+ "line one\r\nline two\r\n--XX\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\nGo\r\n--XX--\r\n";
		final ByteArrayInputStream l_raw = new ByteArrayInputStream(l_body.getBytes("UTF-8"));
		// The anonymous stream forwards single-byte reads to the byte array, which returns -1 at
		// its end. The boundary is passed in its dash-prefixed form, as it appears in the body.
		MultipartInputStream l_in = new MultipartInputStream(new ServletInputStream() {
			public int read() { return l_raw.read(); }
		}, "--XX");

		assertEquals("--XX", l_in.readLine());
		assertEquals("Content-Disposition: form-data; name=\"targetpath\"", l_in.readLine());
		assertEquals("", l_in.readLine());
		assertEquals("%2Falice", l_in.readLine());
		assertEquals("--XX", l_in.readLine());
		assertEquals("Content-Disposition: form-data; name=\"file0\"; filename=\"a.txt\"", l_in.readLine());
		assertEquals("Content-Type: text/plain", l_in.readLine());
		assertEquals("", l_in.readLine());

		// Switched only after the blank line that ends the file part's headers. read then returns
		// -1 before the CRLF that precedes the boundary, so the body comes back without its
		// trailing CRLF.
		l_in.setStreamToFileMode();
		ByteArrayOutputStream l_file = new ByteArrayOutputStream();
		for (int l_byte; (l_byte = l_in.read()) != -1; )
			l_file.write(l_byte);
		assertEquals("line one\r\nline two", l_file.toString("UTF-8"));
		// the file part ends at the boundary, and the next part's header follows
		assertEquals("Content-Disposition: form-data; name=\"Upload\"", l_in.readLine());
	}

	@Test
	public void singleBytesReadPassLineEnds() throws Exception
	{
		final ByteArrayInputStream l_raw = new ByteArrayInputStream("a\r\nb".getBytes("UTF-8"));
		BufferedServletInputStream l_in = new BufferedServletInputStream(new ServletInputStream() {
			public int read() { return l_raw.read(); }
		});
		StringBuilder l_read = new StringBuilder();
		// The cap of 8 reads ends the loop even if -1 never comes; four bytes are expected.
		for (int l_byte, i = 0; i < 8 && (l_byte = l_in.read()) != -1; i++)
			l_read.append((char) l_byte);
		assertEquals("a\r\nb", l_read.toString());
	}
}
