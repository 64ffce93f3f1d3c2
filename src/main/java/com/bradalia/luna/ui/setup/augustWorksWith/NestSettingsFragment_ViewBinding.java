/*
 * Binds the Nest settings house picker and the lock list to a NestSettingsFragment, on top of the
 * shared lock-pair bindings. The constructor lets the superclass bind the shared views first. It
 * then binds the house name and picker fields and wires four click routes: the two house buttons,
 * the August house row and taps on rows of the lock list. Each view that gets a listener is also
 * held here, so unbind can detach it after the fragment's fields are cleared. unbind then hands
 * over to the superclass to clear the shared fields.
 */
package com.bradalia.luna.ui.setup.augustWorksWith;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class NestSettingsFragment_ViewBinding extends AbstractLockPairFragment_ViewBinding {

    /**
     * Holds the target with its full type, since the superclass keeps it only as
     * AbstractLockPairFragment. It is null after unbind.
     */
    public NestSettingsFragment fragment;
    public View firstHouseView;
    public View secondHouseView;
    public View augustHouseContainer;
    public View lockPairListView;

    @UiThread
    public NestSettingsFragment_ViewBinding(NestSettingsFragment target, View source) {
        // Must run first: it binds listview, messageField and the other shared views before this
        // class adds its own.
        super(target, source);

        this.fragment = target;

        target.augustHouseName = Utils.findRequiredViewAsType(source, R.id.nest_settings_august_house_field, "field 'augustHouseName'", (TextView.class));
        target.augustHouseTitle = Utils.findRequiredViewAsType(source, R.id.nest_settings_august_house_title, "field 'augustHouseTitle'", (TextView.class));
        target.houseTab = Utils.findRequiredViewAsType(source, R.id.nest_settings_house_picker_button_container, "field 'houseTab'", (RelativeLayout.class));
        target.singleHouseContainer = Utils.findRequiredViewAsType(source, R.id.nest_settings_house_picker_single_house_container, "field 'singleHouseContainer'", (RelativeLayout.class));
        target.doubleHouseContainer = Utils.findRequiredViewAsType(source, R.id.nest_settings_house_picker_double_house_container, "field 'doubleHouseContainer'", (RelativeLayout.class));
        target.singleHouseNameField = Utils.findRequiredViewAsType(source, R.id.nest_settings_single_house_name, "field 'singleHouseNameField'", (TextView.class));
        target.firstHouseField = Utils.findRequiredViewAsType(source, R.id.nest_settings_first_house_field, "field 'firstHouseField'", (TextView.class));
        target.secondHouseField = Utils.findRequiredViewAsType(source, R.id.nest_settings_second_house_field, "field 'secondHouseField'", (TextView.class));

        // The description names both the field and the click method, so a missing view reports
        // both uses.
        View firstButton = Utils.findRequiredView(source, R.id.nest_settings_first_house_button, "field 'firstHouseButton' and method 'firstHouseChosen'");
        target.firstHouseButton = Utils.castView(firstButton, R.id.nest_settings_first_house_button, "field 'firstHouseButton'", (FrameLayout.class));
        firstHouseView = firstButton;
        // A click that arrives while an earlier debounced click is still pending is dropped, so a
        // fast double tap calls firstHouseChosen once.
        firstButton.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                 target.firstHouseChosen();
             }
         });

        View secondButton = Utils.findRequiredView(source, R.id.nest_settings_second_house_button, "field 'secondHouseButton' and method 'secondHouseChosen'");
        target.secondHouseButton = Utils.castView(secondButton, R.id.nest_settings_second_house_button, "field 'secondHouseButton'", (FrameLayout.class));
        secondHouseView = secondButton;
        secondButton.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                 target.secondHouseChosen();
             }
         });

        // This view is bound only for its click; the fragment gets no field for it.
        augustHouseContainer = Utils.findRequiredView(source, R.id.nest_settings_august_house_container, "method 'augustHouseClicked'");
        augustHouseContainer.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                 target.augustHouseClicked();
             }
         });

        // This is the same id the superclass bound as listview. It is looked up again as a plain
        // View so the item listener can be set and later removed here.
        lockPairListView = Utils.findRequiredView(source, R.id.pairlock_listview, "method 'lockPairListItemClick'");
        ((AdapterView) lockPairListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row view and its position reach the fragment; the parent and row id are
                // dropped. For example, a tap on the third row passes position 2.
                target.lockPairListItemClick(view, position);
            }
        });
    }

    @Override
    public void unbind() {
        // Checks this class's own reference, so a second unbind throws before any field is
        // touched.
        NestSettingsFragment target = this.fragment;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;

        target.augustHouseName = null;
        target.augustHouseTitle = null;
        target.houseTab = null;
        target.singleHouseContainer = null;
        target.doubleHouseContainer = null;
        target.singleHouseNameField = null;
        target.firstHouseField = null;
        target.secondHouseField = null;
        target.firstHouseButton = null;
        target.secondHouseButton = null;

        // Listeners are removed through the views held in this binding, because the fragment's
        // button fields are already null.
        firstHouseView.setOnClickListener(null);
        firstHouseView = null;

        secondHouseView.setOnClickListener(null);
        secondHouseView = null;

        augustHouseContainer.setOnClickListener(null);
        augustHouseContainer = null;

        ((AdapterView) lockPairListView).setOnItemClickListener(null);
        lockPairListView = null;

        // Runs last, clearing the shared fields and the superclass's target reference.
        super.unbind();
    }
}
