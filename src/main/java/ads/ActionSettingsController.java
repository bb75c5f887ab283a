/*
 * Drives a settings screen with four action slots (up, left, right, long), each showing an action
 * label and an app icon. loadSettings must run first: it attaches the shared click listener, looks
 * up the views and reads each slot's action id and app names from AppSettings preferences. A tap
 * on a slot opens a single-choice action dialog when the user is premium or that slot's flag is
 * on; otherwise it records the slot in pendingAction and opens AppPickerDialog. Choosing an action
 * updates the label, the field and the stored preference together, and setActionsEnabled greys out
 * slots from the same flags.
 */
package ads;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.MainActivity;

import settings.ActionCatalog;
import settings.AppSettings;
import dialogs.AppPickerDialog;
import model.AppSlot;

public class ActionSettingsController {
    /**
     * Static, so it is shared across instances and readable from other classes; -1 until a locked
     * slot is tapped, then 1 for up, 2 for left, 3 for right or 4 for long, set just before
     * AppPickerDialog is shown.
     */
    public static int pendingAction = -1;

    /**
     * Action ids for each slot, used as keys into ActionCatalog.labels(); filled by loadSettings
     * and replaced when the dialog picks a new one.
     */
    private int leftAction, upAction, rightAction, longAction;
    private MainActivity activity;

