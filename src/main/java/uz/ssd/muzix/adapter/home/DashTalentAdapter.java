/*
 * Renders a strip of talent photos with an optional trailing "more" button, in two row kinds.
 * getItemViewType marks only the last position as the more row when showMore is set.
 * onCreateViewHolder inflates a photo tile or the more layout, and onBindViewHolder fills
 * whichever holder it gets. Photo taps send "details" with the talent, and the more button sends
 * "more" with no item.
 */
package uz.ssd.muzix.adapter.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.PhotoViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Talent;
import uz.ssd.muzix.util.AppState;

public class DashTalentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private InteractionListener listener;
    private ArrayList<Talent> talents;
    /**
     * Unboxed in getItemViewType, so it must be non-null.
     */
    private Boolean showMore;

    public DashTalentAdapter(InteractionListener listener, ArrayList<Talent> talents, Boolean showMore) {
        this.listener = listener;
        this.talents = talents;
        this.showMore = showMore;
    }

    @Override
    public int getItemCount() {
        return talents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 talents and showMore, positions 0 to 2 are photo tiles and position 3 is the more
        // button, so the last talent's photo is never shown.
        if(showMore) {
            return position == talents.size() - 1 ? 1 : 0;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not exactly a PhotoViewHolder is cast to MoreHolder, which relies on
        // onCreateViewHolder producing only these two kinds.
        if (holder.getClass().equals(PhotoViewHolder.class)) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            ImageLoader.getInstance().displayImage(talents.get(position).getPhotoUrl(), viewHolder.getPhoto(), AppState.displayOptions);

            viewHolder.getPhoto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onInteraction("talent", "details", talents.get(position));
                }
            });
        } else {
            MoreHolder viewHolder = (MoreHolder) holder;
            viewHolder.moreButton.setText("Все");
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onInteraction("talent", "more", null);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets the more layout.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dash_photo, parent, false);

            return PhotoViewHolder.create(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_talentes, parent, false);

            return new MoreHolder(view);
        }
    }

    private class MoreHolder extends RecyclerView.ViewHolder {
        Button moreButton;

        public MoreHolder(View itemView) {
            super(itemView);

            moreButton = itemView.findViewById(R.id.moreBtn);
        }
    }
}
