/*
 * Loads the bundled privacy policy HTML from the app's assets into a WebView under a toolbar. The
 * toolbar is installed as the support action bar with a white back arrow. Its navigation click
 * runs the normal back handling, which closes the activity.
 */
package comm.exadoubletap.exascreenonoff.activitiesonoff;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import comm.exadoubletap.exascreenonoff.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private static final String Tag =PrivacyPolicyActivity.class.getName();
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        WebView policyweb = findViewById(R.id.privacypolicyweb);
        // JavaScript is turned on for the local asset page.
        policyweb.getSettings().setJavaScriptEnabled(true);
        policyweb.loadUrl("file:///android_asset/privacypolicy.html");

        toolbar = findViewById(R.id.privacy_toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_activity_privacy_policy));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The drawable is wrapped first so that DrawableCompat can apply the tint on older API
        // levels too.
        Drawable upArrow =  DrawableCompat.wrap( ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_arrow_back_black_24dp,null));
        DrawableCompat.setTint(upArrow, getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(upArrow);

        // The toolbar's arrow goes through onBackPressed, so it behaves exactly like the system
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
