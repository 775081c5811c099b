/*
 * Caches the views of one download row: cover, title, info text, a button panel, the delete,
 * download and download-more buttons, and an ArcProgress ring from the circleprogress library.
 * Unlike most holders here, it stores no model item, so the entry a row shows is known only to
 * whoever binds it.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import uz.ssd.muzix.R;

public class DownloadViewHolder extends RecyclerView.ViewHolder {
	public RelativeLayout container;
	public ImageView cover;
	public TextView title;
	public TextView info;
	public LinearLayout buttons;
	public ImageButton deleteButton;
	public ImageButton downloadButton;
	public ImageButton downloadMoreButton;
	/**
	 * findViewById casts to the declared type, so the layout's downloadProgress element must be an
	 * ArcProgress; otherwise the assignment in create throws a ClassCastException.
	 */
	public ArcProgress downloadProgress;

	public DownloadViewHolder(View v,
	                            RelativeLayout container,
	                            ImageView cover,
	                            TextView title,
	                            TextView info,
	                            LinearLayout buttons,
	                            ImageButton deleteButton,
	                            ImageButton downloadButton,
	                          ImageButton downloadMoreButton,
	                          ArcProgress downloadProgress) {
		super(v);
		this.container = container;
		this.cover = cover;
		this.title = title;
		this.info = info;
		this.buttons = buttons;
		this.deleteButton = deleteButton;
		this.downloadButton = downloadButton;
		this.downloadMoreButton = downloadMoreButton;
		this.downloadProgress = downloadProgress;
	}

	/**
	 * The cover is looked up as coverImage here, not cover as in the other holders. The three
	 * ImageButton arguments must follow the constructor order, because a swap still compiles.
	 */
	public static DownloadViewHolder create(View v) {
		RelativeLayout container = v.findViewById(R.id.containerRL);
		ImageView cover = v.findViewById(R.id.coverImage);
		TextView title = v.findViewById(R.id.titleText);
		TextView info = v.findViewById(R.id.infoText);
		LinearLayout buttons = v.findViewById(R.id.buttonsPanel);
		ImageButton deleteButton = v.findViewById(R.id.deleteBtn);
		ImageButton downloadButton = v.findViewById(R.id.downloadBtn);
		ImageButton downloadMoreButton = v.findViewById(R.id.downloadMoreBtn);
		ArcProgress downloadProgress = v.findViewById(R.id.downloadProgress);

		return new DownloadViewHolder(v, container, cover, title, info, buttons, deleteButton, downloadButton, downloadMoreButton, downloadProgress);
	}
}
