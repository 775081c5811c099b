/*
 * Final gift step: collects sender, recipient and message, shows the chosen cover, and on send
 * validates the form before reporting "send" to the host. The form values live in static fields of
 * CreateGiftActivity. onPause writes them and onResume reads them back with the cover, so they
 * survive leaving and returning to this step. The send button also writes them before notifying
 * the host.
 */
package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import uz.ssd.muzix.CreateGiftActivity;
import uz.ssd.muzix.R;
import uz.ssd.muzix.callback.InteractionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GiftDetailsFragment extends BaseFragment {

    private ImageView coverView;
    private EditText senderName;
    private EditText recipientName;
    private EditText messageText;
    private Button sendButton;

    private InteractionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InteractionListener) {
            listener = (InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IAdapterInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getParcelableArrayList("items");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_gift_step3, container, false);

        final Context context = rootView.getContext();
        coverView = rootView.findViewById(R.id.cover);
        senderName = rootView.findViewById(R.id.senderName);
        recipientName = rootView.findViewById(R.id.recipientName);
        messageText = rootView.findViewById(R.id.messageText);
        sendButton = rootView.findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first empty field, each with its own toast.
                // A cover, either a bitmap or an artist, is required too.
                if (senderName.getText().length() == 0) {
                    Toast.makeText(context, "Введите имя отправителя", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (recipientName.getText().length() == 0) {
                    Toast.makeText(context, "Введите имя получателя", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (messageText.getText().length() == 0) {
                    Toast.makeText(context, "Введите текст сообщения", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CreateGiftActivity.coverBitmap == null && CreateGiftActivity.selectedCover == null) {
                    Toast.makeText(context, "Создайте обложку для подарка", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved before notifying the host, so the static fields already hold the current
                // text when it reacts.
                CreateGiftActivity.giftSender = senderName.getText().toString();
                CreateGiftActivity.giftRecipient = recipientName.getText().toString();
                CreateGiftActivity.giftMessage = messageText.getText().toString();

                listener.onInteraction("step3", "send", null);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving changes
        CreateGiftActivity.giftSender = senderName.getText().toString();
        CreateGiftActivity.giftRecipient = recipientName.getText().toString();
        CreateGiftActivity.giftMessage = messageText.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cover each time this step is shown, since the cover step may have replaced
        // it in the meantime.
        if (CreateGiftActivity.coverBitmap != null) {
            coverView.setImageBitmap(CreateGiftActivity.coverBitmap);
        }
        if (CreateGiftActivity.selectedCover != null) {
            ImageLoader.getInstance().displayImage(CreateGiftActivity.selectedCover.getUrl(), coverView);
        }

        // Restores the text saved by onPause or by the send button.
        senderName.setText(CreateGiftActivity.giftSender);
        recipientName.setText(CreateGiftActivity.giftRecipient);
        messageText.setText(CreateGiftActivity.giftMessage);

    }

}
