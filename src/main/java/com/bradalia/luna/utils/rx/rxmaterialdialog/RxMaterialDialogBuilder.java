/*
 * Adapts the MaterialDialogs builder to RxJava. Every fluent setter is re-declared to return this
 * subclass, so a configuration chain still ends on a type that offers the observe methods. Each
 * observe method hands this builder to an operator from the operators package and subscribes it on
 * the Android main thread. The predicate form of observeButtonAction is built on the unfiltered
 * form. The builder instance itself is the shared state: the operators receive this object, and
 * three getters expose protected builder fields that those operators, living in another package,
 * could not otherwise read.
 */
package com.bradalia.luna.utils.rx.rxmaterialdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.ArrayRes;
import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;
import com.bradalia.luna.utils.rx.rxmaterialdialog.operators.DialogCancelObservable;
import com.bradalia.luna.utils.rx.rxmaterialdialog.operators.ListMultiChoiceObservable;
import com.bradalia.luna.utils.rx.rxmaterialdialog.operators.ListSingleChoiceObservable;
import com.bradalia.luna.utils.rx.rxmaterialdialog.operators.RegularListSingle;
import com.bradalia.luna.utils.rx.rxmaterialdialog.operators.SingleButtonClickObservable;
import com.bradalia.luna.utils.rx.rxmaterialdialog.operators.TextInputObservable;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

import java.text.NumberFormat;
import java.util.Collection;

/**
 * A subclass of {@link com.afollestad.materialdialogs.MaterialDialog.Builder} that provides RxJava APIs.
 */
public class RxMaterialDialogBuilder extends MaterialDialog.Builder {
  /**
   * The Context goes straight to the superclass. The subclass adds no fields of its own, so all
   * dialog configuration lives in the inherited builder state.
   */
  public RxMaterialDialogBuilder(@NonNull Context context) {
    super(context);
  }

  // Accessors for protected builder state

  public DialogInterface.OnCancelListener getCancelListener() {
    // Java lets only subclasses or same-package classes read a protected field. The operator
    // classes in the operators package are neither, so they read the listener through this getter.
    // It returns whatever the superclass holds, which is the last value given to
    // cancelListener(...).
    return cancelListener;
  }

  public boolean isAlwaysCallInputCallback() {
    // Reads the inherited flag that the no-argument alwaysCallInputCallback() setter changes. It
    // exists for the same package-visibility reason as getCancelListener.
    return alwaysCallInputCallback;
  }

  public boolean isAutoDismiss() {
    // Reports the inherited flag last set through autoDismiss(boolean), so operators outside this
    // package can read it.
    return autoDismiss;
  }

  // RxJava Operator APIs

  public Observable<Pair<MaterialDialog, String>> observeTextInput(@Nullable CharSequence hint, @Nullable CharSequence prefill, boolean allowEmptyInput) {
    // Builds a TextInputObservable around this builder and the given hint, prefill and empty-input
    // flag. subscribeOn(mainThread) moves the operator's subscription work onto the main looper
    // thread, where Android requires dialog and view work to run, even when the caller subscribes
    // from a background scheduler. Emissions pair the dialog with the entered text.
    return new TextInputObservable(hint, prefill, allowEmptyInput, this).subscribeOn(AndroidSchedulers.mainThread());
  }

  public Maybe<ListSingleChoiceObservable.ListSingleChoiceEvent> observeListCallback() {
    // The return type is a Maybe, so subscribers get at most one list event, or a completion with
    // no event. Like the other operators, it is subscribed on the main thread.
    return new RegularListSingle(this).subscribeOn(AndroidSchedulers.mainThread());
  }

  public Observable<ListMultiChoiceObservable.ListMultiChoiceEvent> observeListMultiChoiceCallback(Integer[] selectedIndicies) {
    // Unlike the single-choice forms, this returns an Observable, so several multi-choice events
    // may reach one subscriber. The selectedIndicies array reference goes to the operator
    // unchanged.
    return new ListMultiChoiceObservable(this, selectedIndicies).subscribeOn(AndroidSchedulers.mainThread());
  }

  public Maybe<ListSingleChoiceObservable.ListSingleChoiceEvent> observeSingleListCallback(int selectedIndex) {
    // Passes the initial selectedIndex through unchanged. The result is a Maybe, so at most one
    // single-choice event is delivered per subscription.
    return new ListSingleChoiceObservable(selectedIndex, this).subscribeOn(AndroidSchedulers.mainThread());
  }

