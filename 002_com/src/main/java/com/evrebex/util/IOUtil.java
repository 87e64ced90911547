/*
 * Reads a whole byte stream as UTF-8 text into a String and closes the reader afterwards.
 */
package com.evrebex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class IOUtil {

	public static String readStream(InputStream is) {
		char[] buf = new char[1024];
		StringBuilder builder = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(is, "UTF-8");
			try {
				// Reads up to 1024 chars per pass and appends only the count actually read; read
				// returns -1 at end of stream, which ends the loop.
				for (int i; (i = reader.read(buf, 0, buf.length)) >= 0; builder.append(buf, 0, i))
					;
			} finally {
				reader.close();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an I/O error the stack trace is printed and any text read before the failure is
		// returned, possibly empty.
		return builder.toString();
	}

}
