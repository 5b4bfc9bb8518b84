/*
 * Shows an avatar as a square view built from layered parts, each drawn from a tiled bitmap and
 * optionally tinted. setup fills the parts list from the variants of the given parts, and
 * setNewPart adds new variants while removing the shown parts they replace. Drawing looks up tiles
 * by each part's string form and starts a TileLoader for file names that have no bitmap and are
 * not listed in loadingKeys. The save, share and wallpaper tasks share one pendingTask slot, and a
 * new one starts only while that slot is null.
 */
package ru.valdabex.avatars.pony.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.tile.cache.BitmapCache;
import com.tile.cache.TiledBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.MainActivity;
import ru.valdabex.avatars.pony.R;
import ru.valdabex.avatars.pony.render.ServiceRegistry;

public class AvatarView extends View {
    BitmapFactory.Options sampleOptions;
    MainActivity mainActivity;
    final int bitmapSize = 256;
    ImageSaver pendingTask = null;
    /**
     * Side of the square view in pixels, set in onMeasure and 480 until the first measure; tileKey
     * appends it to file names.
     */
    int measuredSize = 480;
    /**
     * Copy-on-write so drawing can iterate while setNewPart adds and removes; setNewPart may also
     * replace the whole list with a sorted copy.
     */
    CopyOnWriteArrayList parts = new CopyOnWriteArrayList<AvatarPart>();
    /**
     * Keyed by each part's toString(), not by file name as loadingKeys and the cache are.
     */
    ConcurrentHashMap bitmapsByPart = new ConcurrentHashMap<String, TiledBitmap>();
    Set loadingKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * One Paint is reused for every layer; drawLayer sets or clears its colour filter each time.
     */
    Paint paint = new Paint();

