/*
 * Shows MyVideo entries as thumbnail rows with a duration label. Glide loads each thumbnail
 * straight from the item's path, and a short animation plays each time a row is bound. A tap or a
 * long press reports the item's path and duration, parsed to a long, to the ISelectedView callback
 * and shows that row's border view. Border visibility belongs to each holder, so binding hides it
 * again when a view is reused for another item.
 */
package com.pritatra.videocut.videoresizer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.pritatra.videocut.videoresizer.utils.ConvertTime;

import java.util.ArrayList;

public class AdapterListVideoSelected extends RecyclerView.Adapter<AdapterListVideoSelected.MyVideoHolder> {
    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    private ArrayList<MyVideo> arrayList;
    private LayoutInflater inflater;
    private Context context;
    private ISelectedView callback;

    public AdapterListVideoSelected(Context context, ArrayList<MyVideo> arrayList, ISelectedView callback) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @NonNull
    @Override
    public MyVideoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.layout_custom_item_my_video, viewGroup, false);
        return new MyVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyVideoHolder myVideoHolder, int i) {
        MyVideo myVideo = arrayList.get(i);
        // The stored duration text is parsed as milliseconds and passed to
        // ConvertTime.miliSecondToTimer for display. Long.parseLong throws NumberFormatException
        // on null or non-numeric text.
        myVideoHolder.txtDurationVideo.setText(ConvertTime.miliSecondToTimer(Long.parseLong(myVideo.getDuration())));
        Glide.with(context).load(myVideo.getPath()).into(myVideoHolder.imgVideo);
        // A recycled row may still show the border of the row tapped before.
        myVideoHolder.txtBorder.setVisibility(View.GONE);
        // The animation is loaded and started on every bind, so each row animates whenever it is
        // bound, including while scrolling.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.custom_anim);
        myVideoHolder.imgVideo.startAnimation(animation);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyVideoHolder extends RecyclerView.ViewHolder {
        private TextView txtDurationVideo;
        private ImageView imgVideo;
        /**
         * Public so the border can be reached from outside the holder. Within this adapter it is
         * only toggled on click and on bind.
         */
        public TextView txtBorder;

        public MyVideoHolder(View itemView) {
            super(itemView);
            txtDurationVideo = itemView.findViewById(R.id.txt_duarion_video_custom);
            imgVideo = itemView.findViewById(R.id.video_view_custom);
            txtBorder = itemView.findViewById(R.id.txtborder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time rather than using the bind
                    // position, so the row's current place is used after inserts or removals. Only
                    // this row's border is shown; a border shown earlier on another row stays
                    // until that row is rebound.
                    callback.onSelectVideo(arrayList.get(getAdapterPosition()).getPath() , Long.parseLong(arrayList.get(getAdapterPosition()).getDuration()));
                    txtBorder.setVisibility(View.VISIBLE);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callback.onSelectVideo(arrayList.get(getAdapterPosition()).getPath() , Long.parseLong(arrayList.get(getAdapterPosition()).getDuration()));
                    txtBorder.setVisibility(View.VISIBLE);
                    // Returning true consumes the long press, so lifting the finger does not also
                    // run the click listener and call onSelectVideo a second time.
                    return true;
                }
            });
        }
    }
}
