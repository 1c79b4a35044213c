/*
 * Copies an input stream into a file in 4096-byte chunks and closes both streams at the end,
 * whether or not the copy succeeded.
 */
package com.a.b.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamSaver {
	private static final String TAG = StreamSaver.class.getSimpleName();
	
	public static void copyStream(InputStream in, File file) throws FileNotFoundException, IOException {
		final int length = 4096;
		byte[] data = new byte[length];
        int count;
        BufferedOutputStream out = null;

        try {
            // FileOutputStream creates or truncates the file; if the file cannot be opened, the
            // FileNotFoundException reaches the caller and the input stream is still closed in
            // finally.
            out = new BufferedOutputStream(new FileOutputStream(file));
            // read returns -1 at end of stream; a zero-byte read writes nothing and the loop goes
            // on.
            while ((count = in.read(data)) > -1) {
                out.write(data, 0, count);
            }

            out.flush();
        } catch (FileNotFoundException e) {
        	throw e;
        } catch (IOException e) {
        	throw e;
        } finally {
        	if (in != null) {
        		try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
        	if (out != null) {
        		try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
	}
}
