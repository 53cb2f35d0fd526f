/*
 * Builds a RecyclerView in code whose adapter reads mNews directly for both its count and its
 * rows. A success replaces that list and notifies the adapter; a failure shows the support dialog.
 * Both callbacks do nothing once the fragment is no longer added. A tap on a row opens that item's
 * url, with its title, through Utils.openInWebView.
 */
package de.daldabex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldabex.R;
import de.daldabex.databinding.ListItemNewsBinding;
import de.daldabex.model.News;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.utils.UIUtils;
import de.daldabex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The news from the backend as bound rows; a tap opens the article in the in-app web view.
 */
public class NewsFragment extends Fragment implements Callback<List<News>> {

    /**
     * Starts empty, so getItemCount is 0 before the answer. The adapter keeps no copy of this list
     * and always reads this field.
     */
    private List<News> mNews = new ArrayList<>();
    private NewsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new NewsAdapter();
        recyclerView.setAdapter(mAdapter);

        SpotBackendService service = RestAdapterHelper.create().create(SpotBackendService.class);
        service.getNews(this);
        return recyclerView;
    }

    @Override
    public void success(List<News> news, Response response) {
        if (isAdded()) {
            mNews = news;
            // Needed because the adapter has no list of its own to update; without it the rows
            // would keep showing the old count.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (isAdded()) {
            UIUtils.showAlertDialogWithMailSupport(getActivity(), getString(R.string.error), getString(R.string.something_went_wrong));
        }
    }

    /**
     * A non-static inner class, so it can read mNews and getActivity from the fragment.
     */
    private class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            final ListItemNewsBinding mBinding;

            ViewHolder(ListItemNewsBinding binding) {
                super(binding.getRoot());
                mBinding = binding;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new ViewHolder(ListItemNewsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final News news = mNews.get(position);
            // Bound at once, so the row never shows the views of a recycled item.
            holder.mBinding.setNews(news);
            holder.mBinding.executePendingBindings();
            // The listener is set again on each bind, so a recycled row opens the item it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openInWebView(getActivity(), news.title, news.url);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mNews.size();
        }
    }
}
