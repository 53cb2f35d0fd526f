/*
 * Data-binding adapters let layouts set views through the bind:image, bind:showDate and
 * bind:showHtml attributes. Images load through Picasso, dates become a relative phrase, and HTML
 * strings become styled text.
 */
package de.daldabex.utils;

import android.databinding.BindingAdapter;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.daldabex.R;

import java.util.Calendar;
import java.util.Date;

public class BindingUtils {

    @BindingAdapter("bind:image")
    public static void loadImage(ImageView view, String imageUrl) {
        // The launcher icon shows until Picasso has fetched the image at imageUrl.
        Picasso.with(view.getContext()).load(imageUrl).placeholder(R.mipmap.ic_launcher).into(view);
    }

    @BindingAdapter("bind:showDate")
    public static void showDate(TextView view, Date time) {

        Calendar now = Calendar.getInstance();

        // Gives a localized phrase for the gap between the date and now, with months abbreviated.
        CharSequence relativeTime = android.text.format.DateUtils.getRelativeTimeSpanString(time.getTime(), now.getTimeInMillis(), android.text.format.DateUtils.FORMAT_ABBREV_MONTH);

        String timeString = relativeTime.toString();
        // Prefixes " - " and lowercases the first character, so "Yesterday" becomes " -
        // yesterday".
        String result = " - " + timeString.substring(0, 1).toLowerCase() + timeString.substring(1);

        view.setText(result);
    }

    /**
     * Shows an HTML string in a text view
     *
     * @param view textview
     * @param htmlString string
     */
    @BindingAdapter("bind:showHtml")
    public static void showHtml(TextView view, String htmlString) {

        Spanned spannedHtml;
        // Remove p tags, which would otherwise result in empty line breaks
        htmlString = htmlString.replace("<p>", "").replace("</p>", "");
        // Html.fromHtml turns the remaining tags into text spans.
        spannedHtml = Html.fromHtml(htmlString);

        view.setText(spannedHtml);
    }
}
