package torvito.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DebugDialog extends DialogFragment {
    public static DebugDialog newInstance(Bundle args) {
        return new DebugDialog();
    }
}
