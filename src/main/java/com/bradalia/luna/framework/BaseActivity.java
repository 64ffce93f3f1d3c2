package com.bradalia.luna.framework;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's activities: an AppCompat activity, so each is a LifecycleOwner that
 * Rx.autoDispose and the AndroidX fragment and ViewModel APIs accept.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
