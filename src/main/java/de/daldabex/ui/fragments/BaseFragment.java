/*
 * Ties a BillingProcessor to the fragment's life: it is created in onCreate and released in
 * onDestroy. onViewCreated shows the ad banner and onCreateOptionsMenu shows the remove-ads entry
 * while isAdFree is false. Picking that entry starts the purchase, and activity results go to the
 * processor first. The purchase state is read again on each view creation and each menu build, not
 * kept in a field.
 */
package de.daldabex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import de.daldabex.R;
import de.daldabex.utils.AdUtils;
import de.daldabex.utils.PurchaseUtils;

/**
 * Base of the screens with an ad banner (R.id.adView in their layout). It shows the banner and
 * a "remove ads" menu entry until that product is bought, and runs the purchase flow.
 * Subclasses inflate their own view after calling super.onCreateView.
 */
public class BaseFragment extends Fragment implements BillingProcessor.IBillingHandler {
    private static final String TAG = BaseFragment.class.getSimpleName();

    protected BillingProcessor mBillingProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it already exists when the menu or an activity result uses it.
        mBillingProcessor = new BillingProcessor(getActivity(), PurchaseUtils.LICENSE_KEY, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; subclasses call this only to turn on the options menu and then inflate
        // their own layout.
        setHasOptionsMenu(true);
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isAdFree()) {
            // The banner is looked up in the subclass's view, which holds R.id.adView.
            AdUtils.getInstance().showAdBanner(view.findViewById(R.id.adView));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.remove_ads, menu);
        // The entry is always inflated but hidden once the product is bought.
        menu.findItem(R.id.action_remove_ads).setVisible(!isAdFree());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_remove_ads) {
            // The product id is the same string resource that isAdFree checks, so the purchase and
            // the check refer to one product.
            mBillingProcessor.purchase(getActivity(), getString(R.string.purchase_remove_ads));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult tells whether the result belonged to the billing flow; all other
        // results are passed on to super.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (mBillingProcessor != null) {
            // Released before super.onDestroy so the billing connection ends together with the
            // fragment.
            mBillingProcessor.release();
        }
        super.onDestroy();
    }

    private boolean isAdFree() {
        return PurchaseUtils.isPurchased(getActivity(), getString(R.string.purchase_remove_ads));
    }

    /*
    Billing events
     */

    /**
     * Rebuilds the menu so the remove-ads entry disappears; subclasses hide their banner.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The fragment can be detached when the purchase is reported; in that case there is no
        // menu to rebuild.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.w(TAG, "Billing error " + errorCode, error);
    }

    @Override
    public void onBillingInitialized() {
    }
}