  public Observable<Pair<MaterialDialog, DialogAction>> observeButtonAction() {
    // Each emission pairs the dialog with the DialogAction of the pressed button. The operator is
    // created once per call, but every subscription to the returned Observable runs against this
    // same builder.
    return new SingleButtonClickObservable(this).subscribeOn(AndroidSchedulers.mainThread());
  }

  public Observable<Pair<MaterialDialog, DialogAction>> observeButtonAction(@NonNull Predicate<DialogAction> predicate) {
    // Filters the unfiltered button stream through flatMap. Each pair whose action passes the
    // predicate is re-emitted, and every other pair maps to an empty Observable. For example, with
    // the predicate a -> a == DialogAction.POSITIVE, a positive click yields one pair and a
    // negative click yields nothing. If predicate.test throws, flatMap turns the exception into an
    // onError for the subscriber.
    return observeButtonAction().flatMap(pair -> {
      if (predicate.test(pair.second)) {
        return Observable.just(pair);
      }
      // An empty inner Observable completes without items, so flatMap only drops this click. It
      // does not end the outer stream, and later button presses are still tested.
      return Observable.empty();
    });
  }

  public Observable<?> observeCancel() {
    // The element type is a wildcard, so subscribers can only treat emissions as a signal that a
    // cancel happened. The operator gets this builder and runs on the main thread like the others.
    return new DialogCancelObservable(this).subscribeOn(AndroidSchedulers.mainThread());
  }

  // Overrides

  @Override
  public RxMaterialDialogBuilder adapter(@NonNull RecyclerView.Adapter<?> adapter, @Nullable RecyclerView.LayoutManager layoutManager) {
    // Every override in this section follows one pattern. It calls the superclass setter and casts
    // the result back to this subclass. This gives a covariant return type, so a chain such as
    // title(...).items(...).observeListCallback() compiles. The cast succeeds only while the
    // superclass method returns this builder itself. Any other Builder instance would make it
    // throw ClassCastException at runtime.
    return (RxMaterialDialogBuilder) super.adapter(adapter, layoutManager);
  }

  /**
   * Changes the inherited flag that isAlwaysCallInputCallback reports to the operators.
   */
  @Override
  public RxMaterialDialogBuilder alwaysCallInputCallback() {
    return (RxMaterialDialogBuilder) super.alwaysCallInputCallback();
  }

  @Override
  public RxMaterialDialogBuilder alwaysCallMultiChoiceCallback() {
    return (RxMaterialDialogBuilder) super.alwaysCallMultiChoiceCallback();
  }

  @Override
  public RxMaterialDialogBuilder alwaysCallSingleChoiceCallback() {
    return (RxMaterialDialogBuilder) super.alwaysCallSingleChoiceCallback();
  }

  /**
   * The value set here is what isAutoDismiss later returns to operators reading this builder.
   */
  @Override
  public RxMaterialDialogBuilder autoDismiss(boolean dismiss) {
    return (RxMaterialDialogBuilder) super.autoDismiss(dismiss);
  }

