/*
 * Shows a dimmed, cancelable dialog in which the user picks one of two screen-lock methods and
 * saves the choice as an int under SCREEN_LOCK_METHOD in private shared preferences. show() first
 * checks the radio button that matches the stored value and only then opens the dialog. Tapping
 * either row checks its button. The group's change listener then writes 0 for the admin button or
 * 1 for anything else, applies the edit and dismisses. Tapping the parent view also dismisses
 * without saving.
 */
package comm.exadoubletap.exascreenonoff;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import comm.exadoubletap.exascreenonoff.R;

public class ScreenLockDialog {
    Dialog dialog;
    View parent;
    RadioButton admin;
    RadioButton timeout;
    RadioGroup group;
    Context context;
    SharedPreferences sharedPreferences;
    View admin_block;
    View time_out_block;

    public ScreenLockDialog(Context applicationContext) {
        this.context = applicationContext;
        this.sharedPreferences = context.getSharedPreferences("DoubleTapScreenOnOffSharePreference", Context.MODE_PRIVATE);

        dialog = new Dialog(applicationContext, R.style.AlertDialogCustom);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.screen_lock_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dim amount only takes effect together with FLAG_DIM_BEHIND, which is added on the
        // next line.
        dialog.getWindow().getAttributes().dimAmount = 0.8f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        parent = dialog.findViewById(R.id.parent);
        admin = dialog.findViewById(R.id.admin);
        timeout = dialog.findViewById(R.id.timeout);
        group = dialog.findViewById(R.id.group);
        admin_block = dialog.findViewById(R.id.admin_block);
        time_out_block = dialog.findViewById(R.id.time_out_block);

        // Each row acts as a larger tap target for its radio button. Checking the button fires the
        // group listener, which saves the choice and closes the dialog.
        admin_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admin.setChecked(true);
            }
        });
        time_out_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeout.setChecked(true);
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // show() checks a button before dialog.show(), so the listener fires while the
                // dialog is still hidden. This guard keeps that pre-selection from being saved or
                // dismissing the dialog.
                if (isShowing()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Only the admin button maps to 0; every other id falls to 1. For example,
                    // checkedId R.id.timeout goes to default and stores 1.
                    switch (checkedId) {
                        case R.id.admin:
                            editor.putInt("SCREEN_LOCK_METHOD", 0);
                            break;
                        default:
                            editor.putInt("SCREEN_LOCK_METHOD", 1);
                            break;
                    }
                    // apply() writes the preference in the background, so the dialog can close
                    // without waiting for disk.
                    editor.apply();
                    dismiss();
                }
            }
        });
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        // The value defaults to 1 (timeout) when nothing is stored. A stored value other than 0 or
        // 1 checks neither button.
        int screen_lock_method = sharedPreferences.getInt("SCREEN_LOCK_METHOD", 1);
        switch (screen_lock_method) {
            case 0:
                admin.setChecked(true);
                break;
            case 1:
                timeout.setChecked(true);
                break;
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


    public boolean isShowing() {
        return dialog.isShowing();
    }
}
