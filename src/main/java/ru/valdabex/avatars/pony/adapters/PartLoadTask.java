/*
 * Renders avatar parts in the background into the owning PartGridAdapter's bitmap map and cache.
 * The AsyncTask callbacks hand off to loadParts, updateProgress and refreshAfterLoad. Each key is
 * marked as loading before any rendering starts, so getView calls made during the run do not start
 * duplicate tasks. The grid refreshes in batches while rendering and once more at the end.
 */
package ru.valdabex.avatars.pony.adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.tile.cache.CachedBitmap;
import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.render.AvatarRenderer;

class PartLoadTask extends AsyncTask {

    final PartGridAdapter adapter;

    PartLoadTask(PartGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    
    protected Void loadParts(AvatarPart... p) {

        for (AvatarPart part : p) {
            // All keys are marked first so every part in this batch counts as in flight from the
            // start, not only the one being rendered.
            adapter.loadingParts.add(part.getFileName() + "_little");
        }

        int count = 0;
        for (AvatarPart part : p) {
            System.out.println("Start load " + part.getFileName());
            Bitmap bitmap = AvatarRenderer.renderPart(part, adapter.context);

            String cacheKey = part.getFileName() + "_little";
            // Both stores are written before the loading key is removed, so a loadBitmap call that
            // sees the key gone also finds the bitmap.
            adapter.bitmapsByName.put(part.getFileName(), bitmap);
            CachedBitmap cacheBitmap = new CachedBitmap(bitmap);
            adapter.cache.put(cacheKey, cacheBitmap);
            System.out.println("Finish load " + part.getFileName());
            count++;
            adapter.loadingParts.remove(cacheKey);
            // count is the 1-based number finished so far.
            publishProgress(new Integer[]{count});
        }
        return null;
    }

    protected void refreshAfterLoad(Void result)
    {
        super.onPostExecute(result);
        adapter.notifyDataSetChanged();
    }
    
    // refresh the grid after every fourth loaded part
    protected void updateProgress(Integer... progress)
    {
         super.onProgressUpdate(progress);
            if (progress[0] % 4 == 0)
            {
            // With 10 parts this fires at counts 4 and 8; parts 9 and 10 show through
            // refreshAfterLoad.
            adapter.notifyDataSetChanged();
            }
    }

    @Override
    protected Object doInBackground(Object[] par) {
        // The cast holds because execute is called with AvatarPart[] arrays, which varargs passes
        // through unchanged.
        return loadParts((AvatarPart[]) par);
    }

    @Override
    protected void onPostExecute(Object o) {
        refreshAfterLoad((Void) o);
    }
        
    @Override
    protected void onProgressUpdate(Object[] progr) {
        updateProgress((Integer[]) progr);
    }
    
    
}