  @Override
  public RxMaterialDialogBuilder backgroundColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.backgroundColor(color);
  }

  @Override
  public RxMaterialDialogBuilder backgroundColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.backgroundColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder backgroundColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.backgroundColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder btnSelector(@DrawableRes int selectorRes) {
    return (RxMaterialDialogBuilder) super.btnSelector(selectorRes);
  }

  @Override
  public RxMaterialDialogBuilder btnSelector(@DrawableRes int selectorRes, @NonNull DialogAction which) {
    return (RxMaterialDialogBuilder) super.btnSelector(selectorRes, which);
  }

  @Override
  public RxMaterialDialogBuilder btnSelectorStacked(@DrawableRes int selectorRes) {
    return (RxMaterialDialogBuilder) super.btnSelectorStacked(selectorRes);
  }

  @Override
  public RxMaterialDialogBuilder btnStackedGravity(@NonNull GravityEnum gravity) {
    return (RxMaterialDialogBuilder) super.btnStackedGravity(gravity);
  }

  @Override
  public RxMaterialDialogBuilder buttonRippleColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.buttonRippleColor(color);
  }

  @Override
  public RxMaterialDialogBuilder buttonRippleColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.buttonRippleColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder buttonRippleColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.buttonRippleColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder buttonsGravity(@NonNull GravityEnum gravity) {
    return (RxMaterialDialogBuilder) super.buttonsGravity(gravity);
  }

  /**
   * Button callbacks set through this and the onAny, onPositive, onNegative and onNeutral
   * overrides are stored in the same builder object that the observe methods hand to their
   * operators.
   */
  @Override
  public RxMaterialDialogBuilder callback(@NonNull MaterialDialog.ButtonCallback callback) {
    return (RxMaterialDialogBuilder) super.callback(callback);
  }

  @Override
  public RxMaterialDialogBuilder cancelable(boolean cancelable) {
    return (RxMaterialDialogBuilder) super.cancelable(cancelable);
  }

  /**
   * Stores the listener that getCancelListener returns to the operators package.
   */
  @Override
  public RxMaterialDialogBuilder cancelListener(@NonNull DialogInterface.OnCancelListener listener) {
    return (RxMaterialDialogBuilder) super.cancelListener(listener);
  }

  @Override
  public RxMaterialDialogBuilder canceledOnTouchOutside(boolean cancelable) {
    return (RxMaterialDialogBuilder) super.canceledOnTouchOutside(cancelable);
  }

  @Override
  public RxMaterialDialogBuilder checkBoxPrompt(@NonNull CharSequence text, boolean isChecked, @Nullable CompoundButton.OnCheckedChangeListener listener) {
    return (RxMaterialDialogBuilder) super.checkBoxPrompt(text, isChecked, listener);
  }

  @Override
  public RxMaterialDialogBuilder checkBoxPromptRes(@StringRes int textRes, boolean isChecked, @Nullable CompoundButton.OnCheckedChangeListener listener) {
    return (RxMaterialDialogBuilder) super.checkBoxPromptRes(textRes, isChecked, listener);
  }

  @Override
  public RxMaterialDialogBuilder choiceWidgetColor(@Nullable ColorStateList colors) {
    return (RxMaterialDialogBuilder) super.choiceWidgetColor(colors);
  }

  @Override
  public RxMaterialDialogBuilder content(@StringRes int contentRes) {
    return (RxMaterialDialogBuilder) super.content(contentRes);
  }

  @Override
  public RxMaterialDialogBuilder content(@StringRes int contentRes, boolean html) {
    return (RxMaterialDialogBuilder) super.content(contentRes, html);
  }

  /**
   * The format arguments are passed to the superclass as the same varargs array.
   */
  @Override
  public RxMaterialDialogBuilder content(@StringRes int contentRes, Object... args) {
    return (RxMaterialDialogBuilder) super.content(contentRes, args);
  }

  @Override
  public RxMaterialDialogBuilder content(@NonNull CharSequence content) {
    return (RxMaterialDialogBuilder) super.content(content);
  }

  @Override
  public RxMaterialDialogBuilder contentColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.contentColor(color);
  }

  @Override
  public RxMaterialDialogBuilder contentColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.contentColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder contentColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.contentColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder contentGravity(@NonNull GravityEnum gravity) {
    return (RxMaterialDialogBuilder) super.contentGravity(gravity);
  }

  @Override
  public RxMaterialDialogBuilder contentLineSpacing(float mult) {
    return (RxMaterialDialogBuilder) super.contentLineSpacing(mult);
  }

  @Override
  public RxMaterialDialogBuilder customView(@LayoutRes int layoutRes, boolean wrapInScrollView) {
    return (RxMaterialDialogBuilder) super.customView(layoutRes, wrapInScrollView);
  }

  @Override
  public RxMaterialDialogBuilder customView(@NonNull View view, boolean wrapInScrollView) {
    return (RxMaterialDialogBuilder) super.customView(view, wrapInScrollView);
  }

  @Override
  public RxMaterialDialogBuilder dismissListener(@NonNull DialogInterface.OnDismissListener listener) {
    return (RxMaterialDialogBuilder) super.dismissListener(listener);
  }

  @Override
  public RxMaterialDialogBuilder dividerColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.dividerColor(color);
  }

  @Override
  public RxMaterialDialogBuilder dividerColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.dividerColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder dividerColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.dividerColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder icon(@NonNull Drawable icon) {
    return (RxMaterialDialogBuilder) super.icon(icon);
  }

  @Override
  public RxMaterialDialogBuilder iconAttr(@AttrRes int iconRes) {
    return (RxMaterialDialogBuilder) super.iconAttr(iconRes);
  }

  @Override
  public RxMaterialDialogBuilder iconRes(@DrawableRes int iconRes) {
    return (RxMaterialDialogBuilder) super.iconRes(iconRes);
  }

  @Override
  public RxMaterialDialogBuilder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, @NonNull MaterialDialog.InputCallback callback) {
    return (RxMaterialDialogBuilder) super.input(hint, prefill, callback);
  }

  @Override
  public RxMaterialDialogBuilder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, boolean allowEmptyInput, @NonNull MaterialDialog.InputCallback callback) {
    return (RxMaterialDialogBuilder) super.input(hint, prefill, allowEmptyInput, callback);
  }

  @Override
  public RxMaterialDialogBuilder input(@StringRes int hint, @StringRes int prefill, @NonNull MaterialDialog.InputCallback callback) {
    return (RxMaterialDialogBuilder) super.input(hint, prefill, callback);
  }

  @Override
  public RxMaterialDialogBuilder input(@StringRes int hint, @StringRes int prefill, boolean allowEmptyInput, @NonNull MaterialDialog.InputCallback callback) {
    return (RxMaterialDialogBuilder) super.input(hint, prefill, allowEmptyInput, callback);
  }

  /**
   * The annotations allow minLength from 0 and maxLength from -1 up to Integer.MAX_VALUE. These
   * ranges are enforced only by lint, and the values go to the superclass unchecked here.
   */
  @Override
  public RxMaterialDialogBuilder inputRange(@IntRange(from = 0, to = Integer.MAX_VALUE) int minLength, @IntRange(from = -1, to = Integer.MAX_VALUE) int maxLength) {
    return (RxMaterialDialogBuilder) super.inputRange(minLength, maxLength);
  }

  @Override
  public RxMaterialDialogBuilder inputRange(@IntRange(from = 0, to = Integer.MAX_VALUE) int minLength, @IntRange(from = -1, to = Integer.MAX_VALUE) int maxLength, @ColorInt int errorColor) {
    return (RxMaterialDialogBuilder) super.inputRange(minLength, maxLength, errorColor);
  }

  @Override
  public RxMaterialDialogBuilder inputRangeRes(@IntRange(from = 0, to = Integer.MAX_VALUE) int minLength, @IntRange(from = -1, to = Integer.MAX_VALUE) int maxLength, @ColorRes int errorColor) {
    return (RxMaterialDialogBuilder) super.inputRangeRes(minLength, maxLength, errorColor);
  }

  @Override
  public RxMaterialDialogBuilder inputType(int type) {
    return (RxMaterialDialogBuilder) super.inputType(type);
  }

  @Override
  public RxMaterialDialogBuilder items(@NonNull CharSequence... items) {
    return (RxMaterialDialogBuilder) super.items(items);
  }

  @Override
  public RxMaterialDialogBuilder items(@ArrayRes int itemsRes) {
    return (RxMaterialDialogBuilder) super.items(itemsRes);
  }

  /**
   * The raw Collection parameter matches the superclass signature, so any element type is accepted
   * at compile time.
   */
  @Override
  public RxMaterialDialogBuilder items(@NonNull Collection collection) {
    return (RxMaterialDialogBuilder) super.items(collection);
  }

  @Override
  public RxMaterialDialogBuilder itemsCallback(@NonNull MaterialDialog.ListCallback callback) {
    return (RxMaterialDialogBuilder) super.itemsCallback(callback);
  }

  @Override
  public RxMaterialDialogBuilder itemsCallbackMultiChoice(@Nullable Integer[] selectedIndices, @NonNull MaterialDialog.ListCallbackMultiChoice callback) {
    return (RxMaterialDialogBuilder) super.itemsCallbackMultiChoice(selectedIndices, callback);
  }

  @Override
  public RxMaterialDialogBuilder itemsCallbackSingleChoice(int selectedIndex, @NonNull MaterialDialog.ListCallbackSingleChoice callback) {
    return (RxMaterialDialogBuilder) super.itemsCallbackSingleChoice(selectedIndex, callback);
  }

  @Override
  public RxMaterialDialogBuilder itemsColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.itemsColor(color);
  }

  @Override
  public RxMaterialDialogBuilder itemsColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.itemsColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder itemsColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.itemsColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder itemsDisabledIndices(@Nullable Integer... disabledIndices) {
    return (RxMaterialDialogBuilder) super.itemsDisabledIndices(disabledIndices);
  }

  @Override
  public RxMaterialDialogBuilder itemsGravity(@NonNull GravityEnum gravity) {
    return (RxMaterialDialogBuilder) super.itemsGravity(gravity);
  }

  @Override
  public RxMaterialDialogBuilder itemsIds(@ArrayRes int idsArrayRes) {
    return (RxMaterialDialogBuilder) super.itemsIds(idsArrayRes);
  }

  @Override
  public RxMaterialDialogBuilder itemsIds(@NonNull int[] ids) {
    return (RxMaterialDialogBuilder) super.itemsIds(ids);
  }

  @Override
  public RxMaterialDialogBuilder itemsLongCallback(@NonNull MaterialDialog.ListLongCallback callback) {
    return (RxMaterialDialogBuilder) super.itemsLongCallback(callback);
  }

  @Override
  public RxMaterialDialogBuilder keyListener(@NonNull DialogInterface.OnKeyListener listener) {
    return (RxMaterialDialogBuilder) super.keyListener(listener);
  }

  @Override
  public RxMaterialDialogBuilder limitIconToDefaultSize() {
    return (RxMaterialDialogBuilder) super.limitIconToDefaultSize();
  }

  @Override
  public RxMaterialDialogBuilder linkColor(@NonNull ColorStateList colorStateList) {
    return (RxMaterialDialogBuilder) super.linkColor(colorStateList);
  }

  @Override
  public RxMaterialDialogBuilder linkColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.linkColor(color);
  }

  @Override
  public RxMaterialDialogBuilder linkColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.linkColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder linkColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.linkColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder listSelector(@DrawableRes int selectorRes) {
    return (RxMaterialDialogBuilder) super.listSelector(selectorRes);
  }

  @Override
  public RxMaterialDialogBuilder maxIconSize(int sizePx) {
    return (RxMaterialDialogBuilder) super.maxIconSize(sizePx);
  }

  @Override
  public RxMaterialDialogBuilder maxIconSizeRes(@DimenRes int sizeRes) {
    return (RxMaterialDialogBuilder) super.maxIconSizeRes(sizeRes);
  }

  @Override
  public RxMaterialDialogBuilder negativeColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.negativeColor(color);
  }

  @Override
  public RxMaterialDialogBuilder negativeColor(@NonNull ColorStateList colorStateList) {
    return (RxMaterialDialogBuilder) super.negativeColor(colorStateList);
  }

  @Override
  public RxMaterialDialogBuilder negativeColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.negativeColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder negativeColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.negativeColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder negativeFocus(boolean isFocused) {
    return (RxMaterialDialogBuilder) super.negativeFocus(isFocused);
  }

  @Override
  public RxMaterialDialogBuilder negativeText(@StringRes int text) {
    return (RxMaterialDialogBuilder) super.negativeText(text);
  }

  @Override
  public RxMaterialDialogBuilder negativeText(@NonNull CharSequence text) {
    return (RxMaterialDialogBuilder) super.negativeText(text);
  }

  @Override
  public RxMaterialDialogBuilder neutralColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.neutralColor(color);
  }

  @Override
  public RxMaterialDialogBuilder neutralColor(@NonNull ColorStateList colorStateList) {
    return (RxMaterialDialogBuilder) super.neutralColor(colorStateList);
  }

  @Override
  public RxMaterialDialogBuilder neutralColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.neutralColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder neutralColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.neutralColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder neutralFocus(boolean isFocused) {
    return (RxMaterialDialogBuilder) super.neutralFocus(isFocused);
  }

  @Override
  public RxMaterialDialogBuilder neutralText(@StringRes int text) {
    return (RxMaterialDialogBuilder) super.neutralText(text);
  }

  @Override
  public RxMaterialDialogBuilder neutralText(@NonNull CharSequence text) {
    return (RxMaterialDialogBuilder) super.neutralText(text);
  }

  @Override
  public RxMaterialDialogBuilder onAny(@Nullable MaterialDialog.SingleButtonCallback callback) {
    return (RxMaterialDialogBuilder) super.onAny(callback);
  }

  @Override
  public RxMaterialDialogBuilder onNegative(@NonNull MaterialDialog.SingleButtonCallback callback) {
    return (RxMaterialDialogBuilder) super.onNegative(callback);
  }

  @Override
  public RxMaterialDialogBuilder onNeutral(@NonNull MaterialDialog.SingleButtonCallback callback) {
    return (RxMaterialDialogBuilder) super.onNeutral(callback);
  }

  @Override
  public RxMaterialDialogBuilder onPositive(@NonNull MaterialDialog.SingleButtonCallback callback) {
    return (RxMaterialDialogBuilder) super.onPositive(callback);
  }

  @Override
  public RxMaterialDialogBuilder positiveColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.positiveColor(color);
  }

  @Override
  public RxMaterialDialogBuilder positiveColor(@NonNull ColorStateList colorStateList) {
    return (RxMaterialDialogBuilder) super.positiveColor(colorStateList);
  }

  @Override
  public RxMaterialDialogBuilder positiveColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.positiveColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder positiveColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.positiveColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder positiveFocus(boolean isFocused) {
    return (RxMaterialDialogBuilder) super.positiveFocus(isFocused);
  }

  @Override
  public RxMaterialDialogBuilder positiveText(@StringRes int text) {
    return (RxMaterialDialogBuilder) super.positiveText(text);
  }

  @Override
  public RxMaterialDialogBuilder positiveText(@NonNull CharSequence text) {
    return (RxMaterialDialogBuilder) super.positiveText(text);
  }

  /**
   * The three-argument overload adds showMinMax. Both overloads forward indeterminate and max
   * unchanged.
   */
  @Override
  public RxMaterialDialogBuilder progress(boolean indeterminate, int max) {
    return (RxMaterialDialogBuilder) super.progress(indeterminate, max);
  }

  @Override
  public RxMaterialDialogBuilder progress(boolean indeterminate, int max, boolean showMinMax) {
    return (RxMaterialDialogBuilder) super.progress(indeterminate, max, showMinMax);
  }

  @Override
  public RxMaterialDialogBuilder progressIndeterminateStyle(boolean horizontal) {
    return (RxMaterialDialogBuilder) super.progressIndeterminateStyle(horizontal);
  }

  @Override
  public RxMaterialDialogBuilder progressNumberFormat(@NonNull String format) {
    return (RxMaterialDialogBuilder) super.progressNumberFormat(format);
  }

  @Override
  public RxMaterialDialogBuilder progressPercentFormat(@NonNull NumberFormat format) {
    return (RxMaterialDialogBuilder) super.progressPercentFormat(format);
  }

  @Override
  public RxMaterialDialogBuilder showListener(@NonNull DialogInterface.OnShowListener listener) {
    return (RxMaterialDialogBuilder) super.showListener(listener);
  }

  @Override
  public RxMaterialDialogBuilder stackingBehavior(@NonNull StackingBehavior behavior) {
    return (RxMaterialDialogBuilder) super.stackingBehavior(behavior);
  }

  @Override
  public RxMaterialDialogBuilder tag(@Nullable Object tag) {
    return (RxMaterialDialogBuilder) super.tag(tag);
  }

  @Override
  public RxMaterialDialogBuilder theme(@NonNull Theme dialogTheme) {
    return (RxMaterialDialogBuilder) super.theme(dialogTheme);
  }

  @Override
  public RxMaterialDialogBuilder title(@StringRes int title) {
    return (RxMaterialDialogBuilder) super.title(title);
  }

  @Override
  public RxMaterialDialogBuilder title(@NonNull CharSequence title) {
    return (RxMaterialDialogBuilder) super.title(title);
  }

  @Override
  public RxMaterialDialogBuilder titleColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.titleColor(color);
  }

  @Override
  public RxMaterialDialogBuilder titleColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.titleColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder titleColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.titleColorRes(colorRes);
  }

  @Override
  public RxMaterialDialogBuilder titleGravity(@NonNull GravityEnum gravity) {
    return (RxMaterialDialogBuilder) super.titleGravity(gravity);
  }

  /**
   * The String and Typeface overloads both accept null for either weight. They forward the
   * arguments unchanged, and any font lookup happens in the superclass.
   */
  @Override
  public RxMaterialDialogBuilder typeface(@Nullable String mediumFont, @Nullable String regularFont) {
    return (RxMaterialDialogBuilder) super.typeface(mediumFont, regularFont);
  }

  @Override
  public RxMaterialDialogBuilder typeface(@Nullable Typeface medium, @Nullable Typeface regular) {
    return (RxMaterialDialogBuilder) super.typeface(medium, regular);
  }

  @Override
  public RxMaterialDialogBuilder widgetColor(@ColorInt int color) {
    return (RxMaterialDialogBuilder) super.widgetColor(color);
  }

  @Override
  public RxMaterialDialogBuilder widgetColorAttr(@AttrRes int colorAttr) {
    return (RxMaterialDialogBuilder) super.widgetColorAttr(colorAttr);
  }

  @Override
  public RxMaterialDialogBuilder widgetColorRes(@ColorRes int colorRes) {
    return (RxMaterialDialogBuilder) super.widgetColorRes(colorRes);
  }
}
