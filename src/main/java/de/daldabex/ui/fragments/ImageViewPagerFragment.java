/*
 * Shows one image, loaded from a URL with Picasso, as a page whose image passes clicks on to a
 * listener supplied by the caller. The newInstance factory puts the URL, spot id and position into
 * the argument Bundle, onCreate reads them back into fields, and onCreateView builds the view from
 * the URL alone. The click listener is kept only in a field, set by the factory or by
 * setOnClickListener, and is never stored in the arguments.
 */
package de.daldabex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.daldabex.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageViewPagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageViewPagerFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_URL = "param1";
    /**
     * Read from the arguments in onCreate; when it is null or empty, onCreateView hides the whole
     * page instead of loading anything.
     */
    private String mUrl;
    private String mSpotId;
    private int mPos;
    private View.OnClickListener mClickListener;

    /**
     * Values placed with setArguments come back in onCreate, also after the framework recreates
     * the fragment; the listener goes straight into a field.
     */
    public static ImageViewPagerFragment newInstance(String url, String spotId, int pos, View.OnClickListener clickListener) {
        ImageViewPagerFragment fragment = new ImageViewPagerFragment();
        fragment.setOnClickListener(clickListener);
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString("spotId", spotId);
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mClickListener = onClickListener;
    }

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, so any
     * state it needs must come from the arguments Bundle.
     */
    public ImageViewPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            mSpotId = getArguments().getString("spotId");
            mPos = getArguments().getInt("pos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_image_view_pager, container, false);

        // An absent or empty URL collapses the page with GONE, so it takes up no space.
        if (mUrl == null || mUrl.length() == 0) {
            parent.setVisibility(View.GONE);
        } else {
            ImageView imgView = parent.findViewById(R.id.detail_spot_img);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Picasso loads the image in the background and places it into the view, using the
            // hosting activity as its context.
            Picasso
                    .with(getActivity())
                    .load(mUrl)
                    .into(imgView);

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the listener is not restored when the fragment is recreated
                    if (mClickListener != null) {
                        mClickListener.onClick(v);
                    }
                }
            });
        }
        return parent;
    }


}
