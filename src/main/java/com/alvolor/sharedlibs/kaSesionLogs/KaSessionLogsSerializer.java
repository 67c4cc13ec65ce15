/*
 * Writes an object to a private app file with Java serialization and returns true only if the
 * write completes; a non-serializable object or other I/O error yields false. The old file is
 * deleted first, so after a failed write the previous contents are gone.
 */
package com.alvolor.sharedlibs.kaSesionLogs;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class KaSessionLogsSerializer {

    public static boolean serialize (Context context, String fileName, Object data){
        boolean result = false;

        try {
            context.deleteFile(fileName);
            try (FileOutputStream fos  = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(data);
                oos.flush();
            }
            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
