/*
 * Adapts a list to list-view rows with a view holder: a row layout is inflated only when no
 * recycled view is passed in, and otherwise the holder is taken back from the recycled view's tag.
 * Subclasses create the holder in initViewHolder and fill the row in bindView. getView never sets
 * the tag itself, so a recycled row only gives back a holder if initViewHolder stored it as the
 * view's tag.
 */
package taxi.gps.client.core.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import taxi.gps.client.core.util.CollectionUtil;

public abstract class ViewHolderBaseAdapter<T, H> extends BaseAdapter {

    /**
     * The list passed to the constructor is stored by reference, not copied, and setData and
     * remove change it in place, so it must be mutable. Changes to it are shared with the caller.
     */
    private final List<T> mData;
    protected final LayoutInflater mInflater;
    protected final Resources mRes;
    private final int mLayoutId;

    public ViewHolderBaseAdapter(Context context, List<T> data, int layoutId) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mRes = context.getResources();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public final int getCount() {
        return CollectionUtil.isEmpty(mData) ? 0 : mData.size();
    }

    @Override
    public final T getItem(int position) {
        // A null or empty list gives null here instead of an index error. A non-empty list still
        // throws for an out-of-range position.
        return CollectionUtil.isEmpty(mData) ? null : mData.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) { // if it's not recycled, initialize some attributes
            convertView = mInflater.inflate(mLayoutId, null);

            holder = initViewHolder(convertView);
        } else {
            // The cast is unchecked. The tag must hold an H set by initViewHolder when this view
            // was first inflated.
            holder = (H) convertView.getTag();
        }


        bindView(convertView, holder, position);

        return convertView;
    }

    public void setData(List<T> data) {
        // The list is cleared before copying. Passing the list from getData() therefore empties it
        // first and leaves the adapter empty.
        mData.clear();
        if (!CollectionUtil.isEmpty(data)) {
            mData.addAll(data);
        }

        updateAdapter();
    }

    protected final void updateAdapter() {
        notifyDataSetChanged();
    }

    public final void remove(T object) {
        if (object != null) {
            // Removes only the first element equal to the object. A null argument changes nothing
            // and sends no change notification.
            mData.remove(object);
            notifyDataSetChanged();
        }
    }

    protected abstract void bindView(View rowView, H holder, int position);

    protected abstract H initViewHolder(View rowView);


}
