/*
 * Feeds a list view from the album list it is handed. Each row is inflated once and its views are
 * kept in a holder in the row's tag. On every call the row's texts and thumbnail are refilled from
 * the album at that position, the thumbnail loaded asynchronously by the injected image loader
 * from the album's URI string.
 */
package com.alrilor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrilor.model.GrantVideoData;
import com.alrilor.videomirroreffecteditor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * List adapter showing one row per video album: a rounded thumbnail of its newest video, loaded
 * by the given image loader from the album's video URI, its name and its video count.
 */
public class GrantVideoAlbumlistAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * The constructor keeps the caller's list itself, and getCount and getView read it directly
     * each time.
     */
    ArrayList<GrantVideoData> arrayList;
    ImageLoader imageLoader;

    public GrantVideoAlbumlistAdapter(Context context, ArrayList<GrantVideoData> arrayList, ImageLoader imageLoader) {
        this.context = context;
        this.arrayList = arrayList;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int position) {
        return arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;

        if (view == null) {
            // Only a newly inflated row builds a holder and sizes its image; a recycled row keeps
            // both.
            view = inflater.inflate(R.layout.grantvideo_album_row, null);
            holder = new ViewHolder();
            holder.imageViewAlbum = (ImageView) view.findViewById(R.id.imageViewAlbum);
            holder.textViewAlbumName = (TextView) view.findViewById(R.id.textViewAlbumName);
            holder.textViewAlbumCount = (TextView) view.findViewById(R.id.textViewAlbumCount);

            // Sizes scale from a 1080x1920 reference, like the grid adapters.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 200 / 1080,
                    context.getResources().getDisplayMetrics().heightPixels * 200 / 1920);
            // On a 720x1280 screen this gives 720*200/1080 = 133 by 1280*200/1920 = 133 pixels;
            // multiplying before dividing stops integer division from truncating the factor first.
            // The params type assumes the image sits in a LinearLayout.
            holder.imageViewAlbum.setLayoutParams(param);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GrantVideoData album = arrayList.get(position);
        holder.textViewAlbumName.setText(album.getbucket());
        // String.valueOf is needed because setText with an int would be taken as a string resource
        // id.
        holder.textViewAlbumCount.setText(String.valueOf(album.getTotalCount()));

        // Resetting before loading clears the thumbnail a recycled row still shows. An empty URI
        // or a failed load falls back to the launcher icon, and RGB_565 uses two bytes per pixel
        // instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
        imageLoader.displayImage(album.getUri(), holder.imageViewAlbum, options);
        return view;
    }

    /**
     * Caches a row's views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        ImageView imageViewAlbum;
        TextView textViewAlbumName, textViewAlbumCount;
    }
}
