/*
 * Copies the bytes at a remote URL into a local PDF file, buffering them in memory one chunk at a
 * time. Callers construct it with the URL and a base file name and then call getPdf, which does
 * the whole transfer on the calling thread and returns the target File.
 */
package com.jalnetix.jalnetix.misc;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads the PDF at url into the public Documents folder as GarteRix/<fileName>.pdf.
 */
public class GetSchedulePdf {

    public String url;
    public String fileName;

    public GetSchedulePdf(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public File getPdf(){
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // mkdir creates only this last level, so the public Documents directory must already exist
        // for the folder to be made.
        File dir = new File (documents.getPath() + "/GarteRix");
        if(!dir.exists()){
            dir.mkdir();
        }

        // The extension is appended here. For example, fileName "route22" gives
        // Documents/GarteRix/route22.pdf.
        File file = new File(dir, fileName + ".pdf");

        try {
            URL remoteUrl = new URL(this.url);

            HttpURLConnection con = (HttpURLConnection) remoteUrl.openConnection();
            con.connect();
            InputStream input = con.getInputStream();

            FileOutputStream output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int count;
            con.getContentLength();

            // Copies in 1024-byte chunks, writing only the count bytes each read returns.
            while((count = input.read(data)) > 0){
                output.write(data, 0, count);
            }
            output.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The same File comes back after a caught exception, so it may be missing or hold only
        // part of the data.
        return file;
    }

}
