/*
 * On a grid tap, hands the tapped part to the avatar view through the fragment's activity and
 * refreshes the grid. Positions at or beyond the adapter's count, and null items, are ignored.
 */
package ru.valdabex.avatars.pony.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.adapters.PartGridAdapter;

class PartClickListener implements AdapterView.OnItemClickListener {

    private final GridPartsFragment fr;
    
    PartClickListener (GridPartsFragment f)
    {
        this.fr = f;
    }
  @Override
  public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
      PartGridAdapter a = (PartGridAdapter) av.getAdapter();
      if (pos < a.getCount())
      {
          AvatarPart p = (AvatarPart) a.getItem(pos);
          if (p != null) {
              // fr.activity is set in the fragment's onCreateView, before any grid tap can arrive.
              fr.activity.getAvatarView().setNewPart(p);
              a.notifyDataSetChanged();
          }
      }
  }
}
