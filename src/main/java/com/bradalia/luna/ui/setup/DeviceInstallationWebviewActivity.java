/*
 * Loads an installation guide into a web view. The caller's Intent carries an onboarding type and
 * the doorSense and hostLock flags. onCreate passes these to guide, which picks one of the Urls,
 * then has the branded URL creator build the address the web view opens. The progress bar stays
 * visible until a page finishes loading.
 */
package com.bradalia.luna.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardingType;

/**
 * Shows a Unity installation guide (the host lock's, the module's or DoorSense's, by onboarding
 * type NEW_DEVICE_ASL_YALE, NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD or
 * NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD) in a web view.
 */
public class DeviceInstallationWebviewActivity extends BaseActivity {
    public TextView actionbarTitle;
    public ProgressBar progressbar;
    public WebView webview;

    public static Intent createIntent(Context context, int onboardingType, boolean doorSense) {
        // Without the host lock flag, guide never looks at the type, so intents from this overload
        // open either the DoorSense guide or the plain Unity guide.
        return createIntent(context, onboardingType, doorSense, false);
    }

    public static Intent createIntent(Context context, int onboardingType, boolean doorSense, boolean hostLock) {
        return new Intent(context, DeviceInstallationWebviewActivity.class)
                .putExtra("onboardingType", onboardingType)
                .putExtra("doorSense", doorSense)
                .putExtra("hostLock", hostLock);
    }

    static Urls guide(int type, boolean doorSense, boolean hostLock) {
        // The flags are checked before the type: doorSense wins over everything, and then a
        // missing host lock gives the plain Unity guide. The type matters only when hostLock is
        // true. For example, NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD gives the Emtek keypad guide, and
        // any type other than the two Emtek ones gives the Yale guide.
        if (doorSense) {
            return Urls.INSTALL_UNITY_DOORSENSE;
        }
        if (!hostLock) {
            return Urls.INSTALL_UNITY;
        }
        return type == OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD ? Urls.INSTALL_UNITY_EMTEK_KEYPAD
                : type == OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD ? Urls.INSTALL_UNITY_EMTEK_SANS_KEYPAD
                : Urls.INSTALL_UNITY_YALE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_installation_webview);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        actionbarTitle.setText(R.string.unity_setup_installation_instructions);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(View.GONE);
            }
        });
        webview.loadUrl(Injector.get().brandedUrlCreator().getBrandedUri(guide(intent.getIntExtra("onboardingType", OnboardingType.NEW_DEVICE_ASL_YALE),
                intent.getBooleanExtra("doorSense", false), intent.getBooleanExtra("hostLock", false))).toString());
    }
}
