/*
 * Persists a single object per file in the app's private files directory with Java serialization:
 * saveFile writes it, getObject reads it back and removeFile deletes it. Failures are printed or
 * logged rather than thrown, so a caller sees only a null result from getObject.
 */
package com.teltavo.mesh.lishuai.util;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件保存工具类（如缓存）
 */
public class FileUtil {

    public static void saveFile(Context context, Object object, String fileName) {

        FileOutputStream outputStream = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name. The object and everything it
            // references must be Serializable, or writeObject throws, the error is printed and a
            // partly written file may remain, which getObject later reads as null.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(outputStream);
            oos.writeObject(object);
            // push buffered data out before the underlying file stream is closed
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除本地文件
     *
     * @param fileName 文件的名称
     */
    public static void removeFile(Context ctx, String fileName) {
        try {
            // getFilesDir is the same directory openFileOutput and openFileInput use, so this
            // removes what saveFile wrote.
            File file = new File(ctx.getFilesDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, which is logged, or when it cannot be read or
     * deserialized; callers cast the result themselves.
     */
    public static Object getObject(Context context, String fileName) {
        Object object = null;

        FileInputStream inputStream = null;
        ObjectInputStream ois = null;

        try {
            inputStream = context.openFileInput(fileName);
            ois = new ObjectInputStream(inputStream);
            object = ois.readObject();
        } catch (FileNotFoundException e) {
            LogUtils.e("getObject 文件不存在：" + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return object;
    }

}
