/*
 * Is a BaseAdapter that reads a caller-owned list directly, inflates the given layout once for
 * each new row, and reuses recycled rows through a ListHolder kept in the view's tag. Subclasses
 * fill rows in bindItem using the holder's setText and setImage. The holder caches view lookups by
 * id and loads images on background threads. Each image is applied only if the row is still bound
 * to the same URL when it arrives.
 */
package cn.evdetec.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Adapter over a list that inflates one layout per row and leaves the binding to bindItem.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {
    private final ArrayList<T> data;
    private final int layout;

    public ItemAdapter(ArrayList<T> data, int layout) {
        // The list is stored as given, so getCount and getItem always reflect the caller's current
        // contents.
        this.data = data;
        this.layout = layout;
    }

    public abstract void bindItem(ListHolder holder, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise its existing
        // holder is taken from the tag.
        if (convertView == null) {
            // attachToRoot is false because the GridView adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new ListHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }
        bindItem(holder, getItem(position));
        return convertView;
    }

    public static class ListHolder {
        private final View item;
        private final SparseArray<View> views = new SparseArray<>();

        ListHolder(View item) {
            this.item = item;
        }

        /**
         * Each id is looked up with findViewById once per row and then served from the
         * SparseArray.
         */
        private <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = item.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked; asking for an id with the wrong view type fails with
            // ClassCastException where the result is assigned.
            return (V) view;
        }

        public void setText(int id, CharSequence text) {
            TextView view = getView(id);
            view.setText(text);
        }

        /**
         * Loads the image on its own thread; a recycled row that was bound to another URL since
         * then keeps its own image.
         */
        public void setImage(int id, final String url) {
            final ImageView view = getView(id);
            // The tag records which URL the row now wants, and the image callback checks it later.
            view.setTag(url);
            // The old bitmap is cleared at once, so a recycled row never shows the previous tool's
            // icon while loading.
            view.setImageBitmap(null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = new URL(url).openStream();
                        // decodeStream returns null for data that is not an image, which leaves
                        // the view blank.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // The bitmap is applied through post because views may only be touched on
                        // the UI thread.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the row was rebound while this download ran, its tag now
                                // holds another URL and this bitmap is dropped.
                                if (url.equals(view.getTag())) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // the row keeps its placeholder background
                    }
                }
            }).start();
        }
    }
}
