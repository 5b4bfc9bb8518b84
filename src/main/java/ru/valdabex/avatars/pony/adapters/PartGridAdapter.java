/*
 * Shows avatar parts in a grid as small rendered thumbnails. setParts stores the list and starts
 * one PartLoadTask over all of it. That task fills bitmapsByName (keyed by file name) and the
 * BitmapCache (keyed by file name plus "_little"), while loadingParts holds the keys still being
 * rendered. getView reads bitmapsByName first and falls back to loadBitmap. loadBitmap returns the
 * cached bitmap, or starts a one-part task and returns null, so the cell stays empty until a later
 * notifyDataSetChanged redraws it.
 */
package ru.valdabex.avatars.pony.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.tile.cache.BitmapCache;
import com.tile.cache.CachedBitmap;
import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.R;
import ru.valdabex.avatars.pony.render.ServiceRegistry;
import ru.valdabex.avatars.pony.views.SquareImageView;

public class PartGridAdapter extends BaseAdapter {

    /**
     * Cache keys currently being rendered; a concurrent set because PartLoadTask changes it on a
     * background thread while getView reads it on the UI thread.
     */
    Set loadingParts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Maps a part's file name to its rendered Bitmap; PartLoadTask writes it.
     */
    ConcurrentHashMap bitmapsByName = new ConcurrentHashMap();
    Context context;
    BitmapCache cache;
    private GridView gridView;
    private ArrayList parts = null;

    PorterDuffColorFilter dimFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.DARKEN);

    public PartGridAdapter(Context context, ArrayList parts, GridView gridv) {
        this.context = context;
        cache = (BitmapCache) ServiceRegistry.get(BitmapCache.class);
        this.gridView = gridv;
        setParts(parts);
    }

    private Bitmap loadBitmap(AvatarPart p) {

        String cacheKey = p.getFileName() + "_little";
        CachedBitmap cacheBitmap = (CachedBitmap) cache.get(cacheKey);
        // A recycled Bitmap can no longer be drawn, so it is treated like a cache miss.
        if (cacheBitmap == null || cacheBitmap.getBitmap().isRecycled()) {
            // start loading only if this part is not already being loaded
            if (!loadingParts.contains(cacheKey)) {
                PartLoadTask task = new PartLoadTask(this);
                task.execute(new AvatarPart[]{p});
            }
            // The caller sets this null as the image, leaving the cell blank until the task
            // finishes and refreshes the grid.
            return null;
        } else {
            return cacheBitmap.getBitmap();
        }
    }

    public void setParts(ArrayList parts) {
        this.parts = parts;
        PartLoadTask task = new PartLoadTask(this);
        
        // Every part is rendered in a single background task, and the constructor calls this, so
        // rendering starts as soon as the adapter exists.
        task.execute(parts.toArray(new AvatarPart[parts.size()]));

    }

    @Override
    public int getCount() {
        return this.parts.size();
    }

    @Override
    public Object getItem(int i) {
        return parts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SquareImageView iv;
        if (view == null) {
            iv = new SquareImageView(context);
            iv.setPadding(10, 10, 10, 10);
        } else {
            iv = (SquareImageView) view;
        }
        AvatarPart p = (AvatarPart) getItem(i);
        System.out.println(this.parts);
        System.out.println(p + " " + i);
        // A recycled entry here falls through to loadBitmap, which checks the cache and may start
        // a new render.
        Bitmap b = (Bitmap) bitmapsByName.get(p.getFileName());
        if (b != null) {
            if (!b.isRecycled())
                iv.setImageBitmap(b);
            else
                iv.setImageBitmap(loadBitmap(p));
        } else {
            iv.setImageBitmap(loadBitmap(p));
        }

        // Hidden parts get the menu button color as background; a reused view needs the
        // transparent reset in the other branch.
        if (p.isHidden()) {
            iv.setBackgroundColor(context.getResources().getColor(R.color.ColorMenuButton_normal));
        } else {
            iv.setBackgroundColor(0x00000000);
        }
        iv.invalidate();

        return iv;
    }

}
