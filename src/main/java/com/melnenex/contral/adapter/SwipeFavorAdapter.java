/*
 * Feeds a list of SwipeFavorItem rows, each wrapped in a SwipeFavorView that can slide open to
 * show a delete image. Rows are recycled through a ViewHolder stored as the view's tag, and each
 * bound item gets a reference back to its row. A slide listener tracks the one row last slid open
 * in mLastSlideViewWithStatusOn. It closes that row when a different row slides, and switches the
 * host MainActivity's menu off while a row is open and on again when it closes. shrinkIt lets the
 * host close the open row from outside.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.domain.SwipeFavorItem;
import com.melnenex.util.ImageUtil;
import com.melnenex.util.StringUtil;
import com.melnenex.widget.SwipeFavorView;

import java.util.ArrayList;
import java.util.List;

public class SwipeFavorAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private Context context;
    /**
     * The empty list is replaced in the constructor by the caller's own list, so later changes to
     * that list show after notifyDataSetChanged.
     */
    private List<SwipeFavorItem> swipeItems = new ArrayList<SwipeFavorItem>();
    private LayoutInflater mInflater;
    /**
     * Row that last reported SLIDE_STATUS_ON, or null once it has been closed by another row's
     * slide.
     */
    private SwipeFavorView mLastSlideViewWithStatusOn;

    public SwipeFavorAdapter(Context c, List<SwipeFavorItem> list, MainActivity mainActivity) {
        mInflater = LayoutInflater.from(c);
        this.swipeItems = list;
        this.context = c;
        this.mainActivity = mainActivity;
    }

    @Override
    public int getCount() {
        return swipeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return swipeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View sv, ViewGroup parent) {
        // The cast relies on every recycled view having been created by this method as a
        // SwipeFavorView.
        SwipeFavorView v = (SwipeFavorView) sv;
        ViewHolder holder;
        if (v == null) {
            View itemVew = mInflater.inflate(R.layout.myfavorite_item,null);
            v = new SwipeFavorView(context);
            v.setContentView(itemVew);
            // The holder looks its ids up through the SwipeFavorView wrapper, which finds them
            // inside the inflated content view.
            holder = new ViewHolder(v);
            v.setOnSlideListener(new SwipeFavorView.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {
                    // Another row moved while one was open: re-enable the menu, close the old row
                    // and forget it before the new status is handled.
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                        mainActivity.enableMenu(true);
                        mLastSlideViewWithStatusOn.shrink();
                        mLastSlideViewWithStatusOn = null;
                    }else if(mLastSlideViewWithStatusOn!=null){

                    }
                    // 2: slid open
                    if (status == SwipeFavorView.SLIDE_STATUS_ON) {
                        // Remember the newly opened row so the next slide elsewhere can close it;
                        // the menu stays off while it is open.
                        mLastSlideViewWithStatusOn = (SwipeFavorView) view;
                        mainActivity.enableMenu(false);
                    }
                    // 0: closed
                    if (status == SwipeFavorView.SLIDE_STATUS_OFF) {
                        mainActivity.enableMenu(true);
                    }
                }
            });
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        SwipeFavorItem item = swipeItems.get(position);
        // Rows are recycled, so an item bound earlier can still hold this view after it shows
        // another item.
        item.setSwipeView(v);
        ImageUtil.getInstance().display(holder.icon, item.getIconRes());
        holder.title.setText(item.getTitle());
        holder.msg.setText(item.getMsg());
        holder.time.setText(StringUtil.DateToRiQi(item.getTime()));
        // The position is stored on the delete button so the click listener can read which row was
        // tapped; a new listener is attached on each bind.
        holder.deleteBtn.setTag(position);
        holder.deleteBtn.setOnClickListener(new delItem());
        return v;
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView msg;
        public TextView time;
        public ImageView deleteBtn;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            msg = (TextView) view.findViewById(R.id.msg);
            time = (TextView) view.findViewById(R.id.time);
            deleteBtn = (ImageView) view
                    .findViewById(R.id.delimg);
        }
    }

    private class delItem implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
        }
    }

    private void adapterRefresh() {
        notifyDataSetChanged();
    }

    public void shrinkIt() {
        // Closes the remembered row and re-enables the menu; the reference is left set.
        if (mLastSlideViewWithStatusOn != null) {
            mainActivity.enableMenu(true);
            mLastSlideViewWithStatusOn.shrink();
        }
    }


    /**
     * Shrinks the view's height from its measured height to 0 over 600 ms, calling the optional
     * listener on animation events.
     */
    private void collapse(final View v, Animation.AnimationListener al) {
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame is set to exactly 0. Before that, height is initialHeight minus
                // the scaled part: for example 120 px at time 0.25 gives 120 - 30 = 90.
                if(interpolatedTime == 1f) {
                    v.getLayoutParams().height = 0;
                    v.requestLayout();
                }else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (al != null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(600);
        v.startAnimation(anim);
    }
}
