/*
 * Copies files and streams and closes resources quietly. copyFile pipes one file into another
 * through NIO channels, and copyStream pumps any input stream into an output stream in 1 KB
 * chunks. close is a null-tolerant closer that copyFile uses to release its streams without
 * passing on their errors.
 */
package com.ixvotec.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
	/**
     * 使用文件通道的方式复制文件
     *
     * @param s
     *            源文件
     * @param t
     *            复制到的新文件
     * @throws IOException 
     */
    public static void copyFile(File s, File t) throws IOException {
        // Opened before the try, so a missing source throws FileNotFoundException before any
        // target file is created.
        FileInputStream fi = new FileInputStream(s);
        FileOutputStream fo = null;
        FileChannel in = fi.getChannel();//得到对应的文件通道
        FileChannel out = null;
        try {
            fo = new FileOutputStream(t);
            out = fo.getChannel();//得到对应的文件通道
            // Transfers from position 0 for in.size() bytes, so the target gets the source length
            // as measured at this moment.
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } finally {
        	 if (in != null) {
				in.close();
			 }
			 if (out != null) {
				out.close();
			 }
			 // close() swallows IOException, so a failure closing one stream still lets the other
			 // one close.
			 close(fi);
			 close(fo);
        }
    }
	
	/**
	 * Returns false without touching either stream when one is null. It also returns false when
	 * read or write throws, and any bytes already written stay written; neither stream is closed
	 * here.
	 */
	public static boolean copyStream(InputStream isReadFrom, OutputStream osWriteTo) {
		if (isReadFrom == null || osWriteTo == null) {
			return false;
		}		
		try {
			byte[] b = new byte[1024];
			int len = 0;
			// Stops once read returns -1 at end of stream, or 0.
			while ((len = isReadFrom.read(b)) > 0) {
				osWriteTo.write(b, 0, len);
			}
			return true;	
		} catch (IOException e) {			
			e.printStackTrace();
			return false;
		}
	}
	
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
}
