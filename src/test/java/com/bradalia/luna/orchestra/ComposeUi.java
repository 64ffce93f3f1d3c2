/*
 * Drives Compose screens in tests without ever drawing a frame. It walks the activity's view tree
 * to each Compose root, lays that root out on demand, then searches its semantics tree depth-first
 * for the first node whose text contains the wanted string. click and type call the node's
 * semantics actions directly instead of sending touch events. Every lookup and action goes through
 * settle, which lets background threads run and advances the paused main looper.
 */
package com.bradalia.luna.orchestra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Finds Compose nodes by their text and clicks them, as a finger would, waiting for the screen to settle. */
public final class ComposeUi {
    /**
     * Only static helpers; never instantiated.
     */
    private ComposeUi() {
    }

    public static SemanticsNode find(Activity activity, String text) throws InterruptedException {
        return find(activity, text, false);
    }

    /** Waits up to 5 s for a node whose text contains [text] (one that takes clicks, if asked); null if none shows. */
    public static SemanticsNode find(Activity activity, String text, boolean clickable) throws InterruptedException {
        // Each attempt settles first, so a node that appears only after async work, such as a
        // network reply, can still be found.
        for (int i = 0; i < 50; i++) {
            settle();
            SemanticsNode found = find(activity.getWindow().getDecorView(), text, clickable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void click(Activity activity, String text) throws InterruptedException {
        // Asking for a clickable node skips a label that merely shows the same text without an
        // onClick.
        SemanticsNode node = find(activity, text, true);
        if (node == null) {
            throw new AssertionError("no \"" + text + "\" to click on screen");
        }
        // With clickable set and non-empty text, the node found always carries onClick, so this
        // lookup is not null here.
        SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        settle();
    }

    /** Types [value] into the first text field on screen. */
    public static void type(Activity activity, String value) throws InterruptedException {
        // Empty text matches the first node, depth-first, that accepts SetText; the loop below
        // goes down first children until one does.
        SemanticsNode field = find(activity, "", false);
        while (field != null && SemanticsConfigurationKt.getOrNull(field.getConfig(), SemanticsActions.INSTANCE.getSetText()) == null) {
            field = field.getChildren().isEmpty() ? null : field.getChildren().get(0);
        }
        if (field == null) {
            throw new AssertionError("no text field on screen");
        }
        SemanticsConfigurationKt.getOrNull(field.getConfig(), SemanticsActions.INSTANCE.getSetText()).getAction()
                .invoke(new AnnotatedString(value, Collections.emptyList(), Collections.emptyList()));
        settle();
    }

    /** Lets the app's threads and the main looper's frames run for a moment. */
    public static void settle() throws InterruptedException {
        // The real-time sleep lets background threads, such as Rx network calls, move forward;
        // idling then runs the main-looper tasks due within the next 100 ms.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static SemanticsNode find(View view, String text, boolean clickable) {
        if (view instanceof ViewRootForTest) {
            // Compose lays out what changed when the view is drawn, which never happens here: do it as a frame would
            ((ViewRootForTest) view).measureAndLayoutForTest();
            // Searches this Compose root's semantics tree; the first match there ends the whole
            // view walk.
            return find(((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode(), text, clickable);
        }
        // Other containers are searched child by child in order, so the first match in view order
        // wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SemanticsNode found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode find(SemanticsNode node, String text, boolean clickable) {
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        boolean clicks = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) != null;
        // Empty text means "any text field", whatever the field shows.
        if (text.isEmpty() && SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText()) != null) {
            return node;
        }
        // A node matches if any of its texts contains the string, e.g. "bridge is offline" inside
        // a longer message; when clickable is asked for, it must also have onClick.
        if (texts != null && (clicks || !clickable) && !text.isEmpty()) {
            for (AnnotatedString shown : texts) {
                if (shown.getText().contains(text)) {
                    return node;
                }
            }
        }
        // Otherwise the search goes depth-first into the children in order and returns the first
        // match found.
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, text, clickable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
