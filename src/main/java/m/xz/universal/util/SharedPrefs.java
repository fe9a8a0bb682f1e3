/*
 * Reads and writes app settings in the private preferences file share_date through two generic
 * helpers. The helpers pick the typed accessor from the runtime class of the supplied value. Each
 * getter passes its key and a default whose type decides how the entry is read, and each setter
 * passes the new value, so a key must be written and read with the same type. checkFirstOpenToday
 * compares the stored date with today's date to report a daily first-open flag, and rewrites the
 * stored date when the day changes.
 */
package m.xz.universal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings("SameParameterValue")
public class SharedPrefs {

    /**
     * Holds the date of the last day the app was opened, in yyyy/MM/dd form, not only the install
     * day. It stays empty until checkFirstOpenToday first runs.
     */
    private static String getInstallDate(Context context) {
        return (String) getValue(context, "install_date", "");
    }

    public static long getLastChaTime(Context ctx) {
        // The 0L literal matters, because the boxed Long default is what makes getValue call
        // getLong. A ClassCastException from a stored value of another type is caught and yields
        // 0.
        try {
            return (long) getValue(ctx, "last_cha_time", 0L);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static long getLastSplashTime(Context ctx) {
        try {
            return (long) getValue(ctx, "last_splash_time", 0L);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static long getLastUpdateTime(Context context) {
        try {
            return (long) getValue(context, "last_update_time", 0L);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static boolean isNeverShowDialog(Context ctx) {
        // Unlike the guarded getters, this one lets a type mismatch reach the caller.
        return (boolean) getValue(ctx, "never_show_dialog", false);
    }

    public static Object getValue(Context ctx, String key, Object defaultObject) {
        // Dispatch uses the simple class name, so only String, Integer, Boolean, Float and Long
        // defaults are handled. Any other type returns null, and a null default throws a
        // NullPointerException here.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_date", Context.MODE_PRIVATE);

        if ("String".equals(type)) return sharedPreferences.getString(key, (String) defaultObject);
        else if ("Integer".equals(type)) return sharedPreferences.getInt(key, (Integer) defaultObject);
        else if ("Boolean".equals(type)) return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        else if ("Float".equals(type)) return sharedPreferences.getFloat(key, (Float) defaultObject);
        else if ("Long".equals(type)) return sharedPreferences.getLong(key, (Long) defaultObject);
        return null;
    }

    public static boolean isVip(Context ctx) {
        try {
            return (boolean) getValue(ctx, "vip_level", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFirstEnterApp(Context ctx) {
        // Defaults to true, so a fresh install reports a first entry until setFirstEnterApp stores
        // false.
        return (boolean) getValue(ctx, "first_enter_app", true);
    }

    public static boolean isOfflineTranslate(Context ctx) {
        try {
            return (boolean) getValue(ctx, "offline_translate", true);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isShowRate(Context ctx) {
        try {
            return (boolean) getValue(ctx, "show_rate", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean[] checkFirstOpenToday(Context ctx) {

        String install_date = getInstallDate(ctx);

        // Days are compared as formatted strings in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String today_date = simpleDateFormat.format(System.currentTimeMillis());

        // On the first call ever, today is stored and {true, false} is returned.
        if (TextUtils.isEmpty(install_date)) {
            setInstallDate(ctx, today_date);
            return new boolean[]{true, false};
        } else {
            // A second call on the same day returns {false, true}. The first call on a later day
            // overwrites the stored date and returns {true, true}.
            if (install_date.equals(today_date)) {
                return new boolean[]{false, true};
            } else {
                setInstallDate(ctx, today_date);
                return new boolean[]{true, true};
            }
        }
    }

    public static void setFirstEnterApp(Context ctx, boolean firstEnterApp) {
        putValue(ctx, "first_enter_app", firstEnterApp);
    }

    private static void setInstallDate(Context ctx, String installDate) {
        putValue(ctx, "install_date", installDate);
    }

    public static void setLastChaTime(Context ctx, long lastChaTime) {
        putValue(ctx, "last_cha_time", lastChaTime);
    }

    public static void setLastSplashTime(Context ctx, long lastSplashTime) {
        putValue(ctx, "last_splash_time", lastSplashTime);
    }

    public static void setLastUpdateTime(Context ctx, long last_update_time) {
        putValue(ctx, "last_update_time", last_update_time);
    }

    public static void setNeverShowDialog(Context ctx, boolean never_show_dialog) {
        putValue(ctx, "never_show_dialog", never_show_dialog);
    }

    public static void setOfflineTranslate(Context ctx, boolean b) {
        putValue(ctx, "offline_translate", b);
    }

    public static void putValue(Context ctx, String key, Object defaultObject) {
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("String".equals(type)) editor.putString(key, (String) defaultObject);
        else if ("Integer".equals(type)) editor.putInt(key, (Integer) defaultObject);
        else if ("Boolean".equals(type)) editor.putBoolean(key, (Boolean) defaultObject);
        else if ("Float".equals(type)) editor.putFloat(key, (Float) defaultObject);
        else if ("Long".equals(type)) editor.putLong(key, (Long) defaultObject);
        // apply writes to disk asynchronously, but the in-memory preferences see the new value at
        // once. An unsupported type leaves the editor empty, so nothing changes.
        editor.apply();
    }

    public static void setShowRate(Context ctx, boolean b) {
        putValue(ctx, "show_rate", b);
    }

    public static void setVipLevel(Context ctx, boolean vipLevel) {
        putValue(ctx, "vip_level", vipLevel);
    }
}
