/*
 * Keeps a per-shop identifier string in a text file on external storage and mirrors it in the UUID
 * entry of SharedData. fileOutput appends the stored or newly generated UUID to the file, and
 * fileInput reads the file's first line back into preferences. On any exception both fall back to
 * the preferences value, generating and saving a random UUID when it is empty.
 */
package com.sytalix.android.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class LocalFileUtil
{
    String shopId;
    public LocalFileUtil(String shopId){
        this.shopId = shopId;
    }

    private String getLocalFileFullPath(){
        // Each shopId gets its own file in one shared folder under the external storage root.
        return Environment.getExternalStorageDirectory() + File.separator + "bondapp" + File.separator + "bondapp_" + shopId + ".txt";
    }
    public boolean isExistLocalFile(){
        File file = new File(getLocalFileFullPath());
        return file.exists();
    }
    public String fileOutput(Context context){
        File file = new File(getLocalFileFullPath());
        // Creates only the single folder directly under the storage root; if it already exists
        // this does nothing.
        file.getParentFile().mkdir();

        String uuid = "";
        try {
            // Append mode means each call adds another UUID after any existing text; fileInput
            // reads only the first line.
            FileOutputStream fos = new FileOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            if("".equals(SharedData.getUUID(context))){
                uuid = UUID.randomUUID().toString();
                SharedData.setUUID(context, uuid);
            } else{
                uuid = SharedData.getUUID(context);
            }
            bw.write(uuid);
            bw.flush();
            bw.close();

        }catch(Exception e){
            if("".equals(SharedData.getUUID(context))){
                uuid = UUID.randomUUID().toString();
                SharedData.setUUID(context, uuid);
            } else{
                uuid = SharedData.getUUID(context);
            }
        }
        return uuid;
    }

    public String fileInput(Context context){
        File file = new File(getLocalFileFullPath());
        String uuid = "";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            uuid = br.readLine();
            br.close();
            // An empty or missing first line yields a new random UUID, which is saved to
            // preferences but not written to the file.
            if(uuid == null || "".equals(uuid)){
                uuid = UUID.randomUUID().toString();
            }
            SharedData.setUUID(context, uuid);
        }catch(Exception e){
            if("".equals(SharedData.getUUID(context))){
                uuid = UUID.randomUUID().toString();
                SharedData.setUUID(context, uuid);
            } else{
                uuid = SharedData.getUUID(context);
            }
        }
        return uuid;
    }

}