    /**
     * Draws parts, requests load missing.
     * @param canvas target canvas
     */
    void drawParts(Canvas canvas) {
        if (parts == null) {
            return;
        }
        long milles = System.currentTimeMillis();

        // File names to load in one batch, collected while the layers that already have bitmaps
        // are still drawn.
        ArrayList<String> requested = new ArrayList<String>();
        for (Object partObject : parts) {
            AvatarPart part = (AvatarPart) partObject;
            String key = part.getFileName();
            TiledBitmap bmp = (TiledBitmap) bitmapsByPart.get(part.toString());
            // A file is requested only when its part has no bitmap yet and the file is not already
            // loading; drawLayer skips parts without a bitmap.
            if (!loadingKeys.contains(key) && bmp == null) {
                requested.add(key);
                System.out.println(key + " " + part.toString() + " " + (bmp == null ? "null" : "") + " " + bitmapsByPart.size());
            }
            // Layers are drawn in list order, so later parts paint over earlier ones.
            drawLayer(canvas, bmp, part.getColor());
        }

        if (requested.size() > 0) {
            // One loader handles all the files that are missing in this frame, instead of one
            // loader per part.
            new TileLoader(this).execute(requested.toArray(new String[requested.size()]));
        }
        System.out.println("Time: " + (System.currentTimeMillis() - milles));
    }
    private void drawLayer(Canvas canvas, TiledBitmap bmp, int color) {
        if (bmp == null) {
            return;
        }
        // Tile (i, j) is placed at (i * tileSize, j * tileSize); for example, with 128-pixel
        // tiles, tile (1, 2) lands at (128, 256).
        int columns = bmp.getColumnCount();
        int rows = bmp.getRowCount();
        int tileSize = bmp.getTileSize();

        // A colour of -1 means no tint; any other value is used as a multiply color filter.
        if (color != -1) {
            // Multiply turns white pixels into exactly the tint colour and scales darker pixels
            // and the alpha by it.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            paint.setColorFilter(colorFilter);
        } else {
            paint.setColorFilter(null);
        }
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                Bitmap tile = bmp.getTile(i, j);
                if (tile != null && !tile.isRecycled()) {
                    canvas.drawBitmap(tile, i * tileSize, j * tileSize, paint);
                } else {
                    // A missing or recycled tile reloads the whole layer by its key, unless that
                    // key is already loading; the remaining tiles are still drawn.
                    String key = bmp.getKey();
                    if (!loadingKeys.contains(key)) {
                        new TileLoader(this).execute(key);
                    }
                }
            }
        }
    }

    /** Tiles are cut for the view's size, so their cache key carries it next to the file name. */
    String tileKey(String fileName) {
        // For example, "mane.png" in a 480-pixel view gives "mane.png_480".
        return fileName + "_" + measuredSize;
    }

    /**
     * True only when a single part matches both the prefix and the file name.
     */
    boolean hasPart(String prefix, String fileName) {
        for (Object partObject : parts) {
            AvatarPart part = (AvatarPart) partObject;
            if (part.getPrefix().equals(prefix) && part.getFileName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }
    final void showToast(String msg)
    {
        Toast.makeText(this.getContext().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
    /**
     * Returns the first part in list order with this file name, or null.
     */
    public AvatarPart findPart(String fileName) {
        for (Object partObject : parts) {
            AvatarPart part = (AvatarPart) partObject;
            if (part.getFileName().equals(fileName)) {
                return part;
            }
        }
        return null;
    }

    public AvatarView(Context context) {
        super(context);
    }
    /**
     * While any save, share or export task is pending, a new request only shows a toast.
     */
    public void startSave() {
        if (pendingTask == null) {
            pendingTask = new ImageSaver(this);
            pendingTask.execute();
        } else {
            showToast(getContext().getString(R.string.already_saving));
        }
    }
    /**
     * Tints every part whose tag matches and then redraws; no tiles are reloaded, because the
     * colour is applied while drawing.
     */
    public void setPartColor(String tag, int color) {
        for (Object partObject : parts) {
            AvatarPart part = (AvatarPart) partObject;
            if (part.getTag().equals(tag)) {
                part.setColor(color);
            }
        }
        invalidate();
    }
    /**
     * Adds each part's variants rather than the parts themselves to whatever the list already
     * holds, and resets sampleOptions.
     */
    public void setup(MainActivity activity, ArrayList<AvatarPart> newParts) {
        mainActivity = activity;

        LinkedList<AvatarPart> partsToAdd = new LinkedList<AvatarPart>();

        for (AvatarPart part : newParts) {
            for (AvatarPart variant : part.getVariants()) {
                partsToAdd.add(variant);
            }
        }
        // Sorting before adding sets the draw order, since drawParts paints in list order.
        Collections.sort(partsToAdd);
        for (AvatarPart part : partsToAdd) {
            parts.add(part);
        }
        sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = 1;
    }
    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void startShare() {
        if (pendingTask == null) {
            pendingTask = new ImageSharer(this);
            pendingTask.execute();
        } else {
            showToast(getContext().getString(R.string.already_saving));
        }

    }
    public void startExport() {
        if (pendingTask == null) {
            pendingTask = new WallpaperSetter(this);
            pendingTask.execute();
        } else {
            showToast(getContext().getString(R.string.already_saving));
        }
    }

    /**
     * The result is a new list, so adding to it or removing from it does not change the view's
     * parts.
     */
    public ArrayList getCurrentAvatarList() {
        ArrayList<AvatarPart> result = new ArrayList();
        for (Object partObject : parts) {
            result.add((AvatarPart) partObject);
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawParts(canvas);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller side is used so the view is square; for example, 720 by 1000 gives 720. This
        // value also feeds tileKey.
        measuredSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(measuredSize, measuredSize);
    }

    /**
     * Adds the variants of a part to the avatar, removing the parts they replace
     * @param partToAdd description of the part to add
     */
    public void setNewPart(final AvatarPart partToAdd) {
        // Parts to drop are gathered here and removed after the loop.
        LinkedList<AvatarPart> toRemove = new LinkedList<AvatarPart>();
        // Set once every variant has matched a shown part with the same prefix and index, or when
        // the part has a single variant; it only decides whether the list is re-sorted at the end.
        boolean closeAfter = false;
        int removed = 0;
        BitmapCache pool = ((BitmapCache) ServiceRegistry.get(BitmapCache.class));
        // Labelled so that a variant already shown can jump straight to the next variant.
        variantLoop:
        for (AvatarPart part : partToAdd.getVariants()) {
            // Single-select parts replace shown parts that have the same prefix; multiselect parts
            // replace only a shown part with the same prefix and index.
            if (!partToAdd.isMultiselect()) {
                for (Object partObject : parts) {
                    AvatarPart shownPart = (AvatarPart) partObject;
                    if (shownPart.getTag().equals(part.getTag())) {
                        // A variant inherits the colour of any shown part with its tag, so
                        // swapping keeps the user's tint.
                        part.setColor(shownPart.getColor());
                    }
                    if (shownPart.getPrefix().equals(part.getPrefix())) {
                        partToAdd.setColor(shownPart.getColor());
                        System.out.println("listToRemove " + shownPart);
                        // For example, a nullable part with two variants sets closeAfter only
                        // after removed reaches 2.
                        if (partToAdd.isNullable() && shownPart.getIndex() == part.getIndex()) {
                            toRemove.add(shownPart);
                            removed++;
                            if (partToAdd.getVariants().length <= 1 || partToAdd.getVariants().length == removed) {
                                closeAfter = true;
                            }
                        } else if (partToAdd.isNullable() || shownPart.getIndex() != part.getIndex()) {
                            toRemove.add(shownPart);
                        } else {
                            // Non-nullable part with the same index already shown: it stays, and
                            // the other variants are still swapped in.
                            continue variantLoop;
                        }
                    }
                }
            } else {
                for (Object partObject : parts) {
                    AvatarPart shownPart = (AvatarPart) partObject;
                    if (shownPart.getPrefix().equals(part.getPrefix()) && shownPart.getIndex() == part.getIndex()) {
                        toRemove.add(shownPart);
                        removed++;
                        if (partToAdd.getVariants().length <= 1 || partToAdd.getVariants().length == removed) {
                            closeAfter = true;
                        }
                    }
                }
            }
            part.setHidden(true);
            partToAdd.setHidden(true);
            String key = part.getFileName();
            // Uses the cached tiled bitmap for this file at the current view size if there is one;
            // otherwise it starts a loader, unless this file is already loading.
            if (!loadingKeys.contains(key)) {
                TiledBitmap tiledBitmap = (TiledBitmap) pool.get(tileKey(key));
                if (tiledBitmap == null) {
                    new TileLoader(this).execute(key);
                } else {
                    // Stored under toString(), the key that drawParts looks up.
                    bitmapsByPart.put(part.toString(), tiledBitmap);
                }
            }
            parts.add(part);
        }
        for (AvatarPart part : toRemove) {
            part.setHidden(false);
            // The bitmap entry is dropped too, so a later re-add reloads it or takes it from the
            // cache.
            bitmapsByPart.remove(part.toString());
        }
        // removeAll drops every element equal to any entry in toRemove.
        parts.removeAll(toRemove);
        invalidate();

        if (closeAfter) {
            System.out.println("currentAvatar.size()  " + parts.size());
        } else {

            // Rebuilds the list in natural order so the new variants draw at their sorted layer
            // rather than on top.
            AvatarPart[] sortedParts = new AvatarPart[parts.size()];
            int index = 0;
            for (Object partObject : parts) {
                sortedParts[index] = (AvatarPart) partObject;
                index++;
            }
            Arrays.sort(sortedParts);
            parts = new CopyOnWriteArrayList();
            for (AvatarPart sortedPart : sortedParts) {
                parts.add(sortedPart);
            }
            // A second redraw, now using the sorted order.
            invalidate();
        }
    }

}
