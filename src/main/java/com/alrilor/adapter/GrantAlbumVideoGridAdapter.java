/*
 * Shows a grid of media items, one rounded thumbnail per GrantMediaObject, loaded asynchronously
 * by the supplied ImageLoader from each item's video URI. Each cell's views are sized as a share
 * of the screen, scaled against a 1080x1920 reference. Two static helpers stand apart from the
 * adapter's state and query MediaStore. getFileId reads a video's _ID from its content URI.
 * getThumbnailPathForLocalFile then takes that id and finds the stored thumbnail path.
 */
package com.alrilor.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alrilor.model.GrantMediaObject;
import com.alrilor.videomirroreffecteditor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GrantAlbumVideoGridAdapter extends BaseAdapter {

    final int THUMBSIZE = 128;
    Context context;
    LayoutInflater inflater = null;
    ArrayList<GrantMediaObject> arrayList;
    ImageLoader imageLoader;

    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    public static String[] mediaColumns = {MediaStore.Video.Media._ID};

    String[] projection = {MediaStore.Video.Media._ID};

    public GrantAlbumVideoGridAdapter(Context albumgrid, ArrayList<GrantMediaObject> arrayList, ImageLoader imageLoader) {
        context = albumgrid;
        this.arrayList = arrayList;
        this.imageLoader = imageLoader;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return arrayList.size();
    }

    /**
     * Returns the position itself, not the GrantMediaObject at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        ImageView imageViewCategory;
        ImageView imageViewPlayThumb;
        FrameLayout linearlayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // A new row is inflated on every call and convertView is not reused, so each Holder lives only
        // for this call.
        View view = inflater.inflate(R.layout.grantvideo_gridtem, null);

        holder.imageViewCategory = (ImageView)view.findViewById(R.id.imageViewCategory);
        holder.imageViewPlayThumb = (ImageView)view.findViewById(R.id.imageViewPlayThumb);
        holder.linearlayout = (FrameLayout) view.findViewById(R.id.linearlayout);


        // Thumbnail size is 330/1080 of the screen width by 330/1920 of the height, multiplied
        // before dividing to keep integer precision; on a 720x1280 screen this gives 720*330/1080
        // = 220 by 1280*330/1920 = 220 pixels.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 330 / 1080, context.getResources().getDisplayMetrics().heightPixels * 330 / 1920);
        param.gravity = Gravity.CENTER;
        holder.imageViewCategory.setLayoutParams(param);


        // The play badge uses the same scaling with 70 reference pixels: on 720x1280 it is
        // 50400/1080 = 46 by 89600/1920 = 46 pixels, pinned to the bottom-right corner.
        FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels * 70 / 1080,
                context.getResources().getDisplayMetrics().heightPixels * 70 / 1920);
        param1.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        // These margins are raw pixels, not scaled with the screen.
        param1.rightMargin =10;
        param1.bottomMargin =10;
        holder.imageViewPlayThumb.setLayoutParams(param1);

        DisplayImageOptions options;
        // An empty URI shows the launcher icon; the bitmap is downsampled by powers of two, cached
        // in memory and on disk, loaded after a 100 ms delay and drawn with 20-pixel rounded
        // corners.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        imageLoader.displayImage(arrayList.get(position).getvideouri(), holder.imageViewCategory, options);

        return view;

    }

    public static String getThumbnailPathForLocalFile(Activity context, Uri fileUri, int fileId) {

        // managedQuery ties the cursor to the activity's lifecycle. The selection matches
        // thumbnail rows whose VIDEO_ID equals fileId, built by string concatenation.
        @SuppressWarnings("deprecation")
        Cursor thumbCursor = context.managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID
                + " = " + fileId, null, null);

        // Only the first matching row is read; null comes back when no thumbnail row exists.
        if (thumbCursor.moveToFirst()) {
            return thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
        }

        return null;
    }

    public static long getFileId(Activity context, Uri fileUri) {

        @SuppressWarnings("deprecation")
        Cursor cursor = context.managedQuery(fileUri, mediaColumns, null, null, null);

        // The first row's id is read as an int and widened to long; 0 is returned when the query
        // yields no rows.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            return cursor.getInt(columnIndex);
        }

        return 0;
    }
}
