/*
 * Holds a photo and a like button for one row. Both are private and exposed only through getters,
 * so callers cannot reassign them once create has looked them up by id. The holder carries no
 * model item.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;

public class LikeViewHolder extends RecyclerView.ViewHolder {
	private ImageView photo;
	private ImageButton likeButton;

	public LikeViewHolder(View v, ImageView photo, ImageButton likeButton) {
		super(v);
		this.photo = photo;
		this.likeButton = likeButton;
	}

	public static LikeViewHolder create(View v) {
		ImageView photo = v.findViewById(R.id.photo);
		ImageButton likeButton = v.findViewById(R.id.likeBtn);

		return new LikeViewHolder(v, photo, likeButton);
	}

	public ImageButton getLikeButton() {
		return likeButton;
	}

	public ImageView getPhoto() {
		return photo;
	}
}
