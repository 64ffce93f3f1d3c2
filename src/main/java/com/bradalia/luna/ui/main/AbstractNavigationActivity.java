/*
 * Gives drawer screens injection of ujetHelper and brandedUrlCreator in onCreate and a way to open
 * the start-side drawer. It also makes a back press close an open drawer before doing anything
 * else.
 */
package com.bradalia.luna.ui.main;

import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bradalia.luna.Injector;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.utils.UjetHelper;
import com.google.android.material.navigation.NavigationView;

import javax.inject.Inject;

/**
 * Base of the main screens that have the navigation drawer. The subclass's binding fills
 * drawerLayout and navigationView.
 */
public abstract class AbstractNavigationActivity extends BaseActivity {
    @Inject public UjetHelper ujetHelper;
    @Inject public BrandedUrlCreator brandedUrlCreator;

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
    }

    public void openNavigationDrawer() {
        // Needs drawerLayout to be set by the subclass's binding before the first call.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // The null check lets a subclass without a drawer fall back to the normal back behaviour.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