    private ImageView leftAppIcon, longAppIcon, rightAppIcon, upAppIcon;
    private TextView leftFirstText, upFirstText, rightFirstText, longFirstText, leftSecondText, upSecondText, longSecondText, rightSecondText;
    private LinearLayout leftSelectContainer, upSelectContainer, rightSelectContainer, longSelectContainer;
    /**
     * Starts at 2 and is pre-incremented on each dialog pick, so the first pick yields 3 and the
     * even test in the dialog passes on every second pick.
     */
    private int clickCount = 2;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //check premium
            int id = v.getId();
            // The nested negated checks resolve to four branches, and an id matching no slot
            // container does nothing. Each branch opens the picker only when isPremium is true or
            // that slot's own flag is set (is_one_click for left, is_long_press for long,
            // is_double_click for right, is_swipe_up for up). Both are read on every tap, so a
            // flag changed elsewhere takes effect at once.
            if (id != R.id.action_left_container) {
                if (id != R.id.action_long_container) {
                    if (id != R.id.action_right_container) {
                        if (id == R.id.action_up_container) {
                            if (AppSettings.isPremium(activity) || AppSettings.prefs(activity).getBoolean("is_swipe_up", false)) {
                                showActionPicker(v, upAction);
                            } else {
                                pendingAction = 1;
                                new AppPickerDialog(activity).show();
                            }
                        }
                    } else if (AppSettings.isPremium(activity) || AppSettings.prefs(activity).getBoolean("is_double_click", false)) {
                        showActionPicker(v, rightAction);
                    } else {
                        pendingAction = 3;
                        new AppPickerDialog(activity).show();
                    }
                } else if (AppSettings.isPremium(activity) || AppSettings.prefs(activity).getBoolean("is_long_press", false)) {
                    showActionPicker(v, longAction);
                } else {
                    pendingAction = 4;
                    new AppPickerDialog(activity).show();
                }
            } else if (AppSettings.isPremium(activity) || AppSettings.prefs(activity).getBoolean("is_one_click", false)) {
                showActionPicker(v, leftAction);
            } else {
                pendingAction = 2;
                new AppPickerDialog(activity).show();
            }
        }
    };
    /**
     * One per slot, created in the constructor so they exist before loadSettings fills their
     * package and activity names.
     */
    private AppSlot leftSlot, upSlot, rightSlot, longSlot;


    public ActionSettingsController(MainActivity activity) {
        this.activity = activity;
        leftSlot = new AppSlot();
        upSlot = new AppSlot();
        rightSlot = new AppSlot();
        longSlot = new AppSlot();
    }

    /**
     * Static and package-visible; pre-increments the given controller's counter and returns the
     * new value.
     */
    static int incrementClickCount(ActionSettingsController c) {
        return ++c.clickCount;
    }

    /**
     * Applies a MULTIPLY colour filter to each slot's icon: its own colour when active,
     * text_disable when not. With forceAllEnabled the four flags are ignored and every icon gets
     * its own colour. Views are looked up on each call, so the layout must already be set on the
     * activity.
     */
    private void tintIcons(boolean forceAllEnabled, boolean upActive, boolean leftActive, boolean rightActive, boolean longActive) {
        if (forceAllEnabled) {
            ((ImageView) activity.findViewById(R.id.action_up_icon)).setColorFilter(activity.getResources().getColor(R.color.color_setting_icon_5), PorterDuff.Mode.MULTIPLY);
            ((ImageView) activity.findViewById(R.id.action_left_icon)).setColorFilter(activity.getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
            ((ImageView) activity.findViewById(R.id.action_right_icon)).setColorFilter(activity.getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
            ((ImageView) activity.findViewById(R.id.action_long_icon)).setColorFilter(activity.getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
            return;
        }
        if (upActive) {
            ((ImageView) activity.findViewById(R.id.action_up_icon)).setColorFilter(activity.getResources().getColor(R.color.color_setting_icon_5), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) activity.findViewById(R.id.action_up_icon)).setColorFilter(activity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        }
        if (leftActive) {
            ((ImageView) activity.findViewById(R.id.action_left_icon)).setColorFilter(activity.getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) activity.findViewById(R.id.action_left_icon)).setColorFilter(activity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        }
        if (rightActive) {
            ((ImageView) activity.findViewById(R.id.action_right_icon)).setColorFilter(activity.getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) activity.findViewById(R.id.action_right_icon)).setColorFilter(activity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        }
        if (longActive) {
            ((ImageView) activity.findViewById(R.id.action_long_icon)).setColorFilter(activity.getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) activity.findViewById(R.id.action_long_icon)).setColorFilter(activity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * All four containers share one listener, which tells them apart by view id.
     */
    private void bindClickListeners() {
        activity.findViewById(R.id.action_up_container).setOnClickListener(clickListener);
        activity.findViewById(R.id.action_left_container).setOnClickListener(clickListener);
        activity.findViewById(R.id.action_right_container).setOnClickListener(clickListener);
        activity.findViewById(R.id.action_long_container).setOnClickListener(clickListener);
    }

    /**
     * Labels come from ActionCatalog.labels() keyed by action id; this needs the second-text
     * fields that loadSettings assigns just before.
     */
    private void showActionLabels() {
        upSecondText.setText(ActionCatalog.labels().get(upAction));
        leftSecondText.setText(ActionCatalog.labels().get(leftAction));
        rightSecondText.setText(ActionCatalog.labels().get(rightAction));
        longSecondText.setText(ActionCatalog.labels().get(longAction));
    }

    /**
     * Listeners are bound before the view fields are read; this works because the listener only
     * reads those fields when a tap arrives, after this method has returned.
     */
    public void loadSettings() {
        bindClickListeners();

        upSecondText = activity.findViewById(R.id.action_up_tv_second);
        leftSecondText = activity.findViewById(R.id.action_left_tv_second);
        rightSecondText = activity.findViewById(R.id.action_right_tv_second);
        longSecondText = activity.findViewById(R.id.action_long_tv_second);

        upAppIcon = activity.findViewById(R.id.action_up_app_icon);
        leftAppIcon = activity.findViewById(R.id.action_left_app_icon);
        rightAppIcon = activity.findViewById(R.id.action_right_app_icon);
        longAppIcon = activity.findViewById(R.id.action_long_app_icon);

        upFirstText = activity.findViewById(R.id.action_up_tv_first);
        leftFirstText = activity.findViewById(R.id.action_left_tv_first);
        rightFirstText = activity.findViewById(R.id.action_right_tv_first);
        longFirstText = activity.findViewById(R.id.action_long_tv_first);

        upSelectContainer = activity.findViewById(R.id.action_up_select_app_container);
        leftSelectContainer = activity.findViewById(R.id.action_left_select_app_container);
        rightSelectContainer = activity.findViewById(R.id.action_right_select_app_container);
        longSelectContainer = activity.findViewById(R.id.action_long_select_app_container);
        // Preference keys do not follow the field names: left reads action_down and right reads
        // action_left, and showActionPicker writes the same keys back, so each pair must stay in
        // step. Defaults are 1026 for up and 1029 for the other three.
        upAction = AppSettings.prefs(activity).getInt("action_up", 1026);
        leftAction = AppSettings.prefs(activity).getInt("action_down", 1029);
        rightAction = AppSettings.prefs(activity).getInt("action_left", 1029);
        longAction = AppSettings.prefs(activity).getInt("action_long_click", 1029);

        // Missing entries become empty strings rather than null.
        upSlot.setActivityName(AppSettings.prefs(activity).getString("app_activity_up", ""));
        leftSlot.setActivityName(AppSettings.prefs(activity).getString("app_activity_down", ""));
        rightSlot.setActivityName(AppSettings.prefs(activity).getString("app_activity_left", ""));
        longSlot.setActivityName(AppSettings.prefs(activity).getString("app_activity_long", ""));

        upSlot.setPackageName(AppSettings.prefs(activity).getString("app_up", ""));
        leftSlot.setPackageName(AppSettings.prefs(activity).getString("app_down", ""));
        rightSlot.setPackageName(AppSettings.prefs(activity).getString("app_left", ""));
        longSlot.setPackageName(AppSettings.prefs(activity).getString("app_long", ""));

        showActionLabels();
    }

    /**
     * Must run after loadSettings, since it uses the first-text fields. With forceAllEnabled true
     * every label and icon is enabled; otherwise each slot follows its own preference flag, which
     * defaults to false, so with no stored flags all four show disabled unless forced.
     */
    public void setActionsEnabled(boolean forceAllEnabled) {
        if (forceAllEnabled) {
            upFirstText.setEnabled(forceAllEnabled);
            leftFirstText.setEnabled(forceAllEnabled);
            rightFirstText.setEnabled(forceAllEnabled);
            longFirstText.setEnabled(forceAllEnabled);
            // The four false values are ignored by tintIcons because forceAllEnabled is true here.
            tintIcons(forceAllEnabled, false, false, false, false);
            return;
        }
        boolean isUp = AppSettings.prefs(activity).getBoolean("is_swipe_up", false);
        boolean isOne = AppSettings.prefs(activity).getBoolean("is_one_click", false);
        boolean isDouble = AppSettings.prefs(activity).getBoolean("is_double_click", false);
        boolean isLong = AppSettings.prefs(activity).getBoolean("is_long_press", false);
        upFirstText.setEnabled(isUp);
        leftFirstText.setEnabled(isOne);
        rightFirstText.setEnabled(isDouble);
        longFirstText.setEnabled(isLong);

        tintIcons(forceAllEnabled, isUp, isOne, isDouble, isLong);
    }

    /**
     * Builds the list from ActionCatalog.actionIds in order, so list position i maps back to
     * actionIds[i]. selectedIndex comes from DeviceUtils.indexOf and marks the current action as
     * checked. The slot to update is found from the tapped view's id, not from selectedActionId.
     */
    public void showActionPicker(final View view, int selectedActionId) {
        String[] array = new String[ActionCatalog.actionIds.length];

        for (int i = 0; i < ActionCatalog.actionIds.length; i++) {
            array[i] = ActionCatalog.labels().get(ActionCatalog.actionIds[i]);
        }

        int selectedIndex = DeviceUtils.indexOf(ActionCatalog.actionIds, selectedActionId);

        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle("Choose action")
                .setSingleChoiceItems(array, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = (AlertDialog) dialog;

                        // Reads the checked position from the dialog's list view and maps it back
                        // through actionIds; for example picking the third row gives actionIds[2].
                        int selectedActionId = ActionCatalog.actionIds[ad.getListView().getCheckedItemPosition()];
                        int id = view.getId();
                        // Each branch updates the label, the in-memory field and the same
                        // preference key that loadSettings reads, keeping the three in step.
                        if (id == R.id.action_left_container) {
                            leftSecondText.setText(ActionCatalog.labels().get(selectedActionId));
                            leftAction = selectedActionId;
                            AppSettings.prefs(activity).putInt("action_down", selectedActionId);
                        } else if (id == R.id.action_long_container) {
                            longSecondText.setText(ActionCatalog.labels().get(selectedActionId));
                            longAction = selectedActionId;
                            AppSettings.prefs(activity).putInt("action_long_click", selectedActionId);
                        } else if (id == R.id.action_right_container) {
                            rightSecondText.setText(ActionCatalog.labels().get(selectedActionId));
                            rightAction = selectedActionId;
                            AppSettings.prefs(activity).putInt("action_left", selectedActionId);
                        } else if (id == R.id.action_up_container) {
                            upSecondText.setText(ActionCatalog.labels().get(selectedActionId));
                            upAction = selectedActionId;
                            AppSettings.prefs(activity).putInt("action_up", selectedActionId);
                        }

                        // Increments before testing, so picks one, two and three give 3, 4 and 5,
                        // and only the second of those is even.
                        if (incrementClickCount(ActionSettingsController.this) % 2 == 0) {
                            int adState = MainActivity.adState;
                        }
                        // Closes the dialog on the first selection, so no confirm button is
                        // needed.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
