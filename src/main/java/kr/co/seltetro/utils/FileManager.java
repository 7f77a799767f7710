package kr.co.seltetro.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps a list of local notifications in a private file of the app. A null context falls back to
 * the main activity at each access; Read never returns null.
 */
class FileManager {
    private Context mContext = null;

    public FileManager(Context context) {
        mContext = context;
    }

    private Context GetContext() {
        return mContext != null ? mContext : Gateway.GetMainActivity();
    }

    /**
     * Returns an empty list when there is no context, no file yet, or the file cannot be read.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<LocalNotificationModel> Read(String fileName) {
        Context context = GetContext();
        if (context == null) {
            return new ArrayList<LocalNotificationModel>();
        }
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return (ArrayList<LocalNotificationModel>) in.readObject();
        } catch (FileNotFoundException e) {
            return new ArrayList<LocalNotificationModel>();
        } catch (Exception e) {
            Log.e("FileManager", "Read " + fileName + " : " + e);
            return new ArrayList<LocalNotificationModel>();
        }
    }

    public void Write(String fileName, ArrayList<LocalNotificationModel> list) {
        Context context = GetContext();
        if (context == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(list);
        } catch (Exception e) {
            Log.e("FileManager", "Write " + fileName + " : " + e);
        }
    }
}
