/*
 * Static helpers read and write files as raw bytes, text, JSON through GsonUtility.gson, or
 * Java-serialized objects. Text and object writes funnel into tryWriteBinary, which commits
 * through AtomicFile and can be abandoned through an AtomicBoolean, while tryWriteJson and
 * tryWriteSerializableObject write in place. Methods taking a path use it as given; those taking a
 * file name resolve it under the files directory of the Context given to setContext, so setContext
 * must run first. Each successful write records its path in the shared lastWrittenPath that
 * tryGetLastModifiedFile reads.
 */
package com.cynovik;

import android.content.Context;

import androidx.core.util.AtomicFile;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileSystem {
    private static final Charset defaultCharset = JsonAuthority.ENCODING;

    /**
     * Holds the path of the last successful write, as that write received it or, for a
     * serializable object, resolved under the files directory. It is null until one succeeds.
     */
    private static String lastWrittenPath;

    /**
     * Creates missing parent directories so writes to nested paths do not fail; a bare file name
     * has no parent and is skipped.
     */
    private static void ensureParentDirectory(String path) {
        File parentDir = new File(path).getParentFile();
        if(parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
    }

    public static File[] getFiles(String folderPath)
    {
        File folder =  new File(folderPath);
        // listFiles returns null, not an empty array, when the path is not a directory or cannot
        // be read.
        return folder.listFiles();
    }

    private static Context context;

    public static void setContext(Context context)
    {
        FileSystem.context = context;
    }

    public static File tryGetFile(String fileName){
        // Resolves the name under the Context's files directory without checking that the file
        // exists; setContext must have run first.
        return new File(context.getFilesDir(), fileName);
    }

    // gets the last written file
    public static File tryGetLastModifiedFile(){
        // Only valid after a write has succeeded, since new File(null) throws
        // NullPointerException.
        return new File(lastWrittenPath);
    }

    public static byte[] tryReadBinary(String path) throws Exception {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        fis.read(bytes);
        fis.close();
        return bytes;
    }

    public static <T> T tryReadJSON(String path, Charset charset) throws Exception {
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        try (InputStreamReader isr = charset == null ? new InputStreamReader(fis) : new InputStreamReader(fis, charset)) {
            // With Object as the target type Gson builds generic maps, lists and primitive values,
            // and the result reaches the caller through an unchecked cast to T.
            Type type = Object.class;
            return GsonUtility.gson.fromJson(isr, type);
        }
    }

    public static String[] tryReadLines(String path, Charset charSet, String newLine) throws Exception {
        String s = tryReadText(path, charSet);
        // The separator is a regular expression defaulting to "\n", and split drops trailing empty
        // strings, so "a\nb\n" yields ["a", "b"].
        return s.split(newLine == null ? "\n" : newLine);
    }

    public static Object tryReadSerializable(String fileName) throws Exception {
        Object returnObject = null;

        // Unlike the path-based readers, the name is resolved under the files directory, matching
        // where tryWriteSerializableObject writes.
        File file = new File(context.getFilesDir(), fileName);
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);

            returnObject = objectInputStream.readObject();

            objectInputStream.close();
            fileInputStream.close();
        }

        return returnObject;
    }

    public static String tryReadText(String path, Charset charSet) throws Exception {
        byte[] allBytes = tryReadBinary(path);
        if(charSet != null) return new String(allBytes, charSet);
        return new String(allBytes);
    }

    /**
     *
     * @param path
     * @param allowCancel Can be null
     * @param content
     * @return true if file was successfully written, false if allowCancel was set to true and the action was cancelled
     */
    public static boolean tryWriteBinary(String path, AtomicBoolean allowCancel, byte[] content) throws Exception {
        FileOutputStream stream = null;
        AtomicFile atomicFile = null;
        try {
            ensureParentDirectory(path);
            // AtomicFile writes to a separate new file and only replaces the target on
            // finishWrite, so a failed or cancelled write leaves the previous contents in place.
            atomicFile = new AtomicFile(new File(path));
            stream = atomicFile.startWrite();
            stream.write(content);
            stream.flush();
            // Cancellation is checked after all bytes are flushed but before the commit, so
            // setting the flag up to this point discards the new data and returns false without
            // touching lastWrittenPath.
            if(allowCancel != null && allowCancel.get()) {
                atomicFile.failWrite(stream);
                return false;
            }
            else {
                atomicFile.finishWrite(stream);
                lastWrittenPath = path;
            }
        } catch(IOException e) {
            // atomicFile is set here, because every call in the block that can throw IOException
            // comes after its assignment.
            atomicFile.failWrite(stream);
            throw e;
        }
        catch(Exception e) {
            // Other exceptions, such as a NullPointerException from a null path, can arise before
            // atomicFile exists, hence the null check.
            if(atomicFile != null) atomicFile.failWrite(stream);
            throw e;
        }
        return true;
    }

    public static boolean tryWriteJson(String path, Object object) throws Exception {
        FileWriter writer = null;
        try {
            ensureParentDirectory(path);
            // Unlike tryWriteBinary this truncates and rewrites the file in place rather than
            // through AtomicFile, and FileWriter encodes with the platform default charset.
            writer = new FileWriter(path, false);
            GsonUtility.gson.toJson(object, writer);
            lastWrittenPath = path;
            writer.close();
        } catch (JsonSyntaxException | JsonIOException | IOException e) {
            if(writer != null)
                writer.close();
            throw e;
        }
        // Returns true on every normal exit; failures surface only as exceptions.
        return true;
    }

    public static boolean tryWriteObject(String path, Object object, AtomicBoolean allowCancel, Charset charset) throws Exception {
        if(charset == null) charset = defaultCharset;
        // Serializing to a JSON string first lets tryWriteText do the write, so it is atomic and
        // cancellable and returns false only when cancelled.
        String jsonForm = GsonUtility.convertToJSONString(object);
        return tryWriteText(path,  jsonForm, allowCancel, charset);
    }

    public static boolean tryWriteSerializableObject(String fileName, Serializable serializable) throws Exception {
        try {
            // The parent check uses the resolved path, so a name with subfolders such as
            // "saves/slot.dat" gets its folders created.
            ensureParentDirectory(new File(context.getFilesDir(), fileName).getPath());
            File file = new File(context.getFilesDir(), fileName);
            // Written in place through plain streams rather than AtomicFile, so there is neither
            // cancellation nor rollback.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);

                objectOutputStream.writeObject(serializable);
                objectOutputStream.flush();
                objectOutputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            // Stored resolved, so tryGetLastModifiedFile reads every write's path alike.
            lastWrittenPath = file.getPath();
        }
        catch(IOException e) {
            throw e;
        }
        catch(Exception e) {
            throw e;
        }

        return true;
    }

    public static boolean tryWriteText(String path, String text, AtomicBoolean allowCancel, Charset charset) throws Exception {
        if(charset == null) charset = defaultCharset;
        // A null text throws NullPointerException in getBytes before any file is touched.
        return tryWriteBinary(path, allowCancel, text.getBytes(charset));
    }
}
