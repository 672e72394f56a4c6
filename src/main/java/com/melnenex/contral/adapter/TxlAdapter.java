/*
 * Shows contacts as rows with a letter header. Each row shows its header only when it is the first
 * row in the list with that letter, which getFirstPosition finds by a linear scan. Rows are
 * recycled through a HoldView tag, and the list and inflater come from MyBaseAdapter. Headers come
 * out once per letter only when rows of the same letter sit next to each other.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.User;
import com.melnenex.util.ImageUtil;

public class TxlAdapter extends MyBaseAdapter<User> {

    public TxlAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_contacts, null);
            holder = new HoldView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HoldView) convertView.getTag();
        }

        // Example with letters A, A, B: position 1 maps to first A at 0, so its header is hidden,
        // while position 2 is the first B and shows one.
        if (position == getFirstPosition(position)) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(list.get(position).getLetter());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(list.get(position).getUname());
        // Users with a head icon get it drawn through ImageUtil.Round; others show the default
        // head image.
        if (list.get(position).getHeadicon() != null)
            ImageUtil.getInstance().Round(holder.photo, list.get(position).getHeadicon(), 2);
        else
            holder.photo.setImageResource(R.drawable.defaulthead);
        return convertView;
    }

    /**
     * Returns the index of the first row whose letter equals the given one, scanning from 0, or -1
     * when no row has it; each call costs one pass over the list.
     */
    public int getFirstPosition(String letter) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getLetter().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a row to the first row sharing its letter, so the result is never greater than select.
     */
    public int getFirstPosition(int select) {
        String letter = list.get(select).getLetter();
        return getFirstPosition(letter);
    }

    private class HoldView {
        private TextView letter;
        private ImageView photo;
        private TextView name;

        public HoldView(View v) {
            letter = (TextView) v.findViewById(R.id.item_contacts_letter);
            photo = (ImageView) v.findViewById(R.id.item_contacts_photo);
            name = (TextView) v.findViewById(R.id.item_contacts_name);
        }
    }

}
