/*
 * Assorted helpers: email validation, bitmap resizing and Base64 encoding, one shared Gson
 * instance, localized obstacle labels and a plain in-app web view. Each method is static and keeps
 * no state, apart from the Gson instance created on first use.
 */
package de.daldabex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thefinestartist.finestwebview.FinestWebView;

import de.daldabex.R;
import de.daldabex.model.Spot;

import java.io.ByteArrayOutputStream;

/**
 * Utility class containing some utility functions.
 */
public class Utils {

    /**
     * Created on the first getGson call and reused after that.
     */
    private static Gson sGson;

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is false before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String encodeBase64Image(Bitmap bitmap) {
        if (bitmap == null) {
            // A missing bitmap encodes as an empty string, not null.
            return "";
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // URL_SAFE uses '-' and '_' in place of '+' and '/'.
            String bm = Base64.encodeToString(baos.toByteArray(), Base64.URL_SAFE);
            // Android's Base64 wraps long output across lines, so the breaks are removed to give
            // one continuous string.
            bm = bm.replace("\n", "").replace("\r", "");
            return bm;
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The longer side becomes maxSize and the other keeps the aspect ratio; 4000x3000 with
        // maxSize 800 gives ratio 1.333, so 800x600.
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        return bitmap;
    }

    public static Gson getGson() {
        if (sGson == null) {
            // Dates are read and written as text like 2000-01-31T13:45:00, with no time-zone part.
            sGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        }
        return sGson;
    }

    public static String getStringForObstacle(Context context, Spot.Obstacle obstacle) {
        // Stays null for an obstacle with no case below.
        String result = null;
        switch (obstacle) {
            case Bank:
                result = context.getString(R.string.obstacle_bank);
                break;
            case Bowl:
                result = context.getString(R.string.obstacle_bowl);
                break;
            case Curb:
                result = context.getString(R.string.obstacle_curb);
                break;
            case FlatRail:
                result = context.getString(R.string.obstacle_flatrail);
                break;
            case Funbox:
                result = context.getString(R.string.obstacle_funbox);
                break;
            case Gap:
                result = context.getString(R.string.obstacle_gap);
                break;
            case HalfPipe:
                result = context.getString(R.string.obstacle_half_pipe);
                break;
            case HangRail:
                result = context.getString(R.string.obstacle_hangrail);
                break;
            case ManualPad:
                result = context.getString(R.string.obstacle_manual_pad);
                break;
            case Ledge:
                result = context.getString(R.string.obstacle_ledge);
                break;
            case QuarterPipe:
                result = context.getString(R.string.obstacle_quarter_pipe);
                break;
            case Pyramide:
                result = context.getString(R.string.obstacle_pyra);
                break;
            case Stairs:
                result = context.getString(R.string.obstacle_stairs);
                break;
            case Wallride:
                result = context.getString(R.string.obstacle_wallride);
                break;
            case MiniRamp:
                result = context.getString(R.string.obstacle_mini_ramp);
                break;
            default: break;
        }
        return result;
    }

    public static void openInWebView(Context context, String title, String link) {
        // Opens the link in an in-app browser with the given title, white title and icons, content
        // access off, and no URL bar, refresh, find, copy-link or swipe-to-refresh.
        new FinestWebView.Builder(context)
                .webViewAllowContentAccess(false)
                .titleDefault(title)
                .titleColorRes(android.R.color.white)
                .iconDefaultColorRes(android.R.color.white)
                .updateTitleFromHtml(false)
                .showUrl(false)
                .showMenuRefresh(false)
                .showMenuFind(false)
                .showSwipeRefreshLayout(false)
                .showMenuCopyLink(false)
                .show(link);
    }
}
