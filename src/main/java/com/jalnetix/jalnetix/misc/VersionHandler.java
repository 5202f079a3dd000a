/*
 * Fetches a small XML versions file from a fixed web address, keeps a copy in the app's cache
 * directory, and parses it into a VersionResults holding database, app and image version strings.
 * Each read deletes the old cached copy and downloads a fresh one. If the download throws, it
 * falls back to the file packaged in the app's raw resources. Parsing then reads either the fresh
 * copy or the packaged stream, and getVersionsXML holds the class lock for the whole read.
 */
package com.jalnetix.jalnetix.misc;

import android.content.Context;
import android.util.Log;

import com.jalnetix.jalnetix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionHandler {

    public Context context;

    /**
     * The download address is baseUrl followed by versionsFileName, and the cache file uses the
     * same name.
     */
    public String baseUrl = "https://downloads.example/versions/";
    public String versionsFileName = "garterix_versions.xml";

    public VersionHandler(Context context) {
        this.context = context;
    }


    /**
     * Never returns null. Fields the file lacks, or all of them if parsing fails, are left null.
     * The start's checks (app update, header images, Metra schedule) call this at the same time
     * and share one cache file, so one call runs at a time.
     */
    public VersionResults getVersionsXML() {
        synchronized (VersionHandler.class) {
            return readVersionsXML();
        }
    }

    private VersionResults readVersionsXML() {
        Document doc;

        File cacheDir = context.getCacheDir();

        final File cacheFile = new File(cacheDir, versionsFileName);

        // Deleting first means a copy left from an earlier call is never parsed; if this download
        // fails, the packaged file is read instead of a stale cache.
        if (cacheFile.exists())
            cacheFile.delete();

        InputStream inputstream = null;
        try {
            URL url = new URL(baseUrl + versionsFileName);

            final URLConnection ucon = url.openConnection();

            // Connecting and reading each give up after 3000 ms, so a slow network falls back to
            // the packaged file within seconds instead of blocking.
            ucon.setConnectTimeout(3000);
            ucon.setReadTimeout(3000);

            // Caching is turned off so each call reaches the server rather than a stored response.
            ucon.setDefaultUseCaches(false);
            ucon.setUseCaches(false);

            inputstream = new BufferedInputStream(ucon.getInputStream(), 1024 * 10);


            OutputStream outstream = new FileOutputStream(cacheFile);

            byte buffer[] = new byte[1024];
            int dataSize;

            while ((dataSize = inputstream.read(buffer)) != -1) {
                outstream.write(buffer, 0, dataSize);
            }

            outstream.close();
            // Setting inputstream to null marks success, so the parse step below opens the cache
            // file; the catch path leaves the packaged stream here instead.
            inputstream = null;
        } catch (Exception e) {
            Log.d("getVersionsXML", "Error getting versions file, using packaged one");
            e.printStackTrace();
            // Use the versions file packaged with the app
            inputstream = context.getResources().openRawResource(R.raw.garterix_versions);
        }


        // Created before parsing so a parse failure still returns an object, with every field
        // null.
        VersionResults versionResults = new VersionResults();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // Refuse DOCTYPE declarations so the downloaded file cannot pull in external entities
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser
            }

            /* If the download succeeded, read the cached copy of the versions file */
            if (inputstream == null)
                inputstream = new FileInputStream(cacheFile);

            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(inputstream);

            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("version");

            if (nodeList != null) {
                // Each version element overwrites all three fields, so with several the last one
                // wins; with none the fields stay null.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element fstElmnt = (Element) node;

                        versionResults.setMetraDbVersion(getElementText("metradb", fstElmnt));
                        versionResults.setAppVersion(getElementText("app", fstElmnt));
                        versionResults.setImagesVersion(getElementText("images", fstElmnt));

                        Log.d("getVersionsXML", "metradb: "+versionResults.getMetraDbVersion());
                        Log.d("getVersionsXML", "app: "+versionResults.getAppVersion());
                        Log.d("getVersionsXML", "images: "+versionResults.getImagesVersion());
                    }
                }
            }

        } catch (Exception e) {
            Log.d("getVersionsXML", "Error loading file");
            e.printStackTrace();
        }

        return versionResults;
    }

    /**
     * Returns the value of the first child node of the first descendant with the given tag, e.g.
     * "12" for <app>12</app>. A missing tag (item(0) is null) or an empty element makes a later
     * call throw inside the try, and null is returned.
     */
    public static String getElementText(String tag, Element element) {
        try {
            NodeList nl = element.getElementsByTagName(tag);
            Node subElmnt = nl.item(0);
            Node subNode = subElmnt.getChildNodes().item(0);
            return subNode.getNodeValue();

        } catch(Exception e){
            return null;
        }
    }

}
