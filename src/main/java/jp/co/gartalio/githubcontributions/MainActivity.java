/*
 * Hosts the main screen. It sets the activity_main layout, turns off the action bar's up arrow,
 * and adds MainFragment to the container only on first creation. The static AdViewHolder.adView
 * reference is cleared both when the activity finishes and when it is destroyed.
 */
package jp.co.gartalio.githubcontributions;

import android.os.Bundle;

import app.callback.MainFragment;
import app.callback.SystemDialogCloseActivity;
import app.ads.AdViewHolder;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

public final class MainActivity extends SystemDialogCloseActivity {

    @Override
    public void finish() {
        AdViewHolder.adView = null;
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Also on a rotation: the recreated activity builds a banner in its own container.
        AdViewHolder.adView = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // ActionBarの設定をする。
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // MainFragmentを表示する。A recreated activity gets it back from the fragment manager.
        if (savedInstanceState != null) {
            // Returning here avoids adding a second fragment on top of the one restored with the
            // saved state.
            return;
        }
        final MainFragment fragment = new MainFragment();
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Added without a tag into the view with id container.
        fragmentTransaction.add(R.id.container, fragment, null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }
}
