/*
 * Turns taps on a RecyclerView's item views into one item-click callback. The support object is
 * stored as a tag on the RecyclerView, so addTo returns the same object on later calls for that
 * view. Each child view gets the shared click listener when it attaches to the window. A tap looks
 * up the child's ViewHolder and passes its adapter position to the listener set last.
 */
package dravavia.se.dravavia.Activity.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import dravavia.se.dravavia.R;

/**
 * Gives a RecyclerView item clicks: a tap on any item calls the listener with its position.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * One listener is shared by all item views and reads the listener field at tap time. A
     * listener set after the children attached therefore still takes effect, and taps are dropped
     * while the field is null.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /* Returns the click support of this RecyclerView, made on first use */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
