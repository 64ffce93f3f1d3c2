package app.base.core.ui.setup.wizard;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.CompletableEmitter;

/**
 * Watches the setting of a Wi-Fi network assistant (Samsung's smart network switch under
 * Settings.Secure, Google's Wi-Fi assistant under Settings.Global) while the dialog asking to turn
 * it off is shown. Once the user has turned it off, the dialog closes and the emitter completes.
 */
public class WatchdogContentObserver extends ContentObserver {
    public final Fragment fragment;
    public final Uri uri;
    public final MaterialDialog dialog;
    public final CompletableEmitter emitter;
    public final ContentResolver contentResolver;

    public WatchdogContentObserver(Fragment fragment, Handler handler, Uri uri, MaterialDialog dialog,
                                   CompletableEmitter emitter, ContentResolver contentResolver) {
        super(handler);
        this.fragment = fragment;
        this.uri = uri;
        this.dialog = dialog;
        this.emitter = emitter;
        this.contentResolver = contentResolver;
    }

    @Override
    public void onChange(boolean selfChange) {
        String name = uri.getLastPathSegment();
        // Samsung's switch counts as on for positive values; Google's assistant while any value is set.
        boolean stillEnabled = uri.getPath().startsWith("/global/")
                ? Settings.Global.getString(contentResolver, name) != null
                : Settings.Secure.getInt(contentResolver, name, -2) > 0;
        if (stillEnabled || emitter.isDisposed()) {
            return;
        }
        if (fragment.isAdded()) {
            dialog.dismiss();
        }
        emitter.onComplete();
    }
}
