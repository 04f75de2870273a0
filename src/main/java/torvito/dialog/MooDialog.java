/*
 * Fills its layout from the arguments bundle: an image loaded by URL through the app's image
 * loader, an optional full-width image, and a content text. On the button tap the dialog closes
 * first and then reports the bundle's dialog_type to the listener.
 */
package torvito.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.moolocker.R;

import torvito.core.App;

/**
 * A dialog of an image, a text and one button; the button hands the dialog_type to the listener.
 */
public class MooDialog extends DialogFragment {
    private Listener listener;

    public interface Listener {
        void onDialogAction(String action);
    }

    public static MooDialog newInstance(Listener listener, Bundle args) {
        MooDialog dialog = new MooDialog();
        // The listener is held in a plain field rather than in the arguments, so it is set only
        // through newInstance; the click handler checks it for null.
        dialog.listener = listener;
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_moo, container, false);
        final Bundle args = getArguments();
        ImageView image = (ImageView) view.findViewById(R.id.moo_dialog_image);
        // With the flag unset the image keeps the layout's own width.
        if (args.getBoolean("cashout_image_fill_parent")) {
            image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        App.getImageLoader().load(args.getString("cashout_image_url")).into(image);
        ((TextView) view.findViewById(R.id.moo_dialog_content)).setText(args.getString("dialog_content"));
        view.findViewById(R.id.moo_dialog_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.onDialogAction(args.getString("dialog_type"));
                }
            }
        });
        return view;
    }
}
