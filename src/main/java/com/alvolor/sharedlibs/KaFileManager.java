/*
 * Reads, writes and deletes whole files in the app's internal files folder or in external storage,
 * either private or public. The internal and external variants only build a directory string from
 * a root plus an optional subdirectory, then delegate to the path-based read, write or delete. The
 * external variants first return false or null when storage is not mounted. Most failures come
 * back as a false or null return instead of an exception; move is the exception, since it throws.
 */
package com.alvolor.sharedlibs;

import android.content.Context;
import android.os.Environment;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class KaFileManager {

    public enum FileStorage {
        Internal,
        External,
    }

    public enum FilePermission {
        Private,
        Public,
    }

    public KaFileManager() {
        super();
    }

    public String getInternalRootDir(Context context) {
        return context.getFilesDir().toString();
    }

    /**
     * Returns null when external storage is not mounted, when the private external dir is
     * unavailable, and also for a null permission.
     */
    public String getExternalRootDir(Context context, FilePermission permission) {
        if(!isExternalStorageWritable()) {
            return null;
        }

        String rootDir = null;
        if(permission == FilePermission.Private) {
            File extFileDir = context.getExternalFilesDir(null);
            rootDir = extFileDir == null ? null : extFileDir.toString();
        } else if(permission == FilePermission.Public ){
            rootDir = Environment.getExternalStorageDirectory().toString();
        }
        return rootDir;
    }

    /**
     * Unlike getExternalRootDir, this falls back to the internal files folder when external
     * storage is not mounted, when the private external folder is unavailable, or when permission
     * is null.
     */
    public File getAvailableStorageDir(Context context, FilePermission permission) {

        if(isExternalStorageWritable()){

            if(permission == FilePermission.Private){
                File extFileDir = context.getExternalFilesDir(null);
                if(extFileDir != null) {
                    return context.getExternalFilesDir(null);
                }
            }else if(permission == FilePermission.Public){
                return Environment.getExternalStorageDirectory();
            }
        }

        return context.getFilesDir();
    }

    // Write
    public boolean write(final byte[] data, final String targetDirectory, final String fileName) {
        boolean successfullyWritten = false;

        // Null names end the call early with false, before any folder is created.
        if(targetDirectory == null || fileName == null) {
            return false;
        }

        File currentDir = new File(targetDirectory);

        // Missing folders are created along with all their parents; a folder that can't be created
        // gives false.
        if(!(currentDir.exists()) && !currentDir.mkdirs()) {
            return false;
        }

        File file = new File(currentDir, fileName);
        // try to delete file if it already exists
        if(file.exists()) {
            file.delete();
        }

        // Keeps the first exception from either the write or the close, so a close failure doesn't
        // hide a write error; a null data array also ends up here and yields false.
        Exception ex = null;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            successfullyWritten = true;
        } catch (Exception e) {
            ex = e;
        } finally {
            try {
                if(out != null) {
                    out.close();
                }
            } catch (Exception e) {
                if(ex == null) ex = e;
            }
        }

        // Any exception, even one thrown only by close after a full write, turns the result to
        // false and is logged with its stack.
        if(ex != null) {
            successfullyWritten = false;
            KaErrorLog.getSharedInstance().logExceptionStack("KaFileManager", "Error during write operation", ex);
        }
        return successfullyWritten;
    }

    /**
     * Creates the parent folders, or deletes an existing file if they are already there, and then
     * writes; errors are only logged at verbose level and give false.
     */
    public boolean write(byte[] data, File file){

        if (file.getParentFile().exists()) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            file.getParentFile().mkdirs();
        }

        boolean result = false;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            out.close();

            result = true;
        } catch (Exception e) {
            Log.v("kaFileManager", "Error writing file", e);
        }

        return result;
    }

    public boolean writeOnInternal(Context context, byte[] data, String subdirectory, String fileName) {
        File filesDir = context.getFilesDir();
        String rootDir = filesDir.toString();
        // A null subdirectory writes straight into the files folder; for example, subdirectory a
        // and file b target filesDir/a/b.
        String directory = (subdirectory == null ? rootDir : filesDir.toString() + File.separator + subdirectory);
        return write(data, directory, fileName);
    }

    public boolean writeOnExternal(Context context, byte[] data, String subdirectory, KaFileManager.FilePermission permission, String fileName){
        if(!isExternalStorageWritable()) {
            return false;
        }
        // The root can still be null, for an unavailable private folder or a null permission; with
        // no subdirectory that null reaches write, which then returns false.
        String rootDir = getExternalRootDir(context, permission);
        String directory = (subdirectory == null ? rootDir : rootDir + File.separator + subdirectory);
        return write(data, directory, fileName);
    }

    // Read
    public byte[] read(String targetDirectory, String fileName) {
        File file = new File(targetDirectory, fileName);

        if(file.exists() == false) {
            return null;
        }

        byte[] content = null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Sizes the buffer from the file length cast to int, and readFully either fills it
            // completely or throws; any error returns null.
            content = new byte[(int) file.length()];
            in.readFully(content);

        } catch (Exception e) {
            Log.printStackTrace(e);
            content = null;
        }

        return content;
    }

    public byte[] readFromInternal(Context context, String subdirectory, String fileName) {
        String rootDir = context.getFilesDir().toString();
        String directory = (subdirectory == null ? rootDir : rootDir + File.separator + subdirectory);
        return read(directory, fileName );
    }

    public byte[] readFromExternal(Context context, String subdirectory, FilePermission permission, String fileName) {
        if(!isExternalStorageWritable()) {
            return null;
        }
        String rootDir = getExternalRootDir(context, permission);
        String directory = (subdirectory == null ? rootDir : rootDir + File.separator + subdirectory);
        return read(directory, fileName);
    }

    // Delete
    public boolean delete(String targetDirectory, String fileName) {
        File file = new File(targetDirectory, fileName);

        // Returns false both for a missing file and for a failed delete, so callers can't tell
        // these cases apart.
        if(file.exists()) {
            return file.delete();
        }

        return false;
    }

    public boolean deleteFromInternal(Context context, String subdirectory, String fileName) {
        // Uses the same root-plus-subdirectory rule as writeOnInternal.
        String rootDir = context.getFilesDir().toString();
        String directory = (subdirectory == null ? rootDir : rootDir + File.separator + subdirectory);
        return delete( directory, fileName);
    }

    public boolean deleteFromExternal(Context context, String subdirectory, FilePermission permission, String fileName) {
        if(!isExternalStorageWritable()) {
            return false;
        }

        String rootDir = getExternalRootDir(context, permission);
        String directory = (subdirectory == null ? rootDir : rootDir + File.separator + subdirectory);
        return delete(directory, fileName);
    }

    /**
     * Copies the bytes into newFile through a channel transfer and leaves originalFile in place;
     * failures are thrown to the caller as IOException.
     */
    public void move(File originalFile, File newFile) throws IOException {
        try (FileInputStream inStream = new FileInputStream(originalFile);
             FileOutputStream outStream = new FileOutputStream(newFile)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inStream.close();
            outStream.close();
            inChannel.close();
            outChannel.close();
        }
    }

    /**
     * Writable means mounted; a read-only mount counts only as readable, below.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

}
