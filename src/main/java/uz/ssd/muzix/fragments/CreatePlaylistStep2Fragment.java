/*
 * Collects the playlist title for the creation flow and keeps it in the shared static fields of
 * CreatePlaylistActivity, which also hold the cover and the flow mode. onPause writes the typed
 * title there and onResume reads it back along with any cover, so the step survives being left and
 * reopened. The done button, or the keyboard's Done action, checks the title and then either asks
 * the host for the next step or, in the short flow, checks for a cover and asks the host to save
 * with a visibility flag.
 */
package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import uz.ssd.muzix.CreatePlaylistActivity;
import uz.ssd.muzix.R;
import uz.ssd.muzix.callback.InteractionListener;

/**
 * Second step of playlist creation. It takes the title and, in the short flow, also requires a
 * cover and sends visibility to the host through onInteraction.
 */
public class CreatePlaylistStep2Fragment extends BaseFragment implements TextView.OnEditorActionListener, View.OnClickListener
{
	private InteractionListener listener;
	private EditText titleInput;
	private SwitchCompat privateSwitch;
	private AppCompatButton doneButton;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof InteractionListener) {
			listener = (InteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement IAdapterInteractionListener");
		}
	}

	private ImageView coverPreview;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_create_playlist_step2, container, false);

		titleInput = view.findViewById(R.id.titleText);
		titleInput.setOnEditorActionListener(this);

		coverPreview = view.findViewById(R.id.coverPreview);

		String[] arraySpinner = new String[]{
			"для всех",
			"только для меня"
		};
		ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, arraySpinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		privateSwitch = view.findViewById(R.id.privateSwitch);
		privateSwitch.setChecked(false);

		doneButton = view.findViewById(R.id.doneBtn);
		doneButton.setOnClickListener(this);

		return view;
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public void onClick(View v)
	{
		// An empty title stops here with a toast asking for the playlist name, so neither a step
		// change nor a save is sent.
		if(titleInput.getText().length() == 0) {
			Toast.makeText(getContext(), "Введите название плейлиста", Toast.LENGTH_SHORT).show();
			return;
		}

		// The title is stored before the mode check so both branches, and later steps, see it.
		CreatePlaylistActivity.playlistName = titleInput.getText().toString();
		// Any mode other than shortCreate goes on to the next step without needing a cover or
		// visibility.
		if(!CreatePlaylistActivity.mode.equals("shortCreate")) {
			listener.onInteraction("step2", "nextStep", null);
			return;
		}

		// Either a chosen cover item or a bitmap is enough; save is blocked only when both are
		// null.
		if(CreatePlaylistActivity.coverItem == null && CreatePlaylistActivity.coverBitmap == null) {
			Toast.makeText(getContext(), "Создайте обложку для плейлиста", Toast.LENGTH_SHORT).show();
			return;
		}

		Bundle params = new Bundle();

		// A checked switch means private. Checked sends 1 and unchecked sends 0.
		int visibility = (privateSwitch.isChecked()) ? 1 : 0;
		params.putInt("visibility", visibility);

		listener.onInteraction("step2", "save", params);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			// Sending Done through the button runs the same checks as a tap; returning false
			// leaves the editor's default handling in place.
			doneButton.performClick();
		}

		return false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		CreatePlaylistActivity.playlistName = titleInput.getText().toString();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A null or empty stored name is not restored, so the field keeps whatever text it already
		// has.
		if(CreatePlaylistActivity.playlistName != null && !CreatePlaylistActivity.playlistName.isEmpty()) {
			titleInput.setText(CreatePlaylistActivity.playlistName);
		}

		if(CreatePlaylistActivity.coverBitmap != null)
			coverPreview.setImageBitmap(CreatePlaylistActivity.coverBitmap);

		// When both a bitmap and an item are set, the bitmap is shown first and then the item's
		// URL is loaded into the same view.
		if(CreatePlaylistActivity.coverItem != null)
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(CreatePlaylistActivity.coverItem.getUrl(), coverPreview);
	}
}
