package torvito.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MooDialog extends DialogFragment {
    public interface Listener {
        void onDialogAction(String action);
    }

    public static MooDialog newInstance(Listener listener, Bundle args) {
        return new MooDialog();
    }
}
