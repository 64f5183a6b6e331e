/*
 * Setup step that asks whether activity recognition should be used. With hasDevices true it shows
 * a yes/no bar; otherwise it shows only a continue button, which counts as yes. Every choice is
 * written to UserSettings and then leads to SetupComplete.
 */
package net.dorrobex.misyren_motorist.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.BaseActivity;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("ResourceType")
@EActivity(R.layout.activity_about_recognition)
public class AboutRecognition extends BaseActivity {

    @Extra
    protected boolean hasDevices = false;
    @ViewById(R.id.about_recognition)
    protected TextView about;
    @ViewById(R.id.activity_recognition_choice_bar)
    protected View choiceBar;
    @ViewById(R.id.about_recognition_continue)
    protected Button continueButton;

    private UserSettings settings;


    @AfterViews
    protected void viewInit() {
        // Settings are created here, after the views are bound, so every click handler can rely on
        // them.
        settings = new UserSettingsFactory(AboutRecognition.this).create();
        if (hasDevices) {
            about.setText(R.string.about_recognition_about_with_devices);
            choiceBar.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
        } else {
            about.setText(R.string.about_recognition_about_no_devices);
            choiceBar.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only when there are no devices, and it enables recognition just as yes does.
     */
    @Click(R.id.about_recognition_continue)
    protected void ok() {
        done(true);
    }

    @Click(R.id.activity_recognition_yes)
    protected void yes() {
        done(true);
    }

    @Click(R.id.activity_recognition_no)
    protected void no() {
        done(false);
    }

    /**
     * Stores the choice before starting the next screen; this activity is not finished, so
     * pressing back returns here.
     */
    private void done(boolean useIt) {
        settings.setUseActivityRecognition(useIt);
        SetupComplete_.intent(AboutRecognition.this).start();
    }
}
