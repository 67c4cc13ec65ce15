/*
 * Save-file helpers that resolve every path under the Context's files directory, optionally
 * encrypt text with AES under a password, and write it either through AtomicFile or by deleting
 * and recreating the file. Loading reads the file back, decrypting when a password is given, and
 * restores a ".bak" copy when the main file is missing. Every save overload ends in the
 * synchronized six-argument save, so saves run one at a time.
 */
package com.cynovik;

import android.content.Context;

import androidx.core.util.AtomicFile;

import com.cynovik.aes.AES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 *
 * <p>Utility class to exhibit various functions necessary for writing, deleting and reading save files.</p>
 *
 */
public class SaveFileHelper {

    /**
     * Deletes children depth-first before their directory, since File.delete fails on a non-empty
     * directory.
     */
    private static void deleteRecursive ( File fileOrDirectory ) {
        if ( fileOrDirectory.isDirectory () )

            for ( File child : fileOrDirectory.listFiles () )
                deleteRecursive ( child );

        fileOrDirectory.delete ();
    }

    public static void deleteFile ( Context context, String path ) throws Exception {

        File file = new File ( context.getFilesDir (), path );

        if ( !file.exists () )
            return;

        if ( file.isDirectory () )
            deleteRecursive ( file );
        else {
            AtomicFile atomicFile = new AtomicFile ( file );
            // AtomicFile.delete removes the file together with AtomicFile's companion files.
            atomicFile.delete ();
        }

    }

    public static JSONObject loadDataAsJSONObject ( Context context, String path ) throws Exception {
        JSONObject data = null;

        String str = loadDataAsString ( context, path );

        // A missing file or empty or whitespace-only content yields null rather than a
        // JSONException; other non-JSON text still throws.
        if ( str != null && !str.trim ().isEmpty () )
            data = new JSONObject ( str );

        return data;
    }

    public static String loadDataAsString ( Context context, String path ) throws Exception {
        return loadDataAsString ( context, path, null );
    }

    public static boolean save ( Context context, String path, JSONObject data ) throws Exception{
        // Uses no password and the platform default charset, and takes the non-atomic branch.
        return save ( context, path, data.toString (), null );
    }

    public static String loadDataAsString ( Context context, String path, String password ) throws Exception{
        String savedString = null;

        File file = new File ( context.getFilesDir (), path );
        File fileBackup = new File ( file.getPath () + ".bak" );

        if ( !file.exists () )
            if ( fileBackup.exists () ) {
                // A missing main file is recovered from its ".bak" sibling by renaming it into
                // place before reading.
                fileBackup.renameTo ( file );
            }
            else
                return null;

        AtomicFile atomicFile = new AtomicFile ( file );
        byte[] data = atomicFile.readFully ();
        // Decoded with the platform default charset, whatever charset save used.
        savedString = new String(data);

        if ( password != null )
            savedString = AES.decrypt ( password,  savedString );

        return savedString;
    }

    public static boolean save ( Context context, String path, String data, Charset charset ) throws Exception{
        return save ( context, path, data, null, charset );
    }

    public static boolean save ( Context context, String path, String data, String password, Charset charset ) throws Exception{
        return save ( context, path, data, password, false, charset );
    }

    /**
     * Class-wide synchronized, so concurrent saves run one after another; a null path or data
     * returns false without writing.
     */
    public static synchronized boolean save ( Context context, String path, String data, String password, boolean atomic, Charset charset ) throws Exception{
        if ( path == null )
            return false;

        if ( data == null )
            return false;

        // Encrypting first means the charset applies to AES.encrypt's output, not the plain text.
        if ( password != null )
            data = AES.encrypt ( password,  data );

        FileOutputStream fos = null;

        if ( atomic ) {

            File file = new File ( context.getFilesDir (), path );

            AtomicFile atomicFile = new AtomicFile ( file );

            try {
                fos = atomicFile.startWrite ();
                if (charset != null) {
                    fos.write(data.getBytes(charset));
                } else {
                    fos.write(data.getBytes());
                }
                atomicFile.finishWrite ( fos );
            }
            catch ( IOException e ) {
                // failWrite discards the new file so the previous save stays as it was.
                atomicFile.failWrite ( fos );
                throw e;
            }
            catch ( NullPointerException e ) {
                atomicFile.failWrite ( fos );
                throw e;
            }
        }
        else {
            // Between this delete and the end of the write no complete file exists; openFileOutput
            // also rejects a path containing a separator.
            context.deleteFile ( path );
            fos = context.openFileOutput ( path, Context.MODE_PRIVATE );

            try {
                if (charset != null) {
                    fos.write(data.getBytes(charset));
                } else {
                    fos.write(data.getBytes());
                }
                fos.flush () ;
            }
            finally {
                fos.close ();
            }
        }
        return true;
    }

}
