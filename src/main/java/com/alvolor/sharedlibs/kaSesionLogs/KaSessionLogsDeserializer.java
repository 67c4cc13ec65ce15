/*
 * Reads back the cached request map that KaSessionLogsSerializer wrote, using Java object
 * deserialization from the app's private file storage. It returns null when the file does not
 * exist or when opening or reading fails, after logging the error; KaSessionLogs then starts with
 * an empty cache.
 */
package com.alvolor.sharedlibs.kaSesionLogs;

import android.content.Context;

import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class KaSessionLogsDeserializer {

    public static HashMap<String, HashMap<String, String>> deserialize(Context context, String fileName){
        HashMap<String, HashMap<String, String>> data = null;

        try{
            File file = context.getFileStreamPath(fileName);

            if(!file.exists()){
                return null;
            }

            try (FileInputStream fis = context.openFileInput(fileName);
                 ObjectInputStream ois = new ObjectInputStream( fis )) {
                data = (HashMap<String, HashMap<String, String>>) ois.readObject();
            }

        }catch (Exception e) {
            Log.e("KaSsnLogDsrlzr","KaSessionLogsDeserializer error loading : " + e.getMessage() + e.getStackTrace());
            e.printStackTrace();

            return null;
        }

        return data;
    }
}
