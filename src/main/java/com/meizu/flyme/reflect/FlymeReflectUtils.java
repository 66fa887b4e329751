/*
 * Gives callers access to hidden or vendor-specific Android framework members through reflection,
 * with a fallback value whenever a member is absent on the running system. Most methods look up a
 * class, field or method by name, either directly or through ReflectionCache or ReflectionHelper,
 * then invoke it or read it. Most turn reflective failures into a printed stack trace or log line
 * and a default result. Some method and field handles are resolved once in static initializers.
 * Other results are cached lazily on the shared instance from getInstance, or in static enable
 * switches that stop retrying a call once it is known to fail. The activity transition path runs
 * from isSupportFlyme7AcitivityAnimation, which picks a makeBundle signature, through
 * startActivityFlymeStyle, which builds and applies the bundle, to FlymeActivityAnimationCallback,
 * which receives transition events through a dynamic proxy.
 */
package com.meizu.flyme.reflect;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Trace;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.installer.aidl.IPackageDeleteService;
import com.meizu.flyme.user.UserHandleHelper;
import com.meizu.flyme.launcher.FeatureFlags;
import com.meizu.flyme.util.ReflectionHelper;
import com.meizu.flyme.packagesize.PackageStatsObserver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class FlymeReflectUtils {

    public static final int WINDOW_ANIMATION_SCALE_SETTING = 0;
    public static final int TRANSITION_ANIMATION_SCALE_SETTING = 1;
    public static final int ANIMATOR_DURATION_SCALE_SETTING = 2;

    private static final String TAG = "FlymeReflectUtils";
    /**
     * Selects which lookup AccessControlManagerInvokeMethod tries: 0 means isAppUnlocked, 1 means
     * checkAccessControl, 2 means neither. It only moves forward on NoSuchMethodException, so once
     * a method is found missing, later calls on this instance skip it.
     */
    int stepForAccessControl = 0;
    /**
     * Created lazily by getInstance. The instance fields below, such as stepForAccessControl and
     * the cached flags, are shared by every caller that goes through that single instance.
     */
    private static FlymeReflectUtils INSTANCE = null;
    //Activity.setStatusBarDarkIcon
    private static Method mSetStatusBarColorIcon = null;
    /**
     * Holds the boolean overload of Activity.setStatusBarDarkIcon; the int overload is held in
     * mSetStatusBarColorIcon. Both are resolved in the static block and stay null when the running
     * framework lacks them.
     */
    private static Method mSetStatusBarDarkIcon = null;
    /**
     * Holds the public statusBarColor field of WindowManager.LayoutParams, or null when the field
     * does not exist.
     */
    private static Field mStatusBarColorFiled = null;

    /**
     * Computed once during class initialization. It stays 250 unless PositionScaleTransition
     * exposes a Long TRANSITION_SCALE_DOWN_DURATION field (see getAppReturnDuration).
     */
    public static long APP_RETURN_DURATION = getAppReturnDuration();

    /**
     * Tri-state cache for isSupportFlyme7AcitivityAnimation: -1 means not yet checked, 1 means the
     * seven-argument makeBundle exists, 0 means it does not or the check failed.
     */
    int mSupportFlyme7AcitivityAnimation = -1;

    /**
     * Evaluated once when the class loads, so a flag change after that point is not seen without
     * restarting the process.
     */
    public static boolean isfringedevice = isFringeDevice();

    static
    {
        // Each lookup has its own try block, so one missing member leaves the other handles free
        // to resolve. A failure only prints the stack trace and leaves that handle null.
        try {
            mSetStatusBarColorIcon = Activity.class.getMethod("setStatusBarDarkIcon",int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            mSetStatusBarDarkIcon = Activity.class.getMethod("setStatusBarDarkIcon",boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            mStatusBarColorFiled = WindowManager.LayoutParams.class.getField("statusBarColor");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    /**
     * Double-checked lazy creation. The unlocked null check avoids synchronizing after the first
     * call, and the second check inside the lock keeps two racing threads from both constructing
     * an instance.
     */
    public static FlymeReflectUtils getInstance() {
        if(INSTANCE == null) {
            synchronized (FlymeReflectUtils.class) {
                if(INSTANCE == null) {
                    INSTANCE = new FlymeReflectUtils();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads the resource id from the static status_bar_height field of the internal dimen class,
     * parsing it through toString, then converts it to pixels with getDimensionPixelSize. Any
     * failure along the way, such as a missing class or field or a bad id, is logged, and the
     * fixed fallback of 75 pixels is returned.
     */
    public int getStatusBarHeight(Context context){
        int id;
        try{
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            id = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(id);
        } catch (Exception e){
            Log.e("ResurceUtils", "get status bar height fail", e);
        }
        return 75;
    }

    /**
     * Looks up setShowGravity on the internal MenuItemImpl class and invokes it on menuItem. The
     * four checked reflective exceptions are only printed. An IllegalArgumentException from
     * invoke, thrown when menuItem is not a MenuItemImpl, is not caught and reaches the caller.
     */
    public void setSmartbarRight(MenuItem menuItem, int showGravity) {
        try{
            Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuItemImpl");
            Method setShowGravityMethod = clazz.getMethod("setShowGravity", int.class);
            setShowGravityMethod.invoke(menuItem,showGravity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the result of isMzNfcP2pConnected on the adapter extension object. It returns false
     * when getNfcAdapterMzExt yields null or when the method is missing or fails.
     */
    public static boolean nfcEnable(Context context){
        try {
            Object nfcAdapter = getNfcAdapterMzExt(context);
            if (nfcAdapter != null) {
                Class cls = nfcAdapter.getClass();
                Method m = cls.getMethod("isMzNfcP2pConnected");
                return (boolean) m.invoke(nfcAdapter);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    //NfcAdapterMzExt.getNfcAdapterMzExt(Context context);
    private static Object getNfcAdapterMzExt(Context context){
        // Invokes the static factory getNfcAdapterMzExt(Context); the class object passed as
        // receiver is ignored for a static method. Any of the four checked reflective failures
        // makes this return null, which nfcEnable treats as no adapter.
        try {
            Class clz = Class.forName("android.nfc.NfcAdapterMzExt");
            Method m = clz.getMethod("getNfcAdapterMzExt", Context.class);
            return m.invoke(clz, context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    //IntentExt.MZ_ACTION_HANDOVER_SEND;
    public String getHandoverSend() {
        // Starts as an empty string, so a missing IntentExt class or field yields "" rather than
        // null. The field is static, so the class object passed to get only serves as a
        // placeholder receiver.
        String value = "";
        try {
            Class clz = Class.forName("android.content.IntentExt");
            Field fMZ = clz.getDeclaredField("MZ_ACTION_HANDOVER_SEND");
            fMZ.setAccessible(true);
            value = (String) fMZ.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    //IntentExt.MZ_ACTION_HANDOVER_SEND_MULTIPLE;
    public String getHandoverSendMultiple() {
        // Same lookup as getHandoverSend, but for the multiple-item action constant; it also falls
        // back to an empty string.
        String value = "";
        try {
            Class clz = Class.forName("android.content.IntentExt");
            Field fMZ = clz.getDeclaredField("MZ_ACTION_HANDOVER_SEND_MULTIPLE");
            fMZ.setAccessible(true);
            value = (String) fMZ.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getFlymeIconStyle() {
        // The literal "error" is the fallback when SystemProperties.get cannot be reached.
        // Otherwise the value of the named persistent property is returned as it stands.
        String value = "error";
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method mMethod = clz.getDeclaredMethod("get", String.class);
            value = (String) mMethod.invoke(clz, "persist.sys.use.flyme.icon");
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getFlymeVersion() {
        // Unlike getFlymeIconStyle, the fallback here is null, so callers must handle null when
        // SystemProperties is unavailable.
        String value = null;
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method mMethod = clz.getDeclaredMethod("get", String.class);
            value = (String) mMethod.invoke(clz, "ro.build.display.id");
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    /**
     * Reads the animation resource id from a static field of an internal R$anim class. The
     * fallback is 0, which Android treats as no resource.
     */
    public int getEnterRes(){
        int id = 0;
        try{
            Class<?> c = Class.forName("com.alnovia.internal.R$anim");
            Object obj = c.newInstance();
            Field field = c.getField("mz_wallpaper_open_enter");
            id = Integer.parseInt(field.get(obj).toString());
            return id;
        } catch (Exception e){
            Log.e("ResurceUtils", "get getEnterRes fail", e);
        }
        return id;
    }

    /**
     * Mirror of getEnterRes for the exit animation field; it also returns 0 on any failure.
     */
    public int getExitRes(){
        int id = 0;
        try{
            Class<?> c = Class.forName("com.alnovia.internal.R$anim");
            Object obj = c.newInstance();
            Field field = c.getField("mz_wallpaper_open_exit");
            id = Integer.parseInt(field.get(obj).toString());
            return id;
        } catch (Exception e){
            Log.e("ResurceUtils", "get getExitRes fail", e);
        }
        return id;
    }

    /**
     * Reads a static Boolean flag from BuildExt. If the class or field is missing, or the field
     * holds null (unboxing throws, and the catch sees it), the result is false. The carrier and
     * product checks below follow the same pattern with different field names.
     */
    public boolean firwareShopDemo() {
        boolean value = false;
        try {
            Class clz = Class.forName("android.os.BuildExt");
            Field f = clz.getDeclaredField("IS_SHOPDEMO");
            f.setAccessible(true);
            value = (Boolean) f.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same BuildExt flag pattern; false unless the named customization field exists and holds
     * true.
     */
    public boolean firwareCustomizeChinaUnicom() {
        boolean value = false;
        try {
            Class clz = Class.forName("android.os.BuildExt");
            Field f = clz.getDeclaredField("CUSTOMIZE_CHINAUNICOM");
            f.setAccessible(true);
            value = (Boolean) f.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same BuildExt flag pattern for the IS_MOBILE_PUBLIC field.
     */
    public boolean firwareCustomizeChinaMobilePublic() {
        boolean value = false;
        try {
            Class clz = Class.forName("android.os.BuildExt");
            Field f = clz.getDeclaredField("IS_MOBILE_PUBLIC");
            f.setAccessible(true);
            value = (Boolean) f.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same BuildExt flag pattern for the CUSTOMIZE_CHINAMOBILE field.
     */
    public boolean firwareCustomizeChinaMobile() {
        boolean value = false;
        try {
            Class clz = Class.forName("android.os.BuildExt");
            Field f = clz.getDeclaredField("CUSTOMIZE_CHINAMOBILE");
            f.setAccessible(true);
            value = (Boolean) f.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same BuildExt flag pattern for the CUSTOMIZE_CHINATELECOM field.
     */
    public boolean firwareCustomizeChinaTelecom() {
        boolean value = false;
        try {
            Class clz = Class.forName("android.os.BuildExt");
            Field f = clz.getDeclaredField("CUSTOMIZE_CHINATELECOM");
            f.setAccessible(true);
            value = (Boolean) f.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike its neighbours this one calls a static method, isProductInternational, so invoke
     * receives a null receiver. Its Boolean result is unboxed, and any failure yields false.
     */
    public boolean firwareProductInternational() {
        boolean value = false;
        try {
            Class clz = Class.forName("android.os.BuildExt");
            Method m = clz.getMethod("isProductInternational");
            value = (Boolean) m.invoke(null);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * True only when the static CTA string equals "cta" exactly, case-sensitive. A null field
     * value throws inside the try and is caught, giving false.
     */
    public boolean firwareIsCTA(){
        boolean value = false;
        try{
            Class clz = Class.forName("android.os.BuildExt");
            Field f = clz.getDeclaredField("CTA");
            f.setAccessible(true);
            String str = (String)f.get(clz);
            if(str.equals("cta")){
                value = true;
            }
            return value;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Gets the raw "package" binder from getPackageService and converts it with
     * IPackageManager$Stub.asInterface. The returned object is untyped and is meant to be passed
     * to methods such as getPackageInfo. Any failure is logged and yields null.
     */
    public static Object getIPackageManager(){
        Object IPackageManager = null;
        try{
            Class<?> mClass = Class.forName("android.content.pm.IPackageManager$Stub");
            Method m = mClass.getMethod("asInterface",new Class[]{IBinder.class});
            IPackageManager = m.invoke(mClass,FlymeReflectUtils.getPackageService());
        }catch (Exception e){
            Log.e("LauncherDebug", "IPackageManager Exception : " +e.toString() );
            e.printStackTrace();
        }
        return IPackageManager;
    }

    /**
     * Returns the object from the static FlymePackageManager.getInstance(Context), or null when
     * the class or method is missing or the call fails.
     */
    public static Object getFlymePackageManager(Context context) {
        try {
            Class clazz = Class.forName("android.content.pm.FlymePackageManager");
            Method m = clazz.getMethod("getInstance", Context.class);
            return m.invoke(clazz, context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls the hidden ServiceManager.getService("package"); null on any failure. Callers such as
     * getIPackageManager pass the result on directly.
     */
    public static IBinder getPackageService(){
        IBinder b = null;
        try {
            Class<?> mClass = Class.forName("android.os.ServiceManager");
            Method method = mClass.getMethod("getService",new Class[]{String.class});
            b = (IBinder) method.invoke(mClass,new Object[]{"package"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Resolves getPackageInfoForVersion(String,int) on the runtime class of object through
     * ReflectionCache. It returns null when the method is missing, throws or is inaccessible. A
     * null object throws NullPointerException from getClass before the try can help.
     */
    public Object getPackageInfo(Object object,String packageName,int flag){
        Method m = null;
        try {
            m = ReflectionCache.build().getCachedMethod(object.getClass(),"getPackageInfoForVersion",false,new Class[]{String.class,int.class});
            if(m != null){
                return m.invoke(object,packageName,flag);
            }else return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Before Android O this calls the hidden PackageManager.deletePackage with a null observer and
     * flags 0. From O on it binds to the installer service and issues the delete there for the
     * current user. Neither path reports success or failure to the caller, and the second path is
     * asynchronous because it only runs once the bind connects.
     */
    public void deletePackage(final Context context, final String packageName) {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            try {
                PackageManager pm = context.getPackageManager();
                Method m = pm.getClass().getMethod("deletePackage",String.class,IPackageDeleteObserver.class, int.class);
                m.invoke(pm,packageName,null,0);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.packageinstaller", "com.meizu.FlymeInstallerService"));
            // This one-shot connection issues a single delete and then unbinds itself. If
            // bindService fails to connect, nothing happens and no error surfaces.
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                    IPackageDeleteService pds = IPackageDeleteService.Stub.asInterface(service);
                    if(pds != null){
                        try {
                            pds.deletePackage(packageName,null,0, UserHandleHelper.getCurrentUserId());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Unbinds even when asInterface returned null or the remote call threw, so the
                    // binding is released after its single use.
                    context.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Calls the hidden deletePackageAsUser with an explicit userId, a null observer and flags 0.
     * Reflective failures are only printed.
     */
    public void deletePackageAsUser(PackageManager pm,String packageName,int userId){
        try {
            Method m = pm.getClass().getMethod("deletePackageAsUser",String.class,IPackageDeleteObserver.class, int.class,int.class);
            m.invoke(pm,packageName,null,0,userId);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the result in the static FeatureFlags.internalAppList rather than returning it. On
     * any failure the list is reset to null so a stale list is not kept.
     */
    public void getInternalAppList(Object object){
        Class cls = object.getClass();
        Method getInternalAppList;
        try {
            getInternalAppList = cls.getMethod("getInternalAppList");
            FeatureFlags.internalAppList = (List) getInternalAppList.invoke(object);
        }catch (Exception e){
            e.printStackTrace();
            FeatureFlags.internalAppList = null;
        }
    }

    /**
     * Returns false for every input; object is not consulted.
     */
    public boolean isGuestMode(Object object) {
        return false;
    }

    /**
     * Calls the hidden static UserHandle.myUserId. On failure the exception is swallowed without
     * logging and 0 is returned.
     */
    public int getUserId() {
        int id = 0;
        try {
            Method methodGetUserId = UserHandle.class.getDeclaredMethod("myUserId");
            id = (Integer) methodGetUserId.invoke(null);
        }catch (Exception e){

        }
        return id;
    }

    /**
     * Returns null for every input; neither argument is read.
     */
    public Object getGuestSettingsLPrList(Object object, Object[] paramer) {
        return null;
    }

    /**
     * Invokes resetVersion(String) on object's runtime class and returns whatever it gives back.
     * It returns null on any failure, including a null object.
     */
    public Object resetVersion(Object object,String packageName){
        Object versionObj = null;
        try {
            Class cls = object.getClass();
            Method getVersionName = cls.getMethod("resetVersion",String.class);
            versionObj = getVersionName.invoke(object,packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionObj;
    }

    public boolean getPackageActivateState(Object object,String packageName){
        // Defaults to true, so when the method is missing or fails the package is treated as
        // activated.
        boolean activated = true;
        try {
            Class cls = object.getClass();
            Method getPackageActivateState = cls.getMethod("getPackageActivateState",String.class);
            activated = (Boolean) getPackageActivateState.invoke(object,packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  activated;
    }

    /**
     * Asks an access control manager object whether pkg needs authorization, trying two method
     * shapes in order. isAppUnlocked returning byte 0 gives true; any other byte gives false. If
     * that method is missing, stepForAccessControl becomes 1 and checkAccessControl is tried in
     * the same call, its boolean returned directly. If both are missing, the step reaches 2, the
     * error is logged and false is returned, and later calls go straight to the log. An
     * InvocationTargetException at step 0 does not advance the step, so that call falls through to
     * the log and false. A null object returns false without logging.
     */
    public boolean AccessControlManagerInvokeMethod(Object object,String pkg){
        boolean needCheckAuthorization = false;
        if(object != null) {
            Class<?> clz = object.getClass();
            if(stepForAccessControl == 0) {
                try {
                    Method m = clz.getMethod("isAppUnlocked",String.class);
                    if((Byte)m.invoke(object,pkg) == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }catch (NoSuchMethodException e) {
                    stepForAccessControl ++;
                    e.printStackTrace();
                }catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException exc) {
                    exc.printStackTrace();
                }
            }
            if(stepForAccessControl == 1) {
                try{
                    Method m = clz.getMethod("checkAccessControl",String.class);
                    return (boolean) m.invoke(object,pkg);
                }catch (NoSuchMethodException e) {
                    stepForAccessControl ++;
                    e.printStackTrace();
                }catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException exc) {
                    exc.printStackTrace();
                }
            }
            Log.e(TAG,"NoSuchMethod in AccessControlManager");

        }
        return needCheckAuthorization;
    }

    /**
     * Converts the binder from getAccessControlManagerService with
     * IAccessControlManager$Stub.asInterface. Its result is the object
     * AccessControlManagerInvokeMethod expects. Any failure is logged and gives null.
     */
    public Object getIAccessControlManager(){
        Object IAccessControlManager = null;
        try{
            Class<?> mClass = Class.forName("meizu.security.IAccessControlManager$Stub");
            Method m = mClass.getMethod("asInterface",new Class[]{IBinder.class});
            IAccessControlManager = m.invoke(mClass,getAccessControlManagerService());
        }catch (Exception e){
            Log.e("LauncherDebug", "IPackageManager Exception : " +e.toString() );
            e.printStackTrace();
        }
        return IAccessControlManager;
    }

    /**
     * Looks the service up under the name from getAccessControlService; null when ServiceManager
     * is unreachable.
     */
    public IBinder getAccessControlManagerService(){
        IBinder b = null;
        try {
            Class<?> mClass = Class.forName("android.os.ServiceManager");
            Method method = mClass.getMethod("getService",new Class[]{String.class});
            b = (IBinder) method.invoke(mClass,new Object[]{getAccessControlService()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    private String getAccessControlService(){
        // "access_control" is the service name used when ContextExt or its ACCESS_CONTROL_SERVICE
        // field cannot be read.
        String value = "access_control";
        try {
            Class clz = Class.forName("android.content.ContextExt");;
            Field f = clz.getDeclaredField("ACCESS_CONTROL_SERVICE");
            f.setAccessible(true);
            value = (String) f.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Calls the static getLauncherConfigByName(String) on FlymeThemeHelper through
     * ReflectionCache. defaultValue is kept when the class or method is missing or the call
     * throws. If the call succeeds but returns null, null replaces the default.
     */
    public String getLauncherConfigByName(String name, String defaultValue){
        String value = defaultValue;
        try {
            Class cls = ReflectionCache.build().forName("android.content.res.flymetheme.FlymeThemeHelper");
            Method getLauncherConfigByName = ReflectionCache.build().getCachedMethod(cls,"getLauncherConfigByName",true,String.class);
            if(getLauncherConfigByName != null) {
                value = (String) getLauncherConfigByName.invoke(cls, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Has an empty body, so lp is left unchanged.
     */
    public void setNoNavigationBar(WindowManager.LayoutParams lp){
    }


    /**
     * Reads the static boolean SHELL_HAPTIC_FEEDBACK_THEME from the feature config class. The
     * field comes from the static ReflectionCache.getCachedField, while the class comes through
     * the built cache. The result is false when the field is absent or unreadable.
     */
    public static boolean getFlymeFeatureHapticFeedbackTheme() {
        boolean ret = false;
        try {
            Class FlymeFeatureClass = ReflectionCache.build().forName("flyme.config.FlymeFeature");
            Field SHELL_HAPTIC_FEEDBACK_THEME =ReflectionCache.getCachedField(FlymeFeatureClass,"SHELL_HAPTIC_FEEDBACK_THEME",false);
            if(SHELL_HAPTIC_FEEDBACK_THEME != null) {
                ret = SHELL_HAPTIC_FEEDBACK_THEME.getBoolean(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads a static int haptic constant from HapticFeedbackConstants; 0 means the constant is not
     * available on this system.
     */
    public static int getFlymeFeatureUtilTrashNotice() {
        int ret = 0;
        try {

            Class HapticFeedbackConstantClass = ReflectionCache.build().forName("android.view.HapticFeedbackConstants");
            Field FLYME_UTIL_TRASH_NOTICE = ReflectionCache.getCachedField(HapticFeedbackConstantClass,"FLYME_UTIL_TRASH_NOTICE",false);
            if(FLYME_UTIL_TRASH_NOTICE != null) {
                ret = FLYME_UTIL_TRASH_NOTICE.getInt(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup as getFlymeFeatureUtilTrashNotice for the FLYME_UTIL_TRASH_DROPPED constant; 0
     * when absent.
     */
    public static int getFlymeFeatureUtilTrashDropped() {
        int ret = 0;
        try {
            Class HapticFeedbackConstantClass = ReflectionCache.build().forName("android.view.HapticFeedbackConstants");
            Field FLYME_UTIL_TRASH_DROPPED = ReflectionCache.getCachedField(HapticFeedbackConstantClass,"FLYME_UTIL_TRASH_DROPPED",false);
            if(FLYME_UTIL_TRASH_DROPPED != null) {
                ret = FLYME_UTIL_TRASH_DROPPED.getInt(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void clearApplicationUserData(Object object){
        // The lookup happens outside the try, so a null object throws NullPointerException to the
        // caller. A missing method just makes this a no-op.
        final Method m = ReflectionCache.build().getCachedMethod(object.getClass(),"clearApplicationUserData",false);
        if(m != null) {
            try {
                m.invoke(object);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The method is resolved on the StatusBarManager class, not on the argument's runtime class,
     * then invoked on statusBarManager. An argument of another type makes invoke throw
     * IllegalArgumentException, which is not caught here.
     */
    public void expandNotificationsPanel(final Object statusBarManager) {
        try {
            Class StatusBarManagerClass = ReflectionCache.build().forName("android.app.StatusBarManager");
            Method expandNotificationsPanel= ReflectionCache.build().getCachedMethod(StatusBarManagerClass, "expandNotificationsPanel",false);
            if(expandNotificationsPanel != null) {
                expandNotificationsPanel.invoke(statusBarManager, new Object[]{});
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the hidden four-int View.setScrollBarPadding with heightTop and heightBottom in the
     * first two positions and 0 in the last two.
     */
    public static void setScrollBarPadding(View view, int heightTop, int heightBottom) {
        try {
            Method m = View.class.getMethod("setScrollBarPadding",int.class,int.class,int.class,int.class);
            m.invoke(view,heightTop,heightBottom,0,0);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same binder-to-interface pattern as getIPackageManager, using the "window" service and
     * IWindowManager$Stub. The untyped result is what getAnimationScale expects.
     */
    public Object getIWindowManager(){
        Object object = null;
        try {
            Class cls = ReflectionCache.build().forName("android.view.IWindowManager$Stub");
            Method asInterface = ReflectionCache.build().getCachedMethod(cls,"asInterface",false,IBinder.class);
            if(asInterface != null) {
                object= asInterface.invoke(cls, FlymeReflectUtils.getWindowService());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Calls ServiceManager.getService("window") through the cached lookup; null when the method or
     * class cannot be resolved.
     */
    private static IBinder getWindowService() {
        IBinder b = null;
        try {
            Class cls = ReflectionCache.build().forName("android.os.ServiceManager");
            Method getService = ReflectionCache.build().getCachedMethod(cls,"getService",false,String.class);
            if(getService!=null) {
                b = (IBinder) getService.invoke(cls, "window");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public float getAnimationScale(Object windowManager,int index){
        // 1 means unscaled. It is returned when the window manager lacks getAnimationScale(int) or
        // the call fails. A null windowManager throws before the try.
        float animatorScale = 1;
        final Method m = ReflectionCache.build().getCachedMethod(windowManager.getClass(),"getAnimationScale",false,int.class);
        if(m != null) {
            try {
                animatorScale = (float) m.invoke(windowManager, index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return animatorScale;
    }

    /**
     * setDurationScale is a static method of ValueAnimator, so the scale is not tied to any single
     * animator. The class object passed as receiver is ignored.
     */
    public static void setValueAnimatorAniamtionScale(float scale){
        try {
            Class<?> mClass = Class.forName("android.animation.ValueAnimator");
            Method method = mClass.getMethod("setDurationScale",float.class);
            method.invoke(mClass,scale);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a boxed Boolean, but the catch path still yields false, so the result is never null.
     */
    public static Boolean isM2NoteCDevice() {
        boolean value = false;
        try {
            Class clz = Class.forName("android.os.BuildExt");
            Field f = clz.getDeclaredField("IS_M2_NOTEC");
            f.setAccessible(true);
            value = (Boolean) f.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same BuildExt flag pattern as isM2NoteCDevice for the IS_M2C field.
     */
    public static Boolean isM2CDevice() {
        boolean value = false;
        try {
            Class clz = Class.forName("android.os.BuildExt");
            Field f = clz.getDeclaredField("IS_M2C");
            f.setAccessible(true);
            value = (Boolean) f.get(clz);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Returns the settings key name held in a static field of MzSettings$Secure, not the setting's
     * value. No setAccessible call is made, so a non-public field fails and null is returned.
     */
    public String getKeySwitchFromPeek(){
        try {
            Class cls = Class.forName("android.provider.MzSettings$Secure");
            Field field = cls.getDeclaredField("MZ_FORCE_TOUCH_SWITCH");
            return (String) field.get(null);
        } catch (Exception e) {
            Log.e(TAG,"getKeySwitchFromPeek fail",e);
        }
        return null;
    }

    /**
     * Same as getKeySwitchFromPeek for the force touch level index key; null on failure.
     */
    public String getKeyForceTouchLevelFromPeek(){
        try {
            Class cls = Class.forName("android.provider.MzSettings$Secure");
            Field field = cls.getDeclaredField("MZ_FORCE_TOUCH_LEVEL_INDEX");
            return (String) field.get(null);
        } catch (Exception e) {
            Log.e(TAG,"getKeyForceTouchLevelFromPeek fail",e);
        }
        return null;
    }

    /**
     * Resolves getAppWidgetIds on the AppWidgetHost class itself, so a subclass instance passed in
     * still works. Returns null when the method is absent or fails.
     */
    public static int[] getAllLauncherWidgetId(AppWidgetHost appWidgetHost){
        try {
            Class cls = Class.forName("android.appwidget.AppWidgetHost");
            Method getAppWidgetIds = cls.getMethod("getAppWidgetIds");
            int[] ids = (int[]) getAppWidgetIds.invoke(appWidgetHost);
            return ids;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the cursor drawable resource id from TextView, reaches the private Editor object, and
     * replaces its mCursorDrawable array with two freshly loaded copies of that drawable tinted
     * with color. SRC_ATOP keeps the drawable's own shape and alpha while replacing its colour.
     * The array is written only as the last step, so any earlier failure leaves the cursor
     * unchanged. Throwable is caught so framework changes of any kind end in a log line.
     */
    public void setCursorDrawableColor(EditText editText,int color) {
        try {
            Field textCursorInField = TextView.class.getDeclaredField("mCursorDrawableRes");
            textCursorInField.setAccessible(true);

            int textCursorRes = textCursorInField.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);

            Object editor = fEditor.get(editText);

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);

            //赋值
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(textCursorRes);
            drawables[1] = editText.getContext().getResources().getDrawable(textCursorRes);

            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable e) {
            Log.e(TAG,"setCursorDrawableColor failed");
        }
    }

    public boolean getFlymeUninstall(){
        // Reads the boolean system property with true as both the property default and the
        // fallback, so the result is false only when the property is explicitly set false.
        boolean value = true;
        try {
            Class clzz = Class.forName("android.os.SystemProperties");
            Method method = clzz.getDeclaredMethod("getBoolean",String.class,boolean.class);
            Boolean str = (Boolean)method.invoke(clzz, "persist.sys.army.gd.install", true);
            if(str == null){
                value = true;
            }else {
                value = (Boolean)method.invoke(clzz, "persist.sys.army.gd.install", true);
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Does nothing when pkgName or context is null, and then the observer is never called. Before
     * O it starts the hidden getPackageSizeInfo with the observer, and reflective failures are
     * only printed. From O on it queries StorageStatsManager synchronously and hands the stats to
     * observer.onStorageStatsCompleted with true. Exceptions from queryStatsForPackage reach the
     * caller through the throws clause. userHandleImpl is only used, and must be non-null, on that
     * path.
     */
    public void queryPacakgeSize(Context context, String pkgName, PackageStatsObserver observer, UserHandleHelper userHandleImpl) throws Exception {
        if (pkgName == null || context == null) {
            return;
        }
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            PackageManager pm = context.getPackageManager();
            try {
                Method mGetPackageSizeInfoMethod = pm.getClass().getMethod(
                        "getPackageSizeInfo", new Class[]{String.class,
                                IPackageStatsObserver.class});
                mGetPackageSizeInfoMethod.invoke(pm, new Object[]{pkgName, observer});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            observer.onStorageStatsCompleted(storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT,pkgName,userHandleImpl.getUserHandle()),true);
        }
    }

    public boolean isSupportFlyme7AcitivityAnimation(){
        // Checks once per instance. Example: on the first call the seven-argument makeBundle, with
        // its callback type, is looked up and the field becomes 1 or 0, and the result is logged.
        // Later calls skip straight to the comparison. A missing class counts as 0, not as an
        // error.
        if (mSupportFlyme7AcitivityAnimation == -1) {
            try {
                Class clzTransition = ReflectionCache.build().forName("com.meizu.transition.PositionScaleTransition");
                Class callbackClass = ReflectionCache.build().forName("android.app.CustomTransition$Callback");
                Method makeBundleCb = ReflectionCache.build().getCachedMethod(clzTransition,"makeBundle",false,new Class[]{Bitmap.class,boolean.class,int.class,int.class,int.class,int.class,callbackClass});
                mSupportFlyme7AcitivityAnimation = makeBundleCb!=null?1:0;
            }catch (Exception e){
                mSupportFlyme7AcitivityAnimation = 0;
            }
            Log.i(TAG, "SupportFlyme7AcitivityAnimation = " + (mSupportFlyme7AcitivityAnimation == 1));
        }
        return mSupportFlyme7AcitivityAnimation == 1;
    }

    /**
     * Builds a transition bundle from PositionScaleTransition.makeBundle and applies it with the
     * hidden overridePendingTransition(Bundle). Without seven-argument support, only bitmap,
     * isScaleUp, startX and startY are used, and both methods must resolve. Otherwise startWidth,
     * startHeight and the callback are passed too. ClassNotFoundException and invocation errors
     * reach the caller, and a null makeBundle makes the call a no-op.
     */
    public void startActivityFlymeStyle(Bitmap bitmap, int startX, int startY, int startWidth, int startHeight, boolean isScaleUp,
                                        Activity activity, FlymeActivityAnimationCallback callback) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NullPointerException {
        Bundle bundle;
        Method makeBundle = null;
        Method overridePendingTransition = ReflectionCache.build().getCachedMethod(Activity.class,"overridePendingTransition",false,Bundle.class);
        Class clzTransition = ReflectionCache.build().forName("com.meizu.transition.PositionScaleTransition");

        if(!isSupportFlyme7AcitivityAnimation()) {
            makeBundle = ReflectionCache.build().getCachedMethod(clzTransition,"makeBundle",false,new Class[]{Bitmap.class,boolean.class,int.class,int.class});
            if(makeBundle != null && overridePendingTransition != null) {
                bundle = (Bundle) makeBundle.invoke(null, bitmap, isScaleUp, startX, startY);
                overridePendingTransition.invoke(activity, bundle);
            }
        } else {
            Class callbackClass = ReflectionCache.build().forName("android.app.CustomTransition$Callback");
            makeBundle = ReflectionCache.build().getCachedMethod(clzTransition,"makeBundle",false,new Class[]{Bitmap.class,boolean.class,int.class,int.class,int.class,int.class,callbackClass});
            if(makeBundle!=null){
                Object callbackProxy = null;
                if (callback != null) {
                    // The proxy is defined in the callback interface's class loader and implements
                    // only that interface, so the framework can call it as a
                    // CustomTransition$Callback. A null callback passes null to makeBundle.
                    callbackProxy = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                            new Class[]{callbackClass}, callback);
                }
                bundle = (Bundle) makeBundle.invoke(null, bitmap, isScaleUp, startX, startY,startWidth,startHeight,callbackProxy);
                if(overridePendingTransition!=null)
                overridePendingTransition.invoke(activity, bundle);
            }
        }
    }

    /**
     * Adapts the framework's CustomTransition$Callback interface, invoked through a dynamic proxy,
     * into three abstract hooks. Calls are dispatched by method name only. Names other than the
     * three transition events, such as equals or toString, fall through without running a hook.
     * Exceptions thrown by a hook are printed and swallowed, and every call returns the proxy
     * object itself.
     */
    public static abstract class FlymeActivityAnimationCallback implements InvocationHandler {
        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                Log.d(TAG, "invoke, method: " + method.getName());
                String methodName = method.getName();
                if ("onTransitionStarting".equals(methodName)) {
                    onTransitionStarting();
                } else if ("onTransitionFinished".equals(methodName)) {
                    onTransitionFinished();
                } else if ("onTransitionCancelled".equals(methodName)) {
                    onTransitionCancelled();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return proxy;
        }

        public abstract void onTransitionStarting();
        public abstract void onTransitionCancelled();
        public abstract void onTransitionFinished();
    }

    /**
     * Static switch shared by all callers. It turns off for good once the method is missing or the
     * call fails with IllegalAccessException or IllegalArgumentException. An
     * InvocationTargetException leaves it on, so later calls retry.
     */
    public static boolean sMethodEnableForCancelAppAnimation = true;
    /**
     * Calls the hidden Activity.cancelAppAnimation(boolean, boolean) with false then true; the
     * lookup is cached through ReflectionCache.
     */
    public void cancelAppAnimation(Activity activity) {
        if (sMethodEnableForCancelAppAnimation) {
            Method method = ReflectionCache.build().getCachedMethod(Activity.class, "cancelAppAnimation", false, boolean.class, boolean.class);
            if (method == null) {
                sMethodEnableForCancelAppAnimation = false;
                return;
            }
            try {
                method.invoke(activity, false, true);
                Log.d(TAG, "invoke, method: cancelAppAnimation");
            } catch (IllegalAccessException | IllegalArgumentException e) {
                sMethodEnableForCancelAppAnimation = false;
                e.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Disabled only when the class or the constructor or method is missing. Access, invocation and
     * instantiation failures keep it enabled, so later calls try again.
     */
    static boolean sMethodEnableForGetProtectionState = true;
    /**
     * Builds a new FlymePackageManager through its declared Context constructor on every call,
     * made accessible first, and then calls getProtectionState on it. Returns false when disabled
     * or on any caught failure.
     */
    public boolean getProtectionState(Context context){
        if (sMethodEnableForGetProtectionState) {
            try {
                Class FlymePackageManager = Class.forName("android.content.pm.FlymePackageManager");
                Constructor constructor = FlymePackageManager.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                Object pm = constructor.newInstance(context);
                Method getProtectionState = FlymePackageManager.getDeclaredMethod("getProtectionState");
                return (Boolean) getProtectionState.invoke(pm);
            } catch (ClassNotFoundException e) {
                sMethodEnableForGetProtectionState = false;
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                sMethodEnableForGetProtectionState = false;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes cloneID into the hidden clone id field and returns the same object, modified in
     * place. The field named mCloneID is tried first. If that fails, mCloneId is tried, but only
     * when SDK_INT is above M. Example: on an M device where only mCloneId exists, the first
     * lookup throws, the second branch is skipped, and activityInfo comes back unchanged. Only the
     * second failure is logged.
     */
    public ActivityInfo modifyClonedActivityInfo(ActivityInfo activityInfo, int cloneID) {
        Class cls = activityInfo.getClass();
        try {
            Field cloneIdField = cls.getDeclaredField("mCloneID");
            cloneIdField.setAccessible(true);
            cloneIdField.set(activityInfo, cloneID);
        } catch (Exception e) {
            try {
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Field cloneIdField = cls.getDeclaredField("mCloneId");
                    if (cloneIdField != null) {
                        cloneIdField.setAccessible(true);
                        cloneIdField.set(activityInfo, cloneID);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e(TAG,"modify activityInfo failed");
            }
        }
        return activityInfo;
    }

    /**
     * Same two-step field write as modifyClonedActivityInfo, applied to an ApplicationInfo and
     * returned in place.
     */
    public ApplicationInfo modifyClonedApplicationInfo(ApplicationInfo applicationInfo, int cloneID) {
        Class cls = applicationInfo.getClass();
        try {
            Field cloneIdField = cls.getDeclaredField("mCloneID");
            cloneIdField.setAccessible(true);
            cloneIdField.set(applicationInfo, cloneID);
        } catch (Exception e) {
            try {
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Field cloneIdField = cls.getDeclaredField("mCloneId");
                    if (cloneIdField != null) {
                        cloneIdField.setAccessible(true);
                        cloneIdField.set(applicationInfo, cloneID);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e(TAG,"modify applicationInfo failed");
            }
        }
        return applicationInfo;
    }


    /**
     * Calls the static FlymeThemeUtils.isAppUsingTheme(String); false when the class or method is
     * missing or fails.
     */
    public boolean isAppUsingTheme(String pkgName) {
        boolean value = false;
        try {
            Class clz = Class.forName("android.content.res.flymetheme.FlymeThemeUtils");
            Method method = clz.getMethod("isAppUsingTheme",String.class);
            value = (Boolean) method.invoke(clz, pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Returns true unconditionally.
     */
    public static boolean isPublished() {
     return true;
    }

    /**
     * Calls the hidden seven-argument SurfaceControl.screenshot with rect, width and height, a
     * fixed pair of integers, false and 0. The result is copied into a mutable bitmap that the
     * caller owns, and the original is recycled to free it at once. A null screenshot makes copy
     * throw, which is caught, so null is returned.
     */
    public static Bitmap getHomeScreenShot(Rect rect, int width, int height) {
        Bitmap bitmap = null;
        try {
            Class<?> myClass = Class.forName("android.view.SurfaceControl");
            Method method = myClass.getMethod("screenshot", Rect.class, int.class, int.class, int.class, int.class,
                    boolean.class, int.class);
            Bitmap TmpBitmap = (Bitmap) method.invoke(null, rect, width, height, 19999, 29999, false, 0);
            Log.d(TAG,"getHomeScreenShot --- "+TmpBitmap);
            bitmap = TmpBitmap.copy(TmpBitmap.getConfig(), true);
            TmpBitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }
    /**
     * Identical to getHomeScreenShot except for the fixed integer pair passed to screenshot, and
     * it logs nothing.
     */
    public static Bitmap getWallpaperScreenShot(Rect rect, int width, int height) {
        Bitmap bitmap = null;
        try {
            Class<?> myClass = Class.forName("android.view.SurfaceControl");
            Method method = myClass.getMethod("screenshot", Rect.class, int.class, int.class, int.class, int.class,
                    boolean.class, int.class);
            Bitmap TmpBitmap = (Bitmap) method.invoke(null, rect, width, height, 11000, 21000, false, 0);
            bitmap = TmpBitmap.copy(TmpBitmap.getConfig(), true);
            TmpBitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Identical to getWallpaperScreenShot except that the second fixed integer differs; null on
     * failure.
     */
    public static Bitmap getWallPaperAndLauncherScreenShot(Rect rect, int width, int height) {
        Bitmap bitmap = null;
        try {
            Class<?> myClass = Class.forName("android.view.SurfaceControl");
            Method method = myClass.getMethod("screenshot", Rect.class, int.class, int.class, int.class, int.class,
                    boolean.class, int.class);
            Bitmap TmpBitmap = (Bitmap) method.invoke(null, rect, width, height, 11000, 23000, false, 0);
            bitmap = TmpBitmap.copy(TmpBitmap.getConfig(), true);
            TmpBitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * True when the hidden UserHandle.isOwner reports false for the current process's user. Any
     * failure, including a missing isOwner method, is printed and yields false.
     */
    public static boolean isGuestUser() {
        try {
            UserHandle userHandle = android.os.Process.myUserHandle();
            Method method = userHandle.getClass().getMethod("isOwner");
            method.setAccessible(true);
            boolean result = (boolean) method.invoke(userHandle);
            return !result;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the hidden PackageManager.clearIconCache(String) for each package in list. The single
     * try wraps the whole loop, so the first failure stops the packages after it. A null list is
     * caught the same way.
     */
    public void updateFlymeIconTheme(Context context, List<String> list){
        Log.i(TAG, "clear pm iconcache");
        try {
            for (String packageName : list) {
                Class pm= Class.forName("android.content.pm.PackageManager");
                Method clearIconCache = pm.getMethod("clearIconCache",String.class);
                clearIconCache.invoke(context.getPackageManager(),packageName);
                Log.i(TAG, String.format("clear icon cache of %s", packageName));
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"updateFlymeIconTheme failed");
        }
    }

    /**
     * Reads the public userId field of RecentTaskInfo; 0 when the field is missing or unreadable.
     */
    public static int getUserId(final  ActivityManager.RecentTaskInfo recentTaskInfo){
        int userId = 0;
        try {
            Field f=ActivityManager.RecentTaskInfo.class.getField("userId");
            userId = f.getInt(recentTaskInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * The log line is written as soon as the field is found, before its value is read, so it
     * appears even when the flag is false. Failures are swallowed without logging and give false.
     */
    public static boolean supportFlymeHapticfeedback() {
        boolean value = false;
        try {
            Class clz = Class.forName("flyme.config.FlymeFeature");
            Field f = clz.getDeclaredField("SHELL_HAPTICFEEDBACK_MOTOR");
            Log.e(TAG, "support flyme hapticfeedback feature");
            value = (Boolean) f.get(clz);
            return value;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Walks View.mScrollCache to its scrollBar object, then sets the vertical thumb to color and
     * the vertical track to drawable; despite its name, color is a Drawable. If the view has no
     * scroll cache yet, a NullPointerException is caught and nothing changes. The thumb is set
     * before the track, so a failure on the track leaves the new thumb in place.
     */
    public static void setScrollBarColor(Drawable color,Drawable drawable,View view) {
        try {
            Field mScrollCache = View.class.getDeclaredField("mScrollCache");
            mScrollCache.setAccessible(true);
            Object scrollCache = mScrollCache.get(view);
            Field scrollBar = scrollCache.getClass().getDeclaredField("scrollBar");
            scrollBar.setAccessible(true);
            Object scrollBarObjet = scrollBar.get(scrollCache);
            Method setVerticalThumbDrawable =
                    scrollBarObjet.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setVerticalThumbDrawable.setAccessible(true);
            setVerticalThumbDrawable.invoke(scrollBarObjet, color);

            Method setVerticalTrackDrawable =
                    scrollBarObjet.getClass().getDeclaredMethod("setVerticalTrackDrawable", Drawable.class);
            setVerticalTrackDrawable.setAccessible(true);
            setVerticalTrackDrawable.invoke(scrollBarObjet, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Trace tag handed to the hidden Trace.traceBegin and traceEnd overloads that take an explicit
     * long tag.
     */
    private static final long TRACE_TAG_VIEW = 8L;

    /**
     * Opens a trace section named viewName. Trace sections nest per thread, so each call needs a
     * matching sysTraceViewEnd on the same thread.
     */
    public static void sysTraceViewBegin(String viewName) {
        try {
            Method method = Trace.class.getMethod("traceBegin", long.class, String.class);
            method.invoke(null,new Object[]{TRACE_TAG_VIEW,viewName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the most recent section opened by sysTraceViewBegin on this thread; failures are only
     * printed.
     */
    public static void sysTraceViewEnd() {
        try {
            Method method = Trace.class.getMethod("traceEnd", long.class);
            method.invoke(null,new Object[]{TRACE_TAG_VIEW});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static switch for pumpedUp. Once it turns false, every later call returns immediately.
     */
    static boolean sMethodEnableForPumpedUp = true;

    /**
     * Gets the IntelligentEngineManager singleton and calls boostPerformance("AppStart") on it.
     * The switch is turned off when either method is missing, when the class cannot be found, or
     * on IllegalAccessException. An InvocationTargetException is only printed, so the boost is
     * attempted again next time.
     */
    public void pumpedUp() {
        if (sMethodEnableForPumpedUp) {
            try {
                Class<?> ClientAdapterCompatClass =  ReflectionCache.build().forName("android.perf.IntelligentEngineManager");
                final Method getInstanceMethod = ReflectionCache.build().getCachedMethod(ClientAdapterCompatClass, "getInstance", false);
                if (getInstanceMethod == null) {
                    sMethodEnableForPumpedUp = false;
                    return;
                }
                final Object instance = getInstanceMethod.invoke(null);
                final Method boostPerformanceMethod =  ReflectionCache.build().getCachedMethod(ClientAdapterCompatClass, "boostPerformance", false, String.class);
                if (boostPerformanceMethod == null) {
                    sMethodEnableForPumpedUp = false;
                    return;
                }
                boostPerformanceMethod.invoke(instance, "AppStart");
                Log.d(TAG,"invoke, method: pumpedUp");
            } catch (ClassNotFoundException| IllegalAccessException e) {
                sMethodEnableForPumpedUp = false;
                e.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        }
    }

    static int sPublished = -1;

    /**
     * 0x80000000, which is Integer.MIN_VALUE, marks the flag as not yet read. After the first
     * getRecentsIgnoreAutoRemoveFlag call it holds the field's value, or 0 if the field is
     * missing.
     */
    int mIgnoreAutoRemoveFlag = 0x80000000;

    public int getRecentsIgnoreAutoRemoveFlag() {
        // Reads the ActivityManager constant only while the marker is present. If the constant
        // itself equalled the marker, it would simply be read again on each call.
        if (mIgnoreAutoRemoveFlag == 0x80000000) {
            try {
                Field f = ActivityManager.class.getField("RECENT_INGORE_AUTO_REMOVE_RECENTS");
                mIgnoreAutoRemoveFlag = f.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
                mIgnoreAutoRemoveFlag = 0;
            }
        }
        return mIgnoreAutoRemoveFlag;
    }

    /**
     * Goes through ReflectionHelper instead of ReflectionCache and calls
     * SystemProperties.getInt(property, def). It returns def on a null result or on any Throwable,
     * so a missing class never reaches the caller.
     */
    public static int getSystemProperties(final String property, final int def) {
        try {
            final Class<?> SystemProperties = ReflectionHelper.getInstance().forName("android.os.SystemProperties");
            final Method getInt = ReflectionHelper.getInstance().getMethod(SystemProperties, "getInt", String.class, int.class);
            final Integer o = (Integer)getInt.invoke(SystemProperties, property, def);
            return (o != null) ? o : def;
        } catch (Throwable t) {
            return def;
        }
    }

    public static boolean isCtsRunning(Context context) {
        // True only when the secure setting holds exactly 1; a missing setting reads as 0 and
        // gives false.
        return Settings.Secure.getInt(context.getContentResolver(), "mz_cts_state", 0) == 1;
    }

    public static long getAppReturnDuration() {
        // 250 is kept when the transition class or field is missing, or when the field's value is
        // not a Long (the cast throws and the catch sees it). A non-null value is logged before it
        // replaces the default.
        long duration = 250;
        try {
            Class<?> clazz = Class.forName("com.meizu.transition.PositionScaleTransition");
            Object obj = clazz.getDeclaredField("TRANSITION_SCALE_DOWN_DURATION").get(clazz);
            if (obj != null) {
                Log.d(TAG, "AppReturnDuration = " + obj);
                duration = (Long) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    public static boolean isFringeDevice() {
        // The static field is unboxed to a boolean, so a missing field or a null value is logged
        // under the tag ERROR and yields false.
        boolean result = false;
        try {
            Class<?> clazz = Class.forName("flyme.config.FlymeFeature");
            Object obj = clazz.getDeclaredField("IS_FRINGE_DEVICE").get(null);
            result = (boolean) obj;
        }catch (Exception e){
            Log.e("ERROR",e.toString());
        }
        return result;
    }

    /**
     * Holds the Window.setNavigationBarIconColor(boolean) handle, resolved once when this nested
     * class is first used. It stays null when the method is not declared on Window itself.
     */
    public static class NavigationBarUtils {
        private static Method setNavigationBarIconColor = null;

        static {
            try {
                setNavigationBarIconColor = Window.class.getDeclaredMethod("setNavigationBarIconColor", boolean.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing when the handle is null. Otherwise it passes dark through, and access or
         * invocation failures are only printed.
         */
        public static void setDarkIconColor(Window window, boolean dark) {
            if (setNavigationBarIconColor != null) {
                try {
                    setNavigationBarIconColor.invoke(window, dark);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
