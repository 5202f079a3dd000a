/*
 * Keeps a local file cache of images fetched by URL, where each URL maps to the file named by its
 * text after the last '/', and refreshes an image list in the database. The constructor must run
 * first, because it creates both folders and sets folderCreateError if either cannot be made.
 * Later methods use the folders directly. getImagesXML downloads the list into imageFolder,
 * switches to the packaged raw resource on any download error, parses it into imageNodes, and
 * rewrites the image rows through DatabaseHandler. The check, get and save methods come in pairs,
 * one for imageFolder and one for metraImageFolder.
 */
package com.jalnetix.jalnetix.misc;

import android.content.Context;
import android.util.Log;

import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Caches station images under the app's external files directory, in GarteRix and its
 * metra subfolder. Also loads the image list XML, from the server or from the packaged copy.
 */
public class ImageHandler {

    public Context context;
    public File imageFolder;
    public File metraImageFolder;
    /**
     * Set to true when either mkdirs call fails. Only the setter clears it again.
     */
    public boolean folderCreateError = false;
    public String baseUrl = "https://images.example/";
    /**
     * Names both the remote list (baseUrl + xmlFileName) and the local copy written into
     * imageFolder.
     */
    public String xmlFileName = "garterix_images.xml";
    /**
     * Null until getImagesXML parses a list. Each later call replaces it.
     */
    public NodeList imageNodes;

    public ImageHandler(Context context){

        this.context = context;
        // getExternalFilesDir can return null when shared storage is unavailable, and getPath then
        // throws from this constructor.
        String extPath = context.getExternalFilesDir(null).getPath();
        imageFolder = new File(extPath, "GarteRix");
        // The metra folder sits inside imageFolder. Making imageFolder first keeps the two log
        // messages and the error flag separate.
        metraImageFolder = new File(extPath, "GarteRix/metra");

        if (!imageFolder.exists()) {
            Log.d("ExternalFolder", "Folder doesn't exist, creating..");
            if(imageFolder.mkdirs()){
                Log.d("ExternalFolder", "created");
            } else{
                Log.d("ExternalFolder", "error");
                folderCreateError = true;
            }
        }

        if (!metraImageFolder.exists()) {
            Log.d("ExternalMetraFolder", "Folder doesn't exist, creating..");
            if(metraImageFolder.mkdirs()){
                Log.d("ExternalMetraFolder", "created");
            } else{
                Log.d("ExternalMetraFolder", "error");
                folderCreateError = true;
            }
        }

    }

