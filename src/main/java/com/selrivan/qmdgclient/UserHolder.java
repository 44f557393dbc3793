/*
 * Keeps process-wide user state: the login flag and logged-in user, stored through PrefUtils, plus
 * an in-memory location, address, push registration id and two flags. The application the system
 * creates stores itself as the static instance in onCreate and sets up the image loader, map SDK,
 * push and PrefUtils, so the PrefUtils-backed methods need onCreate to have run. Activities
 * register through addActivity and removeActivity so exitApp can finish them, and any uncaught
 * exception on any thread goes to exitApp, which logs out and ends the process.
 */
package com.selrivan.qmdgclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.util.PrefUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class UserHolder extends Application implements Thread.UncaughtExceptionHandler {
    private static final String PREF_CURRENTVERSION = "currentVersion";
    private static final String PREF_LOGINSTATE = "isLogined";
    private static final String PREF_LOGINUSER = "loginuser";
    private static UserHolder instance;
    private String REGISTRATION_ID;
    private String address;
    private User loginUser;
    /**
     * isHaveMessage, isOpen, the location and the address live only in memory and go back to their
     * defaults in each new process.
     */
    private Boolean isHaveMessage = false;
    private List<Activity> activities = new ArrayList<>();
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private Boolean isOpen = false;

    public static UserHolder getInstance() {
        if (instance == null) {
            synchronized (UserHolder.class) {
                if (instance == null) {
                    // An object built here is not the system's application, and onCreate later
                    // replaces it in instance.
                    instance = new UserHolder();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // This application is the instance that getInstance() gives. Libraries are set up once
        // per process here. Push is initialised and then stopped straight away. PrefUtils must be
        // ready before any login getter or setter below runs.
        // Last, this application becomes the handler of uncaught exceptions.
        super.onCreate();
        instance = this;
        initImageloader();
        SDKInitializer.initialize(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.stopPush(this);
        PrefUtils.init(this);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        this.activities.remove(activity);
    }

    /**
     * Clears the login state, then finishes every activity passed to addActivity and not yet
     * destroyed. The process is ended in finally, even if finishing an activity throws.
     */
    public void exitApp() {
        super.onTerminate();
        // loginOut stores false and serialises a null user, which Gson writes as the text null, so
        // a later getLoginUser reads it back as null.
        getInstance().loginOut();
        try {
            for (Activity activity : this.activities) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    public User getLoginUser() {
        // The stored JSON is parsed only while the cached user is null. A missing key gives a null
        // string, for which Gson returns null, so while logged out every call reads preferences
        // again.
        if (this.loginUser == null) {
            String userStr = PrefUtils.getString(PREF_LOGINUSER, null);
            // The date pattern must match the one in setLoginUser, or stored dates will not parse
            // back.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            this.loginUser = gson.fromJson(userStr, User.class);
        }
        return this.loginUser;
    }

    public void setLoginUser(User loginUser) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // Preferences are written before the cache, so after this returns the cached and stored
        // user agree.
        String userStr = gson.toJson(loginUser);
        PrefUtils.putString(PREF_LOGINUSER, userStr);
        this.loginUser = loginUser;
    }

    private void initImageloader() {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
        // but drops transparency.
        DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(true).showImageOnLoading(R.drawable.ic_picture_loading).showImageOnFail(R.drawable.ic_picture_loadfailed).showImageForEmptyUri(R.drawable.ic_picture_loadfailed).delayBeforeLoading(0).build();
        // Decoded images kept in memory are capped at 480 by 800 pixels, and at most 5 images load
        // at once.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultDisplayImageOptions).memoryCacheExtraOptions(480, 800).threadPoolSize(5).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public String getREGISTRATION_ID() {
        return this.REGISTRATION_ID;
    }

    public void setREGISTRATION_ID(String rEGISTRATION_ID) {
        this.REGISTRATION_ID = rEGISTRATION_ID;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Boolean isLogined() {
        boolean flag = false;
        try {
            // Any exception from PrefUtils is printed and the answer is false, so a failure reads
            // as logged out.
            flag = PrefUtils.getBoolean(PREF_LOGINSTATE, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void loginOut() {
        setLoginState(false);
        setLoginUser(null);
    }

    public void setLoginState(Boolean isLogined) {
        PrefUtils.putBoolean(PREF_LOGINSTATE, isLogined);
    }

    public void setIsHaveOpen(String currentVersion) {
        PrefUtils.putString(PREF_CURRENTVERSION, currentVersion);
    }

    public boolean getIsFristOpen(String currentVersion) {
        // This compares by string equality, not order, so any change, a downgrade included, gives
        // true until setIsHaveOpen stores the new value. A first install reads the default "0.0.0"
        // and gives true unless currentVersion is exactly that.
        String preVersion = PrefUtils.getString(PREF_CURRENTVERSION, "0.0.0");
        return !preVersion.equals(currentVersion);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The thread and the throwable are not used; exitApp ends the process with status 0.
        exitApp();
    }

    public Boolean getIsHaveMessage() {
        return this.isHaveMessage;
    }

    public void setIsHaveMessage(Boolean isHaveMessage) {
        this.isHaveMessage = isHaveMessage;
    }

    // True when one of the recent tasks has this app's activity on top.
    public static Boolean isBackgroud(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 20 tasks are checked, and on newer Android releases this deprecated call returns
        // only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(20);
        for (int i = 0; i < task_info.size(); i++) {
            // The package name is fixed text and must change with any change to the application
            // id.
            if ("com.selrivan.qmdgclient".equals(task_info.get(i).topActivity.getPackageName())) {
                System.out.println("后台  " + task_info.get(i).topActivity.getClassName());
                return true;
            }
        }
        return false;
    }

    public Boolean getIsOpen() {
        return this.isOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }
}
