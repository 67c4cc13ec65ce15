/*
 * Writes and reads single objects with Java serialization in the app's private file storage,
 * through one lazily created shared instance. serialize returns false on any exception, and
 * deserialize returns null when the file is missing or reading fails.
 */
package com.alvolor.sharedlibs.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class KaObjectSerializer implements ObjectSerializer{

    private static KaObjectSerializer sharedInstance;
    public static KaObjectSerializer getSharedInstance(){
        if (sharedInstance == null){
            sharedInstance = new KaObjectSerializer();
        }

        return sharedInstance;
    }

    @Override
    public boolean serialize(Context context, String filename, Object objectToSerialize){
        // The old file is removed before writing, so a failed write leaves no previous copy
        // behind.
        context.deleteFile(filename);
        try(FileOutputStream fos=context.openFileOutput(filename, Context.MODE_PRIVATE)){
            ObjectOutputStream os=new ObjectOutputStream(fos);
            os.writeObject(objectToSerialize);
            os.flush();
            os.close();
            return true;
        }catch(Exception e){
            Log.e("KaObjectSerializer","Error serialize : "+ e.getMessage());
            return false;
        }
    }

    @Override
    public Object deserialize(Context context, String filename){

        try{
            File file = context.getFileStreamPath(filename);

            if(!file.exists()){
                // A missing file is reported as null, the same value used for read errors.
                return null;
            }
            try(FileInputStream fis =  context.openFileInput(filename)){
                ObjectInputStream is=new ObjectInputStream(fis);
                // The caller must cast the result, and the stored class must still be loadable, or
                // the exception path returns null.
                Object object=is.readObject();
                is.close();
                return object;
            }

        }catch(Exception e){
            Log.e("KaObjectSerializer","Error deserialize : "+ e.getMessage());
            return null;
        }
    }
}
