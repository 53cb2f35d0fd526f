/*
 * Builds a RecyclerView in code with an empty adapter, requests the ranking every time the view is
 * created, and fills the adapter when the answer comes. The fragment is its own Retrofit callback,
 * and both callbacks do nothing once it is no longer added.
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
import de.daldabex.model.Hunter;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.adapter.HunterRankingAdapter;
import de.daldabex.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The hunter ranking from the backend; a tap on a hunter opens the profile.
 */
public class HunterRankingFragment extends Fragment implements Callback<List<Hunter>> {

    private HunterRankingAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list, so the screen is blank until the answer arrives.
        mAdapter = new HunterRankingAdapter(new ArrayList<Hunter>(), getActivity());
        recyclerView.setAdapter(mAdapter);

        SpotBackendService service = RestAdapterHelper.create().create(SpotBackendService.class);
        service.getHunterRanking(this);
        return recyclerView;
    }

    @Override
    public void success(List<Hunter> hunters, Response response) {
        // The answer can arrive after MainActivity has replaced this screen; then neither the
        // adapter update nor the dialog runs.
        if (isAdded()) {
            mAdapter.update(hunters);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (isAdded()) {
            UIUtils.showAlertDialogWithMailSupport(getActivity(), getString(R.string.error), getString(R.string.something_went_wrong));
        }
    }
}
