/*
 * Shows a list of colors: first one "no color" entry, then each color held in the shared
 * ValueIndex from ServiceRegistry. getItem returns -1 for that first entry and the stored int
 * otherwise, and ColorClickListener reads that value back when a row is tapped. getView reuses
 * ImageButtons, resetting them before drawing either the cancel icon or a solid background.
 */
package ru.valdabex.avatars.pony.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import ru.valdabex.avatars.pony.render.ServiceRegistry;
import ru.valdabex.avatars.pony.render.ValueIndex;

public class ColorAdapter extends BaseAdapter {

    ValueIndex colorStorage;
    Context context;
    

    public ColorAdapter(Context context) {
        this.context = context;
        // colorStorage has no initializer, so this lookup runs for every new adapter.
        if (colorStorage == null)
            colorStorage = (ValueIndex) ServiceRegistry.get(ValueIndex.class);
    }
    
    // position 0 is the "no color" entry, the stored colors follow it
    @Override
    public int getCount() {
        return colorStorage.size() + 1;
    }
    
    @Override
    public Object getItem(int idx) {
        if (idx == 0)
            return -1;
        idx--;
        // Shifts past the extra first row: position 3 reads stored index 2.
        return colorStorage.get(idx);
    }
    
    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageButton iv;
        if (view == null) {
            iv = new ImageButton(context);
            // The button is made non-focusable and non-clickable so taps reach the list's item
            // click listener instead of the button.
            iv.setFocusable(false);
            iv.setFocusableInTouchMode(false);
            iv.setClickable(false);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100);
            iv.setLayoutParams(lp);
        } else {
            iv = (ImageButton) view;
            // A recycled button may still carry the icon or color of another row, so both are
            // cleared first.
            iv.setImageResource(0);
            iv.setBackgroundColor(0x00000000);
        }
        
        if (i == 0) {
            iv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            iv.setBackgroundColor(colorStorage.get(i - 1));
        }
        return iv;

    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

 

}
