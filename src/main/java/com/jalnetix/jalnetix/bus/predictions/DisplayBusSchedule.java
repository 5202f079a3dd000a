package com.jalnetix.jalnetix.bus.predictions;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.helpers.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds a schedule PDF address from the ROUTE_NUM, TYPE and LINE_COLOR extras and saves that file
 * under the app's external files directory.
 */
public class DisplayBusSchedule extends AppCompatActivity {
    public String routeNum;
    public String routeType;
    public String lineColor;

    /**
     * Downloads the schedule pdf unless it has already been saved
     **/
    public void getPdf(String url) {
        // The saved file is CTA<routeNum>.pdf (PACE<routeNum>.pdf for Pace), and an existing file
        // is never downloaded again, so it stays as first saved until it is deleted. A download
        // cut short leaves no file.
        new BackgroundTask(this) {
            public File outputFile;
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                try {
                    // create a new file, specifying the path, and the filename
                    // which we want to save the file as.
                    String path = getExternalFilesDir(null).getPath();
                    //Create GarteRix folder if it does not exist or gets deleted
                    File directory = new File(path, "GarteRix");
                    // The folder is checked on every call because it can be removed between runs.
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    // For rail routes this uses routeNum after onCreate has trimmed it. A Pace
                    // route and a CTA route with the same number get their own file names.
                    outputFile = new File(directory, (routeType.equals("PACE") ? "PACE" : "CTA") + routeNum + ".pdf");
                    // Any existing file counts as already downloaded.
                    if (outputFile.exists() == false) {
                        URL downloadUrl = new URL(url);
                        HttpURLConnection con = (HttpURLConnection) downloadUrl.openConnection();
                        con.connect();

                        //this will be used to write the downloaded data into the file we created
                        InputStream is = con.getInputStream();
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        con.getContentLength();
                        //now, read through the input buffer and write the contents to the file
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;
                        // read returns -1 at end of stream, which ends the copy.
                        while ((bufferLength = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, bufferLength);
                        }
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    outputFile.delete();
                }
            }
            @Override
            public void onPostExecute() {

            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_schedule);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (null != extras) {
            routeNum = extras.getString("ROUTE_NUM");
            // TYPE defaults to "" so the PACE comparison below never runs on null. ROUTE_NUM and
            // LINE_COLOR have no default.
            routeType = extras.getString("TYPE", "");
            lineColor = extras.getString("LINE_COLOR");
        }
        String url = "";
        // "trainmap" selects the system map whatever the other extras say.
        if (routeNum.equals("trainmap")) {
            setTitle("Rail (L) System Map");
            url = "https://www.transitchicago.com/assets/1/6/ctamap_Lsystem.pdf";
        } else if (routeType.equals("PACE")) {
            setTitle("Pace Route " + routeNum + " Schedule");
            url = "http://www.pacebus.com/pdf/schedules/" + routeNum + "sched.pdf";
        } else if (lineColor == null) {
            setTitle("CTA Route " + routeNum + " Schedule");
            url = "https://www.transitchicago.com/assets/1/6/bus-tt_" + routeNum + ".pdf";
        } else {
            // rail route
            int p = routeNum.indexOf("(");
            routeNum = routeNum.substring(0, p - 1);
            setTitle(routeNum + " Schedule");
            // check for another line
            if (routeNum.contains("/")) {
                p = routeNum.indexOf("/");
                routeNum = routeNum.substring(0, p);
            } else if (routeNum.contains("-")) {
                routeNum = routeNum.replace("-", "");
            } else if (routeNum.contains(" ")) {
                routeNum = routeNum.replace(" ", "");
            }
            // LINE_COLOR is a digit code from "0" to "7". Any other value falls through to "NA".
            switch (lineColor) {
                case "0": // Red
                    url = "http://www.transitchicago.com/assets/1/redline_schedules/" + routeNum + ".pdf";
                    break;
                case "1": // Blue
                    url = "http://www.transitchicago.com/assets/1/blueline_schedules/" + routeNum + ".pdf";
                    break;
                case "2": // Brown
                    url = "http://www.transitchicago.com/assets/1/brownline_schedules/" + routeNum + ".pdf";
                    break;
                case "3": // Green
                    url = "http://www.transitchicago.com/assets/1/greenline_schedules/" + routeNum + ".pdf";
                    break;
                case "4": // Orange
                    url = "http://www.transitchicago.com/assets/1/orangeline_schedules/" + routeNum + ".pdf";
                    break;
                case "5": // Purple
                    url = "http://www.transitchicago.com/assets/1/purpleline_schedules/" + routeNum + ".pdf";
                    break;
                case "6": // Pink
                    url = "http://www.transitchicago.com/assets/1/pinkline_schedules/" + routeNum + ".pdf";
                    break;
                case "7": // Yellow
                    url = "http://www.transitchicago.com/assets/1/yellowline_schedules/" + routeNum + ".pdf";
                    break;
                default:
                    url = "NA";
                    break;
            }
        }
        // The network and file work runs in the background task, not on the UI thread.
        getPdf(url);
    }
	
	@Override
    public void onStart(){
        super.onStart();
    }
	
	@Override
    public void onStop(){
        super.onStop();
    }

    public static String getRouteNum(DisplayBusSchedule displayBusSchedule) {
        return displayBusSchedule.routeNum;
    }

}
