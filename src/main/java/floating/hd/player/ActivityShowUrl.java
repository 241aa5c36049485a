/*
 * Opens a page whose address and title come in as intent extras, after making the layout's toolbar
 * the action bar.
 */
package floating.hd.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import floating.hd.player.constants.Constants;

/**
 * Shows the page at the KEY_URL extra in a WebView, titled with the KEY_HEADER extra.
 */
public class ActivityShowUrl extends AppCompatActivity implements Constants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_url);
        // The toolbar must be set as the support action bar first, or getSupportActionBar has
        // nothing to take the title below.
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra(KEY_HEADER));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open in this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
