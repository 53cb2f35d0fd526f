package de.daldabex.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads every URL to a Bitmap off the main thread. The callback gets all of them, in the order
 * of the URLs, or one error when any download fails.
 */
public class ImageDownloader extends AsyncTask<Void, Void, List<Bitmap>> {

    public interface Callback {
        void onFinishedDownloadingImage(List<Bitmap> bitmaps);
        void onErrorOccured();
    }

    private Context mContext;
    private Callback mCallback;
    private List<String> mUrls;

    public ImageDownloader(Context context, Callback callback, List<String> urls) {
        mContext = context;
        mCallback = callback;
        // Copied, since the caller may change its list while the download runs.
        mUrls = new ArrayList<>(urls);
    }

    @Override
    protected List<Bitmap> doInBackground(Void... params) {
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            for (String url : mUrls) {
                bitmaps.add(Picasso.with(mContext).load(url).get());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            mCallback.onErrorOccured();
        } else {
            mCallback.onFinishedDownloadingImage(bitmaps);
        }
    }
}
