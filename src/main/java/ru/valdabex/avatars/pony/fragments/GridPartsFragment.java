/*
 * Shows one tab's avatar parts in a grid. onCreate reads the tab name and a parcelable list of
 * parts from the arguments. onCreateView wraps that list in a PartGridAdapter, which starts
 * rendering at once, and attaches a PartClickListener. onActivityCreated then points each hidden
 * part's variants at the instances the avatar view holds. onSaveInstanceState writes the tab name
 * and list back under the same keys.
 */
package ru.valdabex.avatars.pony.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.MainActivity;
import ru.valdabex.avatars.pony.R;
import ru.valdabex.avatars.pony.adapters.PartGridAdapter;

public class GridPartsFragment extends BaseFragment {

    private ArrayList previews;
    private String tabName;
    private GridView gridView = null;
    MainActivity activity;

    /**
     * Built when the field is initialized, so the listener holds this fragment; it reads the
     * activity field only when a tap arrives.
     */
    private AdapterView.OnItemClickListener itemClickListener = new PartClickListener(this);

    
    public GridPartsFragment() {
        this.pickerMode = false;
        System.out.println("GridListFragment " + this.tabName);
    }

    /**
     * Arguments must hold "currentTab", or onCreate throws; "currentPreviews" gives the parts.
     */
    public static GridPartsFragment newInstance(Bundle args) {
        GridPartsFragment f = new GridPartsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View partsView = inflater.inflate(R.layout.grid_parts_layout, container, false);
        gridView = (GridView) partsView.findViewById(R.id.gridListView);

        activity = (MainActivity) getActivity();
        // A null list is logged here and then passed to the adapter as is.
        if (previews == null) {
            System.err.println(activity);
            System.err.println(this.tabName);
        }

        PartGridAdapter adapter = new PartGridAdapter(activity, previews, gridView);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(this.itemClickListener);

        return partsView;
    }

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only the key's presence is checked, so a "currentTab" mapped to null is accepted.
        if (args == null || !args.containsKey("currentTab")) {
            throw new IllegalArgumentException(
                    "Must be created through newInstance(...)");
        } else {
            this.tabName = args.getString("currentTab");
            // Without "currentPreviews" this is null.
            this.previews = args.getParcelableArrayList("currentPreviews");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // replace the variants of hidden parts with the parts the avatar view currently holds
        if (previews != null) {
            // Runs after onCreateView, whose activity assignment this loop depends on.
            for (Object tmp : previews) {
                AvatarPart p = (AvatarPart) tmp;
                if (p.isHidden()) {
                    int idx = 0;
                    // idx follows the order of getVariants, so each slot is replaced by the
                    // matching file name's part from the avatar view.
                    for (AvatarPart vari : p.getVariants()) {

                        AvatarPart realVariant = activity.getAvatarView().findPart(vari.getFileName());
                        p.setVariant(idx, realVariant);
                        idx++;
                    }
                }
            }
        }
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentTab", this.tabName);
        outState.putParcelableArrayList("currentPreviews", this.previews);

    }

}
