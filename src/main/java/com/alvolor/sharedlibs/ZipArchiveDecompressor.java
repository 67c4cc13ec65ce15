/*
 * Extracts a zip file entry by entry into a destination folder and reports the result both as a
 * boolean and, synchronously before returning, through the optional listener. Entries under
 * __MACOSX or starting with a dot are skipped. An entry whose resolved path falls outside the
 * destination aborts the whole extraction as a failure. Files already written before a failure
 * stay on disk.
 */
package com.alvolor.sharedlibs;

import com.alvolor.sharedlibs.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchiveDecompressor {

    public interface ZipArchiveDecompressorListener {
        public void zipArchiveDecompressorDidDecompress(String zipArchivePath, String destinationPath);
        public void zipArchiveDecompressorDidFailToDecompress(String zipArchivePath, String destinationPath);
    }

    /**
     * Set by the owner before decompress is called; when it is null, results are only returned.
     */
    public ZipArchiveDecompressorListener listener = null;

    public ZipArchiveDecompressor() {
        super();
    }

    public boolean decompress(String zipArchivePath, String destinationPath) {
        FileInputStream zipFileStream;
        try {
            zipFileStream = new FileInputStream(zipArchivePath);
        } catch (FileNotFoundException e) {
            // A missing archive reports failure without creating the destination folder.
            if(listener != null) {
                listener.zipArchiveDecompressorDidFailToDecompress(zipArchivePath, destinationPath);
            }
            return false;
        }

        // Created before reading, so even an archive with no entries leaves the destination folder
        // in place.
        prepareDirectory(destinationPath);

        ZipInputStream zipInputStream = new ZipInputStream(zipFileStream);
        ZipEntry zipEntry;
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                Log.d("Decompress", "Unzipping " + zipEntry.getName());

                // sometimes files get packaged in __MACOSX folder. We have to ignore them
                // Ignore files that start with "."
                if (zipEntry.getName().contains("__MACOSX") || zipEntry.getName().charAt(0) == '.') {
                    Log.v("Decompress", zipEntry.getName() + " contains invalid chara. Skipping.");
                    continue;
                }

                File unzipFile = new File(destinationPath);
                File destFile = new File(unzipFile, zipEntry.getName());

                String destinationPathCanonicalPath = unzipFile.getCanonicalPath();
                String destinationFileCanonicalPath = destFile.getCanonicalPath();
                // Compares canonical paths: for destination /d, entry ../x resolves to /x, which
                // lacks the /d/ prefix, so the IOException ends the loop and takes the failure
                // path. Appending the separator also rejects a sibling such as /d2.
                if (!destinationFileCanonicalPath.startsWith(destinationPathCanonicalPath + File.separator)) {
                    throw new IOException("Entry outside of target dir:" + zipEntry.getName());
                }

                // Directory entries are created under the destination. Files are written to
                // destFile, replacing any existing file, after creating its folder.
                if (zipEntry.isDirectory()) {
                    prepareDirectory(destinationPath, zipEntry.getName());
                } else {
                    prepareDirectory(destFile.getParent());
                    FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                    // Copies the entry in 1024-byte chunks; read returns -1 at the end of the
                    // current entry, not of the whole archive.
                    byte[] buffer = new byte[1024];
                    int count;
                    try {
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                    } finally {
                        bufferedOutputStream.close();
                        fileOutputStream.close();
                    }

                    zipInputStream.closeEntry();

                    Log.d("Decompress", "Unzipped " + zipEntry.getName());
                }
            }
            zipInputStream.close();

            // On Decompress Complete
            if(listener != null) {
                listener.zipArchiveDecompressorDidDecompress(zipArchivePath, destinationPath);
            }
            return true;
        } catch (IOException e) {
            Log.v("Decompress", Log.getStackTraceString(e));
            try {
                zipInputStream.close();
            } catch (IOException ignored) {
            }

            // On Decompress Failed
            if(listener != null) {
                listener.zipArchiveDecompressorDidFailToDecompress(zipArchivePath, destinationPath);
            }
            return false;
        }
    }

    /**
     * Joins the folder and the entry name with the separator, so directory entries resolve under
     * the destination.
     */
    private void prepareDirectory(String fileFolder, String fileName) {
        prepareDirectory(fileFolder + File.separator + fileName);
    }

    private void prepareDirectory(String fileFolder) {
        File dir = new File(fileFolder);
        // Only creates missing folders; the result of mkdirs is not checked, so a folder that
        // can't be made shows up later as a write failure.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
