/*
 * getView builds each row, reusing a recycled row view along with its ViewHolder. Subclasses fill
 * the row in bindView through the holder's cached lookups and chained setters.
 */
package com.lantetia.tirisfirebasesdk.module.pay.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** A list adapter that inflates one layout a row and lets bindView fill it. */
public abstract class PayCmentBaseAdapter<T> extends BaseAdapter {
    private final ArrayList<T> data;
    private final int layoutRes;

    public PayCmentBaseAdapter(ArrayList<T> data, int layoutRes) {
        this.data = data;
        this.layoutRes = layoutRes;
    }

    public abstract void bindView(ViewHolder holder, T obj);

    @Override
    public int getCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, since the list
            // adds it itself; the holder is kept in the view's tag.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so bindView must set every field, or a recycled
        // row keeps the old item's values.
        bindView(holder, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        private final View item;
        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View item) {
            this.item = item;
        }

        public View getView(int id) {
            View view = views.get(id);
            // Each id is looked up once and cached; an id the row lacks caches null and is looked
            // up again next time.
            if (view == null) {
                view = item.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public ViewHolder setImageResource(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
            return this;
        }

        public ViewHolder setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }
    }
}
