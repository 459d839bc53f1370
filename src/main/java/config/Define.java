/*
 * Holds settings shared across the app: the server address, read once from the dudu.baseurl system
 * property with a fixed fallback, the fields derived from it, a page size and image-loader
 * options.
 */
package config;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Define {
    public static String SERVICE_BASEURL = System.getProperty("dudu.baseurl", "http://203.0.113.10:8080");

    /**
     * These copies are taken when the class loads, so later reassigning SERVICE_BASEURL does not
     * change them.
     */
    public static String BASEURL = SERVICE_BASEURL;
    public static String BASEADDR = SERVICE_BASEURL;
    public static String BASEADDR1 = BASEADDR + "/FileManagerService/img/";
    public static String getPathBase(){
        return Environment.getExternalStorageDirectory().getPath()+"/";
    }

    public static int CountEveryPage = 6;//每页请求的条数


    public static DisplayImageOptions getDisplayImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        return options;
    }
}
