/*
 * Preference-based About screen. Clicking the website entry opens the site in whatever app handles
 * web links, and clicking attributions shows a bundled HTML page in a WebView inside a dialog. A
 * static helper returns a device identifier.
 */
package net.dorrobex.misyren_motorist.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.HttpUrl;

import java.util.List;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.AppCompatPreferenceActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.PreferenceClick;
import org.androidannotations.annotations.PreferenceScreen;

@EActivity
@PreferenceScreen(R.xml.about)
public class AboutActivity extends AppCompatPreferenceActivity {

    public static final int DIGITS = 6;
    public static final HttpUrl WEB_SITE;

    static {
        WEB_SITE = HttpUrl.parse("https://www.vendor.example/");
    }

    public static final Uri ATTRIBUTIONS = Uri.parse("file:///android_asset/attrib/index.html");

    @PreferenceClick(R.string.pref_key_website)
    protected void websiteClick() {
        Intent webApp = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(WEB_SITE.toString()));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolved = pm.queryIntentActivities(webApp, 0);
        // The intent is started only when some activity can handle it, because startActivity would
        // otherwise throw ActivityNotFoundException.
        if (resolved != null && resolved.size() > 0) {
            startActivity(webApp);
        }
    }

    @PreferenceClick(R.string.pref_key_attributions)
    protected void attributeClick() {
        WebView wv = new WebView(this);
        wv.loadUrl(ATTRIBUTIONS.toString());
        // Returning true after loading the URL in the same view keeps followed links inside the
        // dialog instead of handing them to another app.
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(wv)
                .create();
        dialog.show();
    }

    /**
     * Returns the Bluetooth adapter's hardware address when an adapter exists and reports a
     * non-empty one; otherwise it falls back to Build.SERIAL.
     */
    public static String getUniqueId() {
        String serial = "";
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba != null) {
            serial = ba.getAddress();
        }
        // TextUtils.isEmpty covers both a null address and the initial empty string.
        if (TextUtils.isEmpty(serial)) {
            serial = android.os.Build.SERIAL; // If available, use the system-provided serial no.
        }
        return serial;
    }
}
