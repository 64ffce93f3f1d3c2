package com.bradalia.luna.ui.main;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bradalia.luna.Injector;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.utils.UjetHelper;
import com.google.android.material.navigation.NavigationView;

import javax.inject.Inject;

/**
 * Base of the screens that carry the app's navigation drawer (the keychain, a house). Its
 * subclasses' layouts hold the drawer_layout and navigation_view that its binding looks up.
 */
public abstract class AbstractNavigationActivity extends BaseActivity {
    @Inject public UjetHelper ujetHelper;
    @Inject public BrandedUrlCreator brandedUrlCreator;

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Injector.get().inject(this);
        super.onCreate(savedInstanceState);
    }
}
