/*
 * Full-screen gallery that pages through image URLs passed in the intent, starting at a given
 * position. onCreate reads the URL list and position and closes at once if the list is missing.
 * Otherwise it attaches an inner adapter that inflates one zoomable PhotoView per page and has
 * Picasso load that page's URL into it. The toolbar's up button finishes with a transition.
 */
package de.daldabex.ui.activities.spot;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.daldabex.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageViewPagerActivity extends AppCompatActivity {

    public static String EXTRA_IMG_ARRAY = "extras.spot.id";
    public static String EXTRA_IMAGE_POS = "extras.image.pos";
    private List<String> mImgUrls;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_pager);

        mViewPager = findViewById(R.id.view_pager);

        // retrieve extra from intent
        int imgPos = getIntent().getIntExtra(EXTRA_IMAGE_POS, 0);
        // getStringArrayListExtra returns null when the extra is absent, and then the activity
        // finishes without setting up any views. An empty list gives zero pages.
        mImgUrls = getIntent().getStringArrayListExtra(EXTRA_IMG_ARRAY);
        if (mImgUrls == null) {
            finish();
        } else {

            ImageViewPagerAdapter adapter = new ImageViewPagerAdapter();
            mViewPager.setAdapter(adapter);
            // imgPos is 0 when EXTRA_IMAGE_POS was not sent, which opens the first image.
            mViewPager.setCurrentItem(imgPos);

            // set toolbar as actionbar
            Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
            setSupportActionBar(toolbar);
            // enable home button
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getString(R.string.app_name));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home falls through to the empty default. Every item, handled or not, returns
                // true.
                supportFinishAfterTransition();
            default:
        }
        return true;
    }

    private class ImageViewPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;

        public ImageViewPagerAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // mImgUrls is read on each call and is non-null here, because the adapter is only
            // created after the list was found.
            return mImgUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and then added below at match-parent size. The
            // returned view itself is the page key: isViewFromObject compares it by identity, and
            // destroyItem removes it.
            View rowView = mInflater.inflate(R.layout.photoview, null);
            PhotoView photoView = rowView.findViewById(R.id.photoview);

            Picasso.with(ImageViewPagerActivity.this)
                    .load(mImgUrls.get(position))
                    .into(photoView);
            container.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return rowView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
