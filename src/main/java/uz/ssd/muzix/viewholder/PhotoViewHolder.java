/*
 * Holds a single photo ImageView, found by id in create and kept private behind a getter. It binds
 * no model item, so callers reach the image only through getPhoto.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
	private ImageView photo;

	public PhotoViewHolder(View v, ImageView photo) {
		super(v);
		this.photo = photo;
	}

	public static PhotoViewHolder create(View v) {
		ImageView photo = v.findViewById(R.id.photo);

		return new PhotoViewHolder(v, photo);
	}

	public ImageView getPhoto() {
		return photo;
	}
}
