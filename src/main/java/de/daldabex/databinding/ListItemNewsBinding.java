/*
 * Binds one News object to the views of the list_item_news layout. The constructor collects the
 * seven views by index and marks everything dirty. setNews stores the item, sets a dirty bit and
 * asks for a rebind. executeBindings later copies the news fields into the views through
 * BindingUtils and TextViewBindingAdapter. The step that sets mDirtyFlags and the step that
 * consumes it synchronize on the instance.
 */
package de.daldabex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldabex.BR;
import de.daldabex.R;
import de.daldabex.model.News;
import de.daldabex.utils.BindingUtils;

import java.util.Date;

public class ListItemNewsBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only seperator is located by its R.id, and it goes to slot 6 of the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.seperator, 6);
    }
    public final ImageView ivThumbnail;
    private final FrameLayout mboundView0;
    public final View seperator;
    public final TextView tvAuthor;
    public final TextView tvDate;
    public final TextView tvDescription;
    public final TextView tvTitle;
    private News mNews;

    /**
     * Bit 0x1 means the news variable changed and bit 0x2 means everything must be rebound. The
     * value -1 sets every bit, so a binding counts as pending from creation.
     */
    private long mDirtyFlags = -1;

    public ListItemNewsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are seven slots: indices 0 to 5 hold the bound views and index 6 comes from
        // sViewsWithIds. The casts below depend on that index order.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.ivThumbnail = (ImageView) bindings[3];
        this.ivThumbnail.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.seperator = (View) bindings[6];
        this.tvAuthor = (TextView) bindings[1];
        this.tvAuthor.setTag(null);
        this.tvDate = (TextView) bindings[2];
        this.tvDate.setTag(null);
        this.tvDescription = (TextView) bindings[5];
        this.tvDescription.setTag(null);
        this.tvTitle = (TextView) bindings[4];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x2 forces a full pass even before any news is set, in which case
                // executeBindings writes null values into every view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns true only for BR.news, and any other id is reported as not set. A value for
        // BR.news that is not a News throws ClassCastException on the cast.
        boolean variableSet = true;
            if (BR.news == variableId) {
                setNews((News) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * The item is stored before bit 0x1 is set, so the rebind that follows reads the new value.
     */
    public void setNews(News News) {
        this.mNews = News;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.news);
        super.requestRebind();
    }
    public News getNews() {
        return mNews;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock, so a setNews arriving during binding sets
        // a fresh bit and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Date newsPubDate = null;
        java.lang.String newsImgUrl = null;
        java.lang.String newsTitle = null;
        java.lang.String newsAuthor = null;
        java.lang.String newsDescription = null;
        News news = mNews;

        // Mask 0x3 covers both bits: flags 0x1 after setNews or 0x2 after invalidateAll both lead
        // to a full read. A null news leaves all five values null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (news != null) {
                    // read news.pubDate
                    newsPubDate = news.pubDate;
                    // read news.imgUrl
                    newsImgUrl = news.imgUrl;
                    // read news.title
                    newsTitle = news.title;
                    // read news.author
                    newsAuthor = news.author;
                    // read news.description
                    newsDescription = news.description;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Image, date and description go through the BindingUtils helpers, while author and
            // title use the library's setText adapter.
            BindingUtils.loadImage(this.ivThumbnail, newsImgUrl);
            TextViewBindingAdapter.setText(this.tvAuthor, newsAuthor);
            BindingUtils.showDate(this.tvDate, newsPubDate);
            BindingUtils.showHtml(this.tvDescription, newsDescription);
            TextViewBindingAdapter.setText(this.tvTitle, newsTitle);
        }
    }
    public static ListItemNewsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemNewsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ListItemNewsBinding>inflate(inflater, R.layout.list_item_news, root, attachToRoot, bindingComponent);
    }
    public static ListItemNewsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent and hands the resulting view straight to bind.
     */
    public static ListItemNewsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.list_item_news, null, false), bindingComponent);
    }
    public static ListItemNewsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemNewsBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view must carry the tag layout/list_item_news_0. Any other view, including an
        // untagged one, throws RuntimeException.
        if (!"layout/list_item_news_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemNewsBinding(bindingComponent, view);
    }

}
