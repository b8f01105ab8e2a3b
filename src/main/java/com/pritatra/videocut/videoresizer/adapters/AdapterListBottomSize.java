/*
 * Shows a list of ItemBottomSize entries as rows with a title and an icon, and lets the user pick
 * exactly one. Each item holds its own checked flag, and bind draws a row from that flag. Tapping
 * a row sets the flag on the tapped item only, redraws every row, then posts a MessageEvent with
 * the tapped title on the default EventBus. The list is shared by reference with whoever built the
 * adapter, so the caller sees the flags change.
 */
package com.pritatra.videocut.videoresizer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.models.ItemBottomSize;
import com.pritatra.videocut.videoresizer.models.MessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdapterListBottomSize extends RecyclerView.Adapter {
    /**
     * A null list is counted as empty by getItemCount, so no rows are created from it.
     */
    private List<ItemBottomSize> itemBottomSizes;

    public AdapterListBottomSize(List<ItemBottomSize> itemBottomSizes) {
        this.itemBottomSizes = itemBottomSizes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_bottom_size_layout,viewGroup,false);
        return new BottomSizeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns a BottomSizeHolder.
        BottomSizeHolder bottomSizeHolder = (BottomSizeHolder) viewHolder;

        bottomSizeHolder.bind(i);
    }

    @Override
    public int getItemCount() {
        if(itemBottomSizes!=null) {
            return itemBottomSizes.size();
        }
        else {
            return 0;
        }
    }

    private class BottomSizeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle;
        private ImageView imgIcon;


        private BottomSizeHolder(@NonNull View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.img_icon_bot_size);
            txtTitle = itemView.findViewById(R.id.title_bottom_size);
            itemView.setOnClickListener(this);
        }

        private void bind(int pos) {
            txtTitle.setText(itemBottomSizes.get(pos).getTitle());

            // A checked item gets red-orange text and getIcon2. Every other item gets white text
            // and getIcon1.
            if(itemBottomSizes.get(pos).isCheck()==true) {
                txtTitle.setTextColor(Color.parseColor("#ff4b38"));
                imgIcon.setImageResource(itemBottomSizes.get(pos).getIcon2());
            }
            else {
                txtTitle.setTextColor(Color.parseColor("#ffffff"));
                imgIcon.setImageResource(itemBottomSizes.get(pos).getIcon1());
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // Clears every other item's flag so at most one stays checked. For example, tapping
            // position 2 of 4 leaves only item 2 checked.
            for(int i = 0;i<itemBottomSizes.size();i++) {
                if(i==pos) {
                    itemBottomSizes.get(i).setCheck(true);
                }
                else {
                    itemBottomSizes.get(i).setCheck(false);
                }
            }
            // Rebinds all rows, not just the tapped one, because the row that was checked before
            // must switch back to white text and its first icon.
            notifyDataSetChanged();
            // Subscribers receive the title text, not the position, and the flags have already
            // been updated when the event is posted.
            EventBus.getDefault().post(new MessageEvent(itemBottomSizes.get(pos).getTitle()));
        }
    }
}
