/*
 * An onboarding screen that walks the user through the overlay and write-settings grants, one
 * PermissionFragment page each, on a pager that can't be swiped. It then hands off to
 * MainActivity. A page's button calls onPermissionClicked, which opens the matching system
 * settings screen for a result. onActivityResult then marks the page done and advances the pager,
 * or shows a toast if the grant is still missing. goToMainActivity leaves for MainActivity only
 * once both grants hold on API 23 and up, and always below that. setVisibility swaps the pager for
 * the final page when nothing is left to grant.
 */
package comm.exadoubletap.exascreenonoff.activitiesonoff;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rd.PageIndicatorView;

import comm.exadoubletap.exascreenonoff.R;
import comm.exadoubletap.exascreenonoff.Util;
import comm.exadoubletap.exascreenonoff.adminpermission.PermissionFragment;
import comm.exadoubletap.exascreenonoff.adminpermission.PermissionInterface;
import comm.exadoubletap.exascreenonoff.adminpermission.PolicyManager;
import comm.exadoubletap.exascreenonoff.view.NonSwipeableViewPager;

import java.util.ArrayList;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener, PermissionInterface {

    // Log tag
    private static final String Tag = PrivacyPolicyActivity.class.getName();
    // Permission code constants
    private static final int ACCESSIBILITY_REQUEST_CODE = 105;
    public static final int OVERLAY_PERMISSION_REQUEST_CODE = 103;
    public static final int USAGE_PERMISSION_REQUEST_CODE = 104;
    PageIndicatorView pageIndicatorView;
    // Instance of Policymanager
    private PolicyManager policyManager;
    private Toolbar toolbar;
    NonSwipeableViewPager viewPager;

    View finalPage;

    /**
     * The entry at position i is the page whose index is i, as the loop in onCreate relies on.
     */
    ArrayList<PermissionFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // New instance of Policy Manager
        policyManager = new PolicyManager(this);
        // Call to initialize method
        init();


        // Check in case Build version is Marshmallow or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check for overlay permission
            if (!Util.isOverlayPermissionEnabled(this)) {
                // The third argument is the page index that ties the page back to its permission.
                // The last flag is true only while that permission is still missing.
                fragments.add(PermissionFragment.getInstance("Draw Overlay", "This permission is required to detect double tap on screen. No information is collected with this permission.", 0, true));
            } else {
                fragments.add(PermissionFragment.getInstance("Draw Overlay", "This permission is required to detect double tap on screen. No information is collected with this permission.", 0, false));
            }
            // Check for Write Settings permission
            if (!Util.canWriteSettings(this)) {
                fragments.add(PermissionFragment.getInstance("Write Settings", "This permission is required to change the screen timeout,to unable use of fingerprint while unlocking.", 1, true));
            } else {
                fragments.add(PermissionFragment.getInstance("Write Settings", "This permission is required to change the screen timeout,to unable use of fingerprint while unlocking.", 1, false));
            }
        }

        // A rebuilt activity (rotation, process death) gets back the pages the system restored, and
        // those are the ones the pager shows, so they take the place of the new ones in the list.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragments.set(((PermissionFragment) fragment).index, (PermissionFragment) fragment);
        }
        Log.e("size", fragments.size() + "");
        // Keeping every page in memory means the pages the list holds stay attached, so setEnable
        // reaches them after the pager moves on.
        viewPager.setOffscreenPageLimit(fragments.size());
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);
        // The pager can't be swiped, so with the overlay already granted it opens on the next page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Util.isOverlayPermissionEnabled(this)) {
            setNext();
        }
        // If all permission are granted launch main Activity
        goToMainActivity(false);
    }


    private void init() {
        toolbar = findViewById(R.id.permission_toolbar);
        // Set title to toolbar
        toolbar.setTitle(getResources().getString(R.string.title_activity_permission));
        setSupportActionBar(toolbar);

        // Both calls need the toolbar to be installed as the action bar on the line above;
        // otherwise getSupportActionBar() returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Drawable backButton = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null));
        DrawableCompat.setTint(backButton, getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(backButton);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.this.onBackPressed();
            }
        });
        viewPager = findViewById(R.id.viewPager);
        finalPage = findViewById(R.id.finalPage);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);

    }


    /**
     * Takes a View so it can serve as a click handler. It opens MainActivity only under the same
     * grant check as goToMainActivity.
     */
    public void startApp(View view) {
        goToMainActivity();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A non-OK result is not taken as a refusal: the permission is read again directly. For
        // example, at index 1 with canWriteSettings true, the page is disabled and the pager
        // advances.
        if (resultCode == RESULT_OK) {
            fragments.get(viewPager.getCurrentItem()).setEnable(false);
            setNext();

        } else {
            // The page's own index picks the permission to check, not the pager position.
            int index = fragments.get(viewPager.getCurrentItem()).index;
            if (index == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Util.isOverlayPermissionEnabled(this)) {
                        fragments.get(viewPager.getCurrentItem()).setEnable(false);
                        setNext();
                    } else {
                        Toast.makeText(this, "Permission not granted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (index == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Util.canWriteSettings(this)) {
                        fragments.get(viewPager.getCurrentItem()).setEnable(false);
                        setNext();
                    } else {
                        Toast.makeText(this, "Permission not granted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }

        // The visible views are refreshed after every result, so granting the last permission
        // shows the final page.
        setVisibility();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setNext() {
        // On the last page the pager stays put. With two pages and the current item at 1, nothing
        // changes.
        if (viewPager.getCurrentItem() != fragments.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }


    @Override
    public void onClick(View v) {

    }

    private void goToMainActivity() {
        goToMainActivity(true);
    }

    /**
     * The fin flag is false only for the automatic check in onCreate. In that case the animation
     * is turned off, so skipping the onboarding shows no transition.
     */
    private void goToMainActivity(boolean fin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("permission", Util.isOverlayPermissionEnabled(this) + "," + Util.canWriteSettings(this));
            if (Util.isOverlayPermissionEnabled(this) && Util.canWriteSettings(this)) {

                Intent intent = new Intent(this, MainActivity.class);
                if (!fin) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
                startActivity(intent);
                finish();
            } else {
                Log.e(Tag, "if version M permission granted -> MainActivity");
            }
        } else {
            // Start main activity
            Intent intent = new Intent(this, MainActivity.class);
            if (!fin) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }

            startActivity(intent);
            finish();
        }
    }


    /**
     * Below API 23 there is nothing to grant, so the final page is always shown.
     */
    private void setVisibility() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Util.isOverlayPermissionEnabled(this) && Util.canWriteSettings(this)) {
                viewPager.setVisibility(View.GONE);
                pageIndicatorView.setVisibility(View.GONE);
                finalPage.setVisibility(View.VISIBLE);
            } else {
                viewPager.setVisibility(View.VISIBLE);
                pageIndicatorView.setVisibility(View.VISIBLE);
                finalPage.setVisibility(View.GONE);
            }
        } else {
            viewPager.setVisibility(View.GONE);
            pageIndicatorView.setVisibility(View.GONE);
            finalPage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPermissionClicked(int index) {
        // Index 0 opens the overlay settings for this package, but only while overlays are not yet
        // allowed.
        switch (index) {
            case 0:
                if (!Util.isOverlayPermissionEnabled(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                }
                break;
            default:
                // The write-settings screen opens only on API 23 and up and only while the app
                // cannot write settings.
                if (index == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Util.canWriteSettings(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getApplicationContext().getPackageName()));
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                }
                // Afterwards it tries to go on to MainActivity, which happens only if both grants
                // already hold.
                goToMainActivity();
                break;
        }
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {


        public MainPagerAdapter(FragmentManager fm) {
            // With this behavior, only the page on screen reaches the resumed state; the others
            // stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The list's own instances are returned, so the pages shown are the same objects
            // onActivityResult disables.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
