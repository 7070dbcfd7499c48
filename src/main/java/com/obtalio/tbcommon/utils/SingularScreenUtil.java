/*
 * Reports whether the activity's screen has a display cutout and how tall it is, with the
 * detection path chosen by API level. On API 28 and above, both public methods read the
 * DisplayCutout from the decor view's root window insets. On API 26–27 they try the probes in a
 * fixed order (hasNotchInScreenHuawei, Oppo, Vivo, Xiaomi), using reflection on hidden system
 * classes, a package-manager feature flag or framework dimension resources. getNotchHeight repeats
 * that order, so the height comes from the first probe that reports a cutout. Probe exceptions are
 * caught, logged and turned into false or 0, and below API 26 the answer is always no cutout.
 */
package com.obtalio.tbcommon.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.obtalio.tbcommon.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * @Desc   判断是否有刘海屏及其高度    华为，小米，oppo，vivo，google的兼容类
 */

public class SingularScreenUtil {

    /**
     * Shared log tag for every probe's result line.
     */
    private static final String TAG = "SingularScreenUtil";
    /**
     * Feature flag passed to isFeatureSupport in hasNotchInScreenVivo.
     */
    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;


    /**
     * 判断是否有刘海屏,默认手机不是刘海屏
     */

    public static boolean hasNotchInScreen(Activity context) {
        // DisplayCutout exists from API 28, so only the platform check is used here; a false
        // result is final and the vendor probes are not consulted.
        if (Build.VERSION.SDK_INT >= 28) {
          return hasNotchInScreenGoogle(context);

        } else if (Build.VERSION.SDK_INT >= 26) {
            // Short-circuit OR stops at the first probe that returns true; this order must match
            // the one in getNotchHeight so the height comes from the same source.
            return hasNotchInScreenHuawei(context)
                    || hasNotchInScreenOppo(context)
                    || hasNotchInScreenVivo(context)
                    || hasNotchInScreenXiaomi(context);
        }
        // Below API 26 every screen is treated as having no cutout.
        return false;

    }

