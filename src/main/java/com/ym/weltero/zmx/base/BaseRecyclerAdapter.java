package com.ym.weltero.zmx.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic RecyclerView adapter that inflates one item layout for every row and leaves filling each
 * row to the subclass's convert. Rows bind from a backing list, which the add, update and replace
 * methods change, each sending the matching change notification. The nested holder caches child
 * views by id and offers chainable setters for text, images and visibility.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseRecyclerViewHolder> {
    /**
     * Never null, because both constructors and setNewData substitute an empty list for null. A
     * caller's list is adopted without copying.
     */
    private List<T> mData;
    private final int mItemLayoutRes;
    private OnItemClickListener<T> mOnItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data, int position);
    }

    public BaseRecyclerAdapter(@LayoutRes int itemLayoutRes) {
        mData = new ArrayList<>();
        mItemLayoutRes = itemLayoutRes;
    }

    public BaseRecyclerAdapter(List<T> data, @LayoutRes int itemLayoutRes) {
        mData = null == data ? new ArrayList<T>() : data;
        mItemLayoutRes = itemLayoutRes;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutRes, parent, false);
        return new BaseRecyclerViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        T t = getItem(position);
        convert(holder, t, position);

        // The listener field is read at click time, so a listener set after binding still fires.
        // It receives the item and position captured at this bind.
        holder.itemView.setOnClickListener(v -> {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(v, t, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Delegates to the backing list, so an out-of-range position throws IndexOutOfBoundsException.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * Replaces an existing entry in place; position must already be in range.
     */
    public void updateData(int position, T data) {
        mData.set(position, data);
        notifyItemChanged(position);
    }

    public void addData(List<T> data) {
        // Null or empty input returns without any notification.
        if (null == data || data.isEmpty()) {
            return;
        }
        // Both branches equal the size before insertion. For example, 3 existing items plus 2 new
        // ones notify a range starting at 3 with count 2.
        int insertPosition;
        if (mData.isEmpty()) {
            insertPosition = 0;
        } else {
            insertPosition = mData.size();
        }
        mData.addAll(data);
        notifyItemRangeInserted(insertPosition, data.size());
    }

    /**
     * Swaps in the whole list and triggers a full rebind.
     */
    public void setNewData(List<T> data) {
        this.mData = null == data ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    protected abstract void convert(@NonNull BaseRecyclerViewHolder holder, T data, int position);

    /******************* ViewHolder *******************/
    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views;

        BaseRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.views = new SparseArray<>();
        }

        /**
         * The first lookup of an id runs findViewById and caches the result; later calls reuse it.
         * The cast is unchecked, so asking for the wrong view type fails with ClassCastException
         * where the result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T getView(@IdRes int viewId) {
            View view = views.get(viewId);
            if (null == view) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        public BaseRecyclerViewHolder setText(@IdRes int viewId, CharSequence text) {
            TextView textView = getView(viewId);
            textView.setText(text);
            return this;
        }

        public BaseRecyclerViewHolder setImage(@IdRes int viewId, @DrawableRes int imgResId) {
            ImageView imageView = getView(viewId);
            imageView.setImageResource(imgResId);
            return this;
        }

        /**
         * GONE removes the view from layout, while setInvisible keeps its space. Both return the
         * holder for chaining.
         */
        public BaseRecyclerViewHolder setGone(@IdRes int viewId, boolean isGone) {
            View view = getView(viewId);
            view.setVisibility(isGone ? View.GONE : View.VISIBLE);
            return this;
        }

        public BaseRecyclerViewHolder setInvisible(@IdRes int viewId, boolean isInvisible) {
            View view = getView(viewId);
            view.setVisibility(isInvisible ? View.INVISIBLE : View.VISIBLE);
            return this;
        }
    }
}
