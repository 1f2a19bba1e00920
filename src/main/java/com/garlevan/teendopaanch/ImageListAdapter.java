/*
 * Supplies one square image cell per drawable name in the list, for a list or grid view, and
 * highlights the entry that matched the selection string at construction with a white background.
 * Cells are built once at a size scaled by the game layout's density and are then reused.
 */
package com.garlevan.teendopaanch;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlevan.teendopaanch.gameplay.GameView;

import java.util.List;

class ImageListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private int selectedIndex;

    public ImageListAdapter(Context context, List<String> items, String selection) {
        this.context = context;
        this.items = items;
        // indexOf gives -1 when the selection is not in the list, so no cell is highlighted; with
        // duplicate names only the first match is marked.
        selectedIndex = items.indexOf(selection);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        if (convertView == null) {
            imageView = new ImageView(context);
            // The game holder must exist before the first cell is built; at density 2.0 a cell is
            // 140 px square with 12 px padding.
            float scale = GameView.getGameHolder().layout.density;
            int dim = (int) (70 * scale);
            int padding = (int) (6 * scale);
            imageView.setLayoutParams(new AbsListView.LayoutParams(dim, dim));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding(padding, padding, padding, padding);
        } else {
            imageView = (ImageView) convertView;
        }
        // Set on every call, including reused cells, so a recycled view never keeps the highlight
        // of the position it showed before.
        imageView.setBackgroundColor((position == selectedIndex) ? Color.WHITE : Color.TRANSPARENT);
        // Each item is a drawable resource name resolved at runtime; getIdentifier returns 0 when
        // no drawable has that name.
        imageView.setImageResource(context.getResources().getIdentifier(items.get(position), "drawable", context.getPackageName()));
        return imageView;
    }
}
