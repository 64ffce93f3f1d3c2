/*
 * Binds the operating-mode fragment's views and reads the explanation texts it shows for each
 * mode. The three mode radio buttons all report to one handler, onOpModeChecked, which receives
 * the changed button and its new state. After the views, the constructor loads five string arrays
 * from resources into the fragment. unbind clears the view fields and detaches the three
 * listeners.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextSwitcher;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class UnityOperatingModeSettingsFragment_ViewBinding implements Unbinder {
    public UnityOperatingModeSettingsFragment target;
    /**
     * Kept only so unbind can remove the checked-change listeners; the fragment's own button
     * fields are cleared separately.
     */
    public View normalView;
    public View vacationView;
    public View privacyView;

    @UiThread
    public UnityOperatingModeSettingsFragment_ViewBinding(final UnityOperatingModeSettingsFragment target, View source) {
        this.target = target;
        target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinator'", CoordinatorLayout.class);
        target.unityOpModeExplanation = Utils.findRequiredViewAsType(source, R.id.unity_op_mode_explanation, "field 'unityOpModeExplanation'", TextSwitcher.class);
        View view = Utils.findRequiredView(source, R.id.unity_op_mode_normal, "field 'normalButton' and method 'onOpModeChecked'");
        target.normalButton = Utils.castView(view, R.id.unity_op_mode_normal, "field 'normalButton'", RadioButton.class);
        normalView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // castParam turns the listener's CompoundButton argument into the RadioButton the
                // handler takes. Every state change arrives here, so a button being unchecked also
                // calls in with b false.
                target.onOpModeChecked(Utils.castParam(buttonView, "onCheckedChanged", 0, "onOpModeChecked", 0, RadioButton.class), b);
            }
        });
        view = Utils.findRequiredView(source, R.id.unity_op_mode_vacation, "field 'vacationButton' and method 'onOpModeChecked'");
        target.vacationButton = Utils.castView(view, R.id.unity_op_mode_vacation, "field 'vacationButton'", RadioButton.class);
        vacationView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                target.onOpModeChecked(Utils.castParam(buttonView, "onCheckedChanged", 0, "onOpModeChecked", 0, RadioButton.class), b);
            }
        });
        view = Utils.findRequiredView(source, R.id.unity_op_mode_privacy, "field 'privacyButton' and method 'onOpModeChecked'");
        target.privacyButton = Utils.castView(view, R.id.unity_op_mode_privacy, "field 'privacyButton'", RadioButton.class);
        privacyView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                target.onOpModeChecked(Utils.castParam(buttonView, "onCheckedChanged", 0, "onOpModeChecked", 0, RadioButton.class), b);
            }
        });
        // The arrays are read once here from the source view's context; they are resource values
        // rather than views, and unbind leaves them assigned.
        Resources res = source.getContext().getResources();
        target.normalArray = res.getStringArray(R.array.unity_operating_mode_explanation_normal);
        // Vacation mode has three explanation arrays, against one each for normal and privacy;
        // which one is shown is chosen in the fragment, not here.
        target.vacationArray200Lock = res.getStringArray(R.array.unity_operating_mode_explanation_vacation_200_lock);
        target.vacationArrayNoMasterCodeLock = res.getStringArray(R.array.unity_operating_mode_explanation_vacation_no_master_code_lock);
        target.vacationArray400Lock = res.getStringArray(R.array.unity_operating_mode_explanation_vacation_400_lock);
        target.privacyArray = res.getStringArray(R.array.unity_operating_mode_explanation_privacy);
    }

    @Override
    public void unbind() {
        UnityOperatingModeSettingsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.coordinator = null;
        target.unityOpModeExplanation = null;
        target.normalButton = null;
        target.vacationButton = null;
        target.privacyButton = null;
        ((CompoundButton) this.normalView).setOnCheckedChangeListener(null);
        this.normalView = null;
        ((CompoundButton) this.vacationView).setOnCheckedChangeListener(null);
        this.vacationView = null;
        ((CompoundButton) this.privacyView).setOnCheckedChangeListener(null);
        this.privacyView = null;
    }
}
