package com.bradalia.luna.utils.assetProvider;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Gives the pictures of one set of instructions (a pack). A picture is the drawable named after
 * the pack and the asset, e.g. unity_installation_yale_host_installation.
 */
public class AssetProvider {

    public enum AssetPack {
        UNITY_INSTALLATION_YALE,
        UNITY_INSTALLATION_EMTEK_KEYPAD,
        UNITY_INSTALLATION_EMTEK_NO_KEYPAD
    }

    public final Context context;
    public final AssetPack pack;

    public AssetProvider(Context context, AssetPack pack) {
        this.context = context;
        this.pack = pack;
    }

    public static AssetProvider create(Context context, AssetPack pack) {
        return new AssetProvider(context, pack);
    }

    /** The pack's picture for the asset, or null if the pack has none. */
    @Nullable
    public Drawable getAsset(Enum<?> asset) {
        String name = (pack.name() + "_" + asset.name()).toLowerCase(Locale.US);
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
