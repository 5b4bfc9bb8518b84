/*
 * Handles a tap in the color list. It saves the tapped value under the fragment's part tag and
 * refreshes the list. It then either applies the color to the picker view or, for the -1 "no
 * color" entry, resets the picker.
 */
package ru.valdabex.avatars.pony.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.valdabex.avatars.pony.adapters.ColorAdapter;

class ColorClickListener implements AdapterView.OnItemClickListener {

    final ColorPickerFragment fr;
    
    ColorClickListener(ColorPickerFragment f)
    {
        fr = f;
    }
    
    @Override
    public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
        // The value is -1 for row 0 or a stored color, as returned by ColorAdapter.getItem.
        int c = (Integer)  av.getAdapter().getItem(pos);
        fr.colorStorage.put(fr.partTag, c);
        ((ColorAdapter)fr.colorList.getAdapter()).notifyDataSetChanged();
        if (c != -1) {
            fr.colorPicker.setUsedColor(c);
        } else {
            fr.colorPicker.resetColor();
        }
    }
    
}
