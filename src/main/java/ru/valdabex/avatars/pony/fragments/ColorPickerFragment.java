/*
 * Edits the color of one avatar part, named by partTag. onCreate reads partTag and currentColor
 * from the creation arguments, and onCreateView overrides them with any saved state. onCreateView
 * then pushes the color into the picker and attaches a ColorAdapter and ColorClickListener to the
 * list. The picker's onColorChanged and onColorSet callbacks write each color to the avatar view
 * and to the shared ValueIndex under partTag, then refresh the list. onSaveInstanceState stores
 * both values for the next onCreateView.
 */
package ru.valdabex.avatars.pony.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.valdabex.avatars.pony.MainActivity;
import ru.valdabex.avatars.pony.R;
import ru.valdabex.avatars.pony.adapters.ColorAdapter;
import ru.valdabex.avatars.pony.render.ServiceRegistry;
import ru.valdabex.avatars.pony.render.ValueIndex;
import ru.valdabex.avatars.pony.views.ColorPickerView;
import ru.valdabex.avatars.pony.views.OnColorChangeListener;

public class ColorPickerFragment extends BaseFragment implements OnColorChangeListener {

    String partTag;
    ValueIndex colorStorage;
    private MainActivity activity;
    /**
     * Replaced by the arguments in onCreate and by saved state; -1 means no color, and then the picker
     * keeps its default.
     */
    private int currentColor = 1;
    ColorPickerView colorPicker;
    ListView colorList;

    /**
     * The constructor looks up colorStorage; onCreateView repeats the lookup if it is still null.
     */
    public ColorPickerFragment() {
        this.pickerMode = true;
        if (colorStorage == null) {
            colorStorage = (ValueIndex) ServiceRegistry.get(ValueIndex.class);
        }
    }

    /**
     * Arguments must hold "partTag", or onCreate throws.
     */
    public static ColorPickerFragment newInstance(Bundle args) {
        ColorPickerFragment f = new ColorPickerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View colorView = inflater.inflate(R.layout.grid_colors_layout, container, false);
        
        colorList = (ListView) colorView.findViewById(R.id.colorsListView);
        colorPicker = (ColorPickerView) colorView.findViewById(R.id.colorView);
        colorPicker.setOnColorChangeListener(this);

        if (colorStorage == null) {
            colorStorage = (ValueIndex) ServiceRegistry.get(ValueIndex.class);
        }

        // Saved state wins over the creation arguments read in onCreate.
        if (savedInstanceState != null) {
            // Saved state is used only if it holds a partTag, which onSaveInstanceState always
            // writes.
            if (savedInstanceState.getString("partTag") != null) {
                this.partTag = savedInstanceState.getString("partTag");
                this.currentColor = savedInstanceState.getInt("currentColor");
                colorPicker.setUsedColor(this.currentColor);
            }
        }

        if (colorPicker != null) {
            // With -1 the picker keeps whatever color it already shows.
            if (currentColor != -1) {
                colorPicker.setUsedColor(currentColor);
            }
        }

        // activity is set only after the picker listener is attached; until then the callbacks
        // skip the avatar and storage writes.
        activity = (MainActivity) getActivity();

        if (colorStorage == null) {
            colorStorage = (ValueIndex) ServiceRegistry.get(ValueIndex.class);
        }

        ColorAdapter adapter = new ColorAdapter(activity);
        colorList.setAdapter(adapter);
        colorList.setOnItemClickListener(new ColorClickListener(this));

        return colorView;

    }

    @Override
    public void onColorChanged(int color) {
        currentColor = color;
        if (activity != null) {
            activity.getAvatarView().setPartColor(partTag, color);
            // Each change is stored, so the color list and later reads see the latest value for
            // this part.
            colorStorage.put(this.partTag, color);
            ((ColorAdapter) colorList.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onColorSet(int color) {
        currentColor = color;
        if (activity != null) {
            // Returns before the view exists, after currentColor is recorded, so the color is
            // still saved with the state.
            if (colorList == null) {
                return;
            }
            activity.getAvatarView().setPartColor(partTag, color);
            colorStorage.put(this.partTag, color);
            ColorAdapter a = (ColorAdapter) colorList.getAdapter();
            if (a != null) {
                a.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Uses getString, so a partTag key holding null is rejected too.
        if (args == null || args.getString("partTag") == null) {
            throw new IllegalArgumentException(
                    "Must be created through newInstance(...)");
        } else {
            this.partTag = args.getString("partTag");
            // A missing "currentColor" reads as 0, not -1.
            this.currentColor = args.getInt("currentColor");

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

   

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreateView reads back.
        outState.putString("partTag", this.partTag);
        outState.putInt("currentColor", this.currentColor);
    }

}
