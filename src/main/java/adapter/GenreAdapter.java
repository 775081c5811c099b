/*
 * Lists Folder objects by name in a ListView, reusing row views the ListView hands back, and
 * styles each row from the ListView's own checked state rather than from the Folder.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import uz.ssd.muzix.R;
import uz.ssd.muzix.model.Folder;

public class GenreAdapter extends BaseAdapter {

	private ArrayList<Folder> genres;
	private LayoutInflater inflater;
	
	public GenreAdapter(Context context, ArrayList<Folder> genres) {
		this.genres = genres;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Folder getItem(int position) {
		return genres.get(position);
	}
	
	@Override
	public int getCount() {
		return genres.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Both branches below reset the icon and the background, so a reused row never keeps an
		// earlier row's look.
		if(view == null) {
			view = inflater.inflate(R.layout.item_genre, parent, false);
		}
		Folder genre = getItem(position);
		LinearLayout cont = view.findViewById(R.id.bg);
		TextView title = view.findViewById(R.id.title);
		title.setText(genre.getName());
		ImageView check = view.findViewById(R.id.iconSelect);
		// Checked rows show the tick icon on a white background
		ListView leftList = (ListView)parent;
		if(leftList.isItemChecked(position)) {
			check.setVisibility(View.VISIBLE);
			cont.setBackgroundResource(R.drawable.shape_white_rect);
		}else {
			check.setVisibility(View.INVISIBLE);
			cont.setBackgroundResource(R.drawable.shape_transparent_rect);
		}
		return view;
	}
}