    /**
     * Returns the text of the first child of the first descendant named tagName, at any depth. For
     * example, <image><image_url>a/b.jpg</image_url></image> with "image_url" gives "a/b.jpg". A
     * missing tag makes item(0) null, and an empty tag has no child. Both throw and are caught, so
     * the result is null.
     */
    public static String getElementText(String tagName, Element element){
        try {
            NodeList list = element.getElementsByTagName(tagName);
            Node firstMatch = list.item(0);
            NodeList children = firstMatch.getChildNodes();
            return children.item(0).getNodeValue();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean checkImageCache(String imageUrl) {

        String filename;
        boolean fileExist = false;

        try {
            filename = imageUrl.substring( imageUrl.lastIndexOf('/') + 1, imageUrl.length() );
            File file = new File(imageFolder, filename);

            if ( (file.exists()) && (file.length() > 0) ){
                fileExist = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return fileExist;

    }

    /**
     * Same test as checkImageCache, made in metraImageFolder instead.
     */
    public boolean checkMetraImageCache(String imageUrl) {

        String filename;
        boolean fileExist = false;

        try {
            filename = imageUrl.substring( imageUrl.lastIndexOf('/') + 1, imageUrl.length() );
            File file = new File(metraImageFolder, filename);

            if ( (file.exists()) && (file.length() > 0) ){
                fileExist = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return fileExist;

    }

    /**
     * Removes only .jpg and .png files directly inside imageFolder, and the suffix test is
     * case-sensitive. The XML copy, .nomedia and the metra subfolder stay. listFiles gives null
     * when the folder cannot be listed, and the loop then throws.
     */
    public void deleteImageCache(){

        for (File file : imageFolder.listFiles()){
            if (file.getName().endsWith(".jpg")){
                Log.d("deleteImageCache", "Deleting " + file.getName());
                file.delete();
            } else if (file.getName().endsWith(".png")){
                Log.d("deleteImageCache", "Deleting " + file.getName());
                file.delete();
            }
        }
    }

    /**
     * Builds the path by the same trailing-name rule as checkImageCache and does not check that
     * the file exists. A null URL throws here because nothing catches it.
     */
    public File getImageFile(String imageUrl){
        String filename;
        File imageFile = null;
        filename = imageUrl.substring( imageUrl.lastIndexOf('/') + 1, imageUrl.length() );
        imageFile = new File(imageFolder, filename);
        return imageFile;
    }

    public void getImagesXML() {

        InputStream is = null;
        File f = new File(imageFolder, xmlFileName);

        try {
            URL url = new URL(baseUrl + xmlFileName);
            URLConnection conn = url.openConnection();
            // Connect and read waits are each limited to 3000 ms. A timeout raises an exception
            // that sends parsing to the packaged copy.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);

            // download into the local file, which is parsed below
            InputStream remote = new BufferedInputStream(conn.getInputStream(), 1024 * 10);
            // Overwrites the previous local copy. If the download fails after this point, the file
            // may be partial, but it is not parsed, because the catch sets is.
            FileOutputStream fos = new FileOutputStream(f);

            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = remote.read(buffer)) != -1){
                fos.write(buffer, 0, read);
            }

            fos.close();

        }catch (Exception e){
            Log.d("getImagesXML","Error getting image file, using packaged one");
            e.printStackTrace();
            // Alternatively, load image XML from the packaged file on error
            is = context.getResources().openRawResource(R.raw.garterix_images);
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            InputStream xmlStream;
            // A non-null is means the download block failed, so the packaged resource is parsed.
            // Otherwise the freshly downloaded file is parsed.
            if (is == null){
                xmlStream = new FileInputStream(f);
            }else{
                xmlStream = is;
            }

            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc = db.parse(xmlStream);
            doc.getDocumentElement().normalize();

            this.imageNodes = doc.getElementsByTagName("image");

            if (this.imageNodes != null){
                DatabaseHandler db2 = new DatabaseHandler(context);
                // Existing rows are removed before any are added, so an exception partway through
                // the loop leaves only the images added so far.
                db2.deleteImages();

                for (int i = 0; i < this.imageNodes.getLength(); i++) {
                    Node nNode = this.imageNodes.item(i);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;

                        // Any of these four values is null when its tag is missing, and it is
                        // passed to addImage as null.
                        String imageUrl = getElementText("image_url", eElement);
                        String imageCopyrightUrl = getElementText("image_copyright_url", eElement);
                        String imageCopyrightAuthor = getElementText("image_copyright_author", eElement);
                        String imageCopyrightName = getElementText("image_copyright_name", eElement);

                        db2.addImage(imageUrl, imageCopyrightUrl, imageCopyrightAuthor, imageCopyrightName);

                    }
                }

                // set image update status to false since it just updated
                db2.updateImagesCheckTimestamp(false);

            }

        } catch (Exception e) {
            Log.d("getImagesXML", "Error loading file");
            e.printStackTrace();
        }

    }

    /**
     * Same naming rule as getImageFile, resolved in metraImageFolder.
     */
    public File getMetraStationImageFile(String imageUrl){
        String filename;
        File imageFile = null;
        filename = imageUrl.substring( imageUrl.lastIndexOf('/') + 1, imageUrl.length() );
        imageFile = new File(metraImageFolder, filename);
        return imageFile;
    }

    /**
     * Picks one .jpg or .png in imageFolder at random. Math.random() is in [0,1), so with 4 files
     * a draw of 0.9 gives index (int)3.6 = 3. An empty folder makes get(0) throw, and a null
     * listFiles throws too. Both are caught, so the result is null.
     */
    public File getRandomCacheImageFile(){
        File imageFile = null;

        try {
            ArrayList<File> images = new ArrayList();
            for (File file : imageFolder.listFiles()){
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")){
                    images.add(file);
                }
            }

            imageFile = images.get((int)(Math.random() * images.size()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageFile;

    }

    /**
     * Saves under the same trailing name that checkImageCache and getImageFile use, overwriting
     * any file with that name. Errors are logged, and the partly written file is deleted.
     */
    public void saveImageToCache(String imageUrl) {
        File file = null;
        try {
            URL url = new URL(imageUrl);
            url.openConnection();

            InputStream is = new BufferedInputStream(url.openStream(), 1024 * 10);
            String filename = imageUrl.substring( imageUrl.lastIndexOf('/') + 1, imageUrl.length() );
            // file is set only after openStream succeeds. A bad URL or refused connection leaves
            // an existing cached copy alone, while a failure from here on deletes it.
            file = new File(imageFolder, filename);

            Log.d("saveImageToCache", "Saving " + filename);

            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = is.read(buffer)) != -1){
                fos.write(buffer, 0, read);
            }

            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A download that broke off leaves no partial file for the cache check to take.
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Same download, naming and cleanup as saveImageToCache, written into metraImageFolder to
     * match checkMetraImageCache and getMetraStationImageFile.
     */
    public void saveMetraImageToCache(String imageUrl) {
        File file = null;
        try {
            URL url = new URL(imageUrl);
            url.openConnection();

            InputStream is = new BufferedInputStream(url.openStream(), 1024 * 10);
            String filename = imageUrl.substring( imageUrl.lastIndexOf('/') + 1, imageUrl.length() );
            file = new File(metraImageFolder, filename);

            Log.d("saveMetraStationToCache", "Saving " + filename);

            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = is.read(buffer)) != -1){
                fos.write(buffer, 0, read);
            }

            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A download that broke off leaves no partial file for the cache check to take.
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * true creates an empty .nomedia file in imageFolder, which the Android media scanner takes as
     * a sign to skip that folder. false removes it. A null argument fails on unboxing and is
     * caught.
     */
    public void setNoMediaFlag(Boolean update){
        try {
            File file = new File(imageFolder, ".nomedia");

            if (update){
                if (!file.exists()){
                    file.createNewFile();
                }
            } else {
                if (file.exists()){
                    file.delete();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isFolderCreateError() {
        return folderCreateError;
    }

    public void setFolderCreateError(boolean folderCreateError) {
        this.folderCreateError = folderCreateError;
    }

}