    /**
     * 获取刘海的高度
     */
    public static int getNotchHeight(Activity context) {
        // On API 28+ with no platform cutout this falls through to 0 without trying any vendor
        // probe.
        if (Build.VERSION.SDK_INT >= 28) {
            if (hasNotchInScreenGoogle(context)) {
              return getGoogleNotchHeight(context);
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            if (hasNotchInScreenHuawei(context)) {
                return getHuaweiNotchHeight(context);
            } else if (hasNotchInScreenOppo(context)) {
                Log.e(TAG, "OPPO刘海屏的高度：" + context.getResources().getDimension(R.dimen.px80));
                // This branch uses a fixed app dimension rather than a device query; getDimension
                // converts it to pixels and the cast truncates any fraction.
                return (int) context.getResources().getDimension(R.dimen.px80);
            } else if (hasNotchInScreenVivo(context)) {
                return getVivoNotchHeight(context);
            } else if (hasNotchInScreenXiaomi(context)) {
                return getXiaomiNotchHeight(context);
            }
        }
        return 0;
    }

    /**
     * 判断华为刘海屏
     */
    private static boolean hasNotchInScreenHuawei(Activity context) {
        // The initial true is always overwritten, either by the invoked result or by false in the
        // catch.
        boolean notchFlag = true;
        try {
            ClassLoader cl = context.getClassLoader();
            // Loading the class by name makes any device without it throw, which the catch turns
            // into false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is static, so the receiver passed to invoke is ignored.
            notchFlag = (boolean) get.invoke(HwNotchSizeUtil);
            Log.e(TAG, "华为是否为刘海屏：" + notchFlag);

        } catch (Exception e) {
            notchFlag = false;
            e.printStackTrace();
            Log.e(TAG, "华为不是刘海屏");

        }
        return notchFlag;
    }

    /**
     * 判断华为刘海的高度
     */
    private static int getHuaweiNotchHeight(Activity context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Element 1 of the returned array is taken as the height; a null or too-short array
            // throws into the catch and yields 0.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            Log.e(TAG, "华为刘海屏的高度：" + ret[1]);
            return ret[1];

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "华为刘海屏的高度：" + 0);

        }
        return 0;
    }


    /**
     * OPPO是否是刘海屏
     */
    private static boolean hasNotchInScreenOppo(Activity context) {
        // A plain system feature lookup with no reflection, so this probe has no exception path.
        boolean ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        Log.e(TAG, "OPPO是否为刘海屏：" + ret);

        return ret;
    }


    /**
     * OPPO刘海高度
     */
    private static void getOppoNotchHeight(Activity context) {
        try {
            //获取SystemProperties类对象
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            //获取SystemProperties类的get方法对象
            Method methodGet = SystemPropertiesClass.getMethod("get",String.class);
            //使用newInstance()方法，实例化一个SystemPropertiesClass对象
            Object systemProperties = SystemPropertiesClass.newInstance();
            //调用“get”方法，传入需要获取系统属性的名称
            String heteromorphismValue = (String) methodGet.invoke(systemProperties,"ro.oppo.screen.heteromorphism");


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * vivo 是否为刘海屏
     */
    private static boolean hasNotchInScreenVivo(Activity context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // ret keeps its false default whenever the class or method lookup throws.
            ret = (boolean) method.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            Log.e(TAG, "VIVO是否为刘海屏：" + ret);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "VIVO不是刘海屏");
        }
        return ret;
    }


    /**
     * vivo 刘海屏高度
     */
    private static int getVivoNotchHeight(Activity context) {
        //以状态栏高度作为刘海高度
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        // getIdentifier returns 0 when the resource does not exist, so only a positive id is read;
        // the status bar height serves as the cutout height.
        if (resourceId > 0) {
            int height = context.getResources().getDimensionPixelSize(resourceId);
            Log.e(TAG, "VIVO的刘海屏高度：" + height);

            return height;
        }
        Log.e(TAG, "VIVO的刘海屏高度：" + 0);

        return 0;
    }


    /**
     * 小米 刘海是否为刘海屏
     */
    private static boolean hasNotchInScreenXiaomi(Activity context) {
        ClassLoader classLoader = context.getClassLoader();
        boolean ret = false;
        try {
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            // The property defaults to 0 when unset, and only the exact value 1 counts as a
            // cutout.
            int flags = (int) method.invoke(SystemProperties, "ro.miui.notch", 0);
            ret = (flags == 1);
            Log.e(TAG, "小米是否为刘海屏：" + ret);
            return ret;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only when one of the four reflection exceptions was caught.
        Log.e(TAG, "小米不是刘海屏");
        return false;

    }


    /**
     * 小米刘海高度
     */
    private static int getXiaomiNotchHeight(Activity context) {
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");

        // A missing notch_height resource gives id 0 and a height of 0.
        if (resourceId > 0) {
            int height = context.getResources().getDimensionPixelSize(resourceId);
            Log.e(TAG, "小米刘海屏的高度：" + height);

            return height;
        } else {
            Log.e(TAG, "小米刘海屏的高度：" + 0);

            return 0;
        }
    }

    /**
     * google 提供相关判断是否带刘海屏
     */
    private static boolean hasNotchInScreenGoogle(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        // Root insets are null until the view is attached to a window, so calling this too early
        // reports no cutout.
        if (rootView != null && rootView.getRootWindowInsets() != null) {
            WindowInsets windowInsets = rootView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> cutoutRects = displayCutout.getBoundingRects();
                //只要手机上有一块刘海区域则说明当前手机是刘海屏
              return   cutoutRects != null && !cutoutRects.isEmpty();
            }
        }
        return false;
    }

    /**
     * 获取刘海的高度
     */
    private static int getGoogleNotchHeight(Activity activity) {
        int notchHeight = 0;
        if (activity == null) {
            return 0;
        }
        View rootView = activity.getWindow().getDecorView();
        if (rootView != null) {
            WindowInsets windowInsets = rootView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                // Top and bottom safe insets are added, so a top inset of 80 and a bottom of 0
                // gives 80, while cutouts at both edges are summed.
                notchHeight = displayCutout.getSafeInsetTop() + displayCutout.getSafeInsetBottom();
                Log.e(TAG, "当前手机刘海屏的高度：" + notchHeight);

                return notchHeight;
            }
        }
        Log.e(TAG, "当前手机刘海屏的高度：" + 0);

        return notchHeight;
    }


}
