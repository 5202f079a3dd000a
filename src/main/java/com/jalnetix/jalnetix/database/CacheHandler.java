package com.jalnetix.jalnetix.database;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Class to handle downloading route list and updating cache
 */
public class CacheHandler {

    public final String prefFileName;
    public final String routeListUrl;
    public Context context;

    public CacheHandler(Context context) {
        prefFileName = "JalneTix.pref";
        routeListUrl = "https://www.ctabustracker.com/bustime/api/v1/getroutes?key=YOUR_CTA_API_KEY";
        this.context = context;
    }


    //Downloads route xml file
    public final void downloadRouteList() {
        File routeListFile = null;
        try {
            URL routeXmlLink = new URL(routeListUrl);
            routeXmlLink.openConnection();

            //Get inputstream of xml file
            InputStream inputStream = new BufferedInputStream(routeXmlLink.openStream(), 10240);

            //Save route_list.xml in cache
            File cacheDir = context.getCacheDir();
            // checkRouteList and getRouteList use the same "route_list.xml" name in the cache
            // directory, so all three must agree.
            routeListFile = new File(cacheDir, "route_list.xml");
            FileOutputStream fos = new FileOutputStream(routeListFile);

            byte[] buf = new byte[1024];
            int count = -1;

            // read returns how many bytes it filled, so only that many are written. -1 means end
            // of stream.
            while ((count = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, count);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A copy cut short leaves no file, so the next check downloads it again.
            if (routeListFile != null) {
                routeListFile.delete();
            }
        }
    }

    //Check if cached route_list.xml is still relevant, or is old and should be updated
    public void checkRouteList() {
        try {
            // Downloads the route list when the cached file is missing or at least 5 days old. Any
            // exception is only logged.
            File cacheDir = context.getCacheDir();
            File routeListFile = new File(cacheDir, "route_list.xml");

            //We don't have route_list.xml so we need to redownload it
            if(!routeListFile.exists()) {
                Log.i("checkRoute", "missing route_list.xml, force download");
                downloadRouteList();
            } else {

                //Make format in month/day/year hours:minutes:seconds
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                Date todayDate = new Date(); //Current time
                // Formatting and re-parsing the time drops the milliseconds, so the age is
                // measured in whole seconds.
                Date formattedLastModified = sdf.parse(sdf.format(routeListFile.lastModified())); //Last modified time

                Log.d("checkRoute", "last modified: " + sdf.format(routeListFile.lastModified()) );

                // Integer division truncates. An age of 4 days 23 hours gives 4, so the file is
                // kept until a full 432,000,000 ms (5 days) has passed.
                long dayDiff = (todayDate.getTime() - formattedLastModified.getTime()) / (24 * 60 * 60 * 1000); //Convert difference in time into # of days between
                if (dayDiff >= 5) { //Route list is 5 or more days old, so update it

                    Log.i("checkRoute", "old routes, caching new route_list.xml");
                    downloadRouteList(); //Download xml file

                } else { //Route list is less than 5 days old, so keep using it
                    Log.i("checkRoute", "using cached route_list.xml");
                }
            }
        } catch (Exception e) {
            Log.e("checkRoute", String.valueOf(e.getMessage()));
        }
    }

    /*
     * Clear the app's cached files, keeping downloaded images and the image list
     */
    public void clearCache(Context cont) {
        // Only files directly inside GarteRix are checked. .jpg, .png and
        // jalnetix_images.xml are kept, and everything else is deleted. Without external storage
        // or the folder there is nothing to clear.
        if (cont.getExternalFilesDir(null) == null) {
            return;
        }
        String filePath = cont.getExternalFilesDir(null).getPath();
        File appFolder = new File(filePath, "GarteRix");
        if (appFolder.listFiles() == null) {
            return;
        }
        for (File file : appFolder.listFiles()) {
            if (!(file.getName().endsWith(".jpg"))
                    && !(file.getName().endsWith(".png"))
                    && !file.getName().equals("jalnetix_images.xml")) {
                file.delete();
            }
        }
    }

    /**
     * Returns the path whether or not the file exists. checkRouteList is what makes sure it has
     * been downloaded.
     */
    public File getRouteList() {
        File cacheDir = context.getCacheDir();
        return new File(cacheDir, "route_list.xml");
    }
}
