package cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.IOException;

/**
 * Stand-in for the cloud services' sign-in, which can't be reached here: it asks only for the
 * account's name and answers with that account, making its storage (CloudStorage) on the first
 * sign-in. It checks no password.
 */
public final class CloudSignIn {

    public interface Callback {
        void onSignedIn(String account);
    }

    private CloudSignIn() {
    }

    public static void signIn(Context context, final String service, final Callback callback) {
        final EditText name = new EditText(context);
        new AlertDialog.Builder(context).setTitle(service).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String account = name.getText().toString().trim();
                        try {
                            if (!account.isEmpty()) {
                                new CloudStorage(service, account).createFolder("/");
                                callback.onSignedIn(account);
                            }
                        } catch (IOException e) {
                            // No storage could be made: nobody is signed in.
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
