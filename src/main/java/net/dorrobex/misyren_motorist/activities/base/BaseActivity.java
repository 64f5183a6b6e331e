package net.dorrobex.misyren_motorist.activities.base;

import net.dorrobex.appslib.LibBaseActivity;

/**
 * Common base of the app's activities.
 */
public abstract class BaseActivity extends LibBaseActivity {
}
