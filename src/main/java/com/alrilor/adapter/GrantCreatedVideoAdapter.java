/*
 * Shows a list of created videos, each as a rounded thumbnail with a centred play badge. The
 * constructor copies the given list's elements into its own list, so later additions to or
 * removals from the caller's list are not reflected. getView recycles rows through a ViewHolder
 * stored in the view's tag. Sizes are therefore set only when a row is first inflated. Each call
 * then reloads the thumbnail through the shared ImageLoader.
 */
package com.alrilor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilor.model.GrantCraeteVideoData;
import com.alrilor.videomirroreffecteditor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GrantCreatedVideoAdapter extends BaseAdapter {
    LayoutInflater  infalter;
    ArrayList<GrantCraeteVideoData> videoList = new ArrayList<>();
    int layoutResourceId;
    private final Context mContext;
    private LayoutInflater inflater;

    public GrantCreatedVideoAdapter(Context context, ArrayList<GrantCraeteVideoData> video) {

        this.mContext = context;
        infalter = LayoutInflater.from(mContext);
        videoList.addAll(video);
    }

    public int getCount() {
        return videoList.size();
    }

    public Object getItem(int position) {
        // Unlike getItemId, this returns the GrantCraeteVideoData itself.
        return videoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;

        // Only a fresh row is inflated and sized; a recycled row already carries its holder and
        // layout params.
        if (view == null) {
            view = infalter.inflate(R.layout.grantcreated_video_row, null);
            holder = new ViewHolder();
            holder.ivVideoThumb = (ImageView) view.findViewById(R.id.image_preview);
            holder.imageViewPlayThumb = (ImageView) view.findViewById(R.id.imageViewPlayThumb);
            holder.rl_main = (FrameLayout) view.findViewById(R.id.rl_main);

            // 300 reference pixels scaled to the screen: on a 1080x1920 display this stays
            // 300x300, on 720x1280 it becomes 200x200.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 300 / 1080,
                    mContext.getResources().getDisplayMetrics().heightPixels * 300 / 1920);
            param.gravity = Gravity.CENTER;
            holder.ivVideoThumb.setLayoutParams(param);

            FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(
                    mContext.getResources().getDisplayMetrics().widthPixels * 90 / 1080,
                    mContext.getResources().getDisplayMetrics().heightPixels * 90 / 1920);
            // The 90-unit play badge sits over the centre of the thumbnail rather than in a
            // corner.
            param1.gravity = Gravity.CENTER;
            holder.imageViewPlayThumb.setLayoutParams(param1);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The singleton must have been initialised with a configuration before displayImage is
        // called.
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Transparent while loading and the launcher icon on an empty URI or failure; RGB_565 uses
        // 2 bytes per pixel, and corners are rounded by 15 pixels.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent)
                .resetViewBeforeLoading(true).showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
        // resetViewBeforeLoading clears the recycled row's previous thumbnail before this item's
        // image arrives.
        imageLoader.displayImage((videoList.get(position).getURI().toString()), holder.ivVideoThumb, options);
        return view;
    }

    private class ViewHolder {
        TextView  cropVideoTitle;
        ImageView ivVideoThumb ,imageViewPlayThumb;
        FrameLayout rl_main;
    }
}
