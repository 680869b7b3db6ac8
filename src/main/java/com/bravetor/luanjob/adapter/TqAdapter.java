/*
 * A generic list adapter that inflates one layout per new row, wraps the row in a ViewHolder
 * stored as its tag, and passes the holder and the row's item to the subclass's bindView. The
 * holder caches child views by id. It also records a view's original text colours the first time
 * setTextColor changes them, so getView can restore them before a recycled row is bound again.
 * Holder setters return the holder, so bindView can chain calls. remove drops an item from the
 * backing list and redraws only if something was removed.
 */
package com.bravetor.luanjob.adapter;

import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;

/**
 * A list adapter over one layout per row; subclasses fill a row in bindView.
 */
public abstract class TqAdapter<T> extends BaseAdapter {
    /**
     * The caller's list, not copied; if it is null, getCount reports zero rows.
     */
    private final ArrayList<T> mData;
    private final int mLayoutRes;

    public TqAdapter(ArrayList<T> data, int layoutRes) {
        this.mData = data;
        this.mLayoutRes = layoutRes;
    }

    /**
     * Runs on every getView, for new and recycled rows alike. It must therefore set every text,
     * image and listener it touches for each item, or the previous item's values stay visible.
     * Colours changed through setTextColor are the only exception, because they are restored
     * before this call.
     */
    public abstract void bindView(ViewHolder holder, T obj);

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The parent is passed so the row gets proper layout params, but attachToRoot is false
            // because the ListView adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Restoring before bindView makes a row that was recoloured for an earlier item start
            // again from the layout's colours; bindView may recolour it afterwards.
            holder.restoreColors();
        }
        bindView(holder, getItem(position));
        return convertView;
    }

    public void remove(T item) {
        // ArrayList.remove drops the first element equal by equals(); the beans here do not
        // override it, so only the same instance matches. An absent item causes no redraw.
        if (mData.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        private final View mItemView;
        private final SparseArray<View> mViews = new SparseArray<>();
        /** Original text colours of the views recoloured by setTextColor, restored on reuse. */
        private final SparseArray<ColorStateList> mColors = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.mItemView = itemView;
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = mItemView.findViewById(id);
                mViews.put(id, view);
            }
            // Unchecked cast: asking for the wrong view type throws ClassCastException at the
            // caller's assignment, not here.
            return (V) view;
        }

        private void restoreColors() {
            // Recorded ids are never removed, so once a view has been recoloured, it is reset on
            // every later reuse of the row.
            for (int i = 0; i < mColors.size(); i++) {
                TextView view = getView(mColors.keyAt(i));
                view.setTextColor(mColors.valueAt(i));
            }
        }

        public View getItemView() {
            return mItemView;
        }

        public ViewHolder setText(int id, CharSequence text) {
            TextView view = getView(id);
            view.setText(text);
            return this;
        }

        public ViewHolder setTextColor(int id, int color) {
            TextView view = getView(id);
            // Only the first recolour is recorded, so the saved value stays the layout's original
            // colour and not one set by an earlier bindView.
            if (mColors.get(id) == null) {
                mColors.put(id, view.getTextColors());
            }
            view.setTextColor(color);
            return this;
        }

        /** Shows a drawable resource; 0 clears the image. */
        public ViewHolder setImageResource(int id, int resId) {
            ImageView view = getView(id);
            if (resId == 0) {
                view.setImageDrawable(null);
            } else {
                view.setImageResource(resId);
            }
            return this;
        }

        /** Loads an image URL. */
        public ViewHolder setImageResource2(int id, String url) {
            ImageView view = getView(id);
            x.image().bind(view, url);
            return this;
        }

        /** Loads an image URL as a circle (portraits). */
        public ViewHolder setImageResource3(int id, String url) {
            ImageView view = getView(id);
            x.image().bind(view, url, new ImageOptions.Builder().setCircular(true).build());
            return this;
        }

        /** Sets the right compound drawable of a TextView; 0 clears it. */
        public ViewHolder setDrawable2(int id, int resId) {
            TextView view = getView(id);
            // All four compound drawables are replaced, so any left, top or bottom drawable from
            // the layout is removed too.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            return this;
        }

        public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
            return this;
        }
    }
}
