/*
 * Shows MyVideo entries as studio thumbnail rows. Each row first shows the logo drawable, then
 * Glide loads the thumbnail from a file URI built from the stored path. A tap or a long press
 * sends the path and the parsed duration to the ISelectedView callback and shows the row's border.
 * Binding hides the border again, because holders are reused for other items. Unlike the
 * selected-video adapter, this one never sets a duration text and lets list entries be null.
 */
package com.pritatra.videocut.videoresizer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.activities.ISelectedView;
import com.pritatra.videocut.videoresizer.models.MyVideo;

import java.util.List;

public class AdapterListVideoStudio extends RecyclerView.Adapter<AdapterListVideoStudio.MyVideoHolder> {

    /**
     * Held by reference; changes to it need a matching notify call on the adapter.
     */
    private List<MyVideo> arrayList;
    private LayoutInflater inflater;
    private Context context;
    private ISelectedView callback;

    public AdapterListVideoStudio(Context context, List<MyVideo> arrayList, ISelectedView callback) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @NonNull
    @Override
    public MyVideoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.layout_custom_item_my_video_studio, viewGroup, false);
        return new MyVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyVideoHolder myVideoHolder, int i) {
        MyVideo myVideo = arrayList.get(i);
        // A recycled row may still show the border of the row tapped before.
        myVideoHolder.txtBorder.setVisibility(View.GONE);
        // A null entry skips the image load and the animation; only its border is hidden.
        if (myVideo != null) {
            // The logo is set before the request, and Glide then loads into the same ImageView.
            myVideoHolder.imgVideo.setImageResource(R.drawable.logo);
            Glide.with(context).load("file://" + myVideo.getPath()).into(myVideoHolder.imgVideo);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.custom_anim);
            myVideoHolder.imgVideo.startAnimation(animation);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyVideoHolder extends RecyclerView.ViewHolder {
        public TextView txtDurationVideo;
        public ImageView imgVideo;
        public TextView txtBorder;

        public MyVideoHolder(View itemView) {
            super(itemView);
            txtDurationVideo = itemView.findViewById(R.id.txt_duarion_video_custom);
            imgVideo = itemView.findViewById(R.id.video_view_custom_studio);
            txtBorder = itemView.findViewById(R.id.txtborder);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("ASDFSDF", "sdfdsf  1");
                    // The position is read when the tap happens, and the duration text must parse
                    // as a long or Long.parseLong throws NumberFormatException.
                    callback.onSelectVideo(arrayList.get(getAdapterPosition()).getPath(), Long.parseLong(arrayList.get(getAdapterPosition()).getDuration()));
                    txtBorder.setVisibility(View.VISIBLE);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the click listener does not run
                    // too and onSelectVideo is called once.
                    callback.onSelectVideo(arrayList.get(getAdapterPosition()).getPath(), Long.parseLong(arrayList.get(getAdapterPosition()).getDuration()));
                    txtBorder.setVisibility(View.VISIBLE);
                    Log.e("ASDFSDF", "sdfdsf  2");
                    return true;
                }
            });
        }
    }
}
