package jp.co.gartalio.githubcontributions;

import android.os.Bundle;

import app.callback.MainFragment;
import app.callback.SystemDialogCloseActivity;
import app.ads.AdViewHolder;

import b.b.c.u;
import b.l.b.c0;

import e.j.b.f_2;

public final class MainActivity extends SystemDialogCloseActivity {

    @Override
    public void finish() {
        // The static holder would otherwise keep this ad view reachable after the activity ends.
        AdViewHolder.adView = null;
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // ActionBarの設定をする。
        b.b.c.a_2 actionBar = s();
        if (actionBar != null) {
            u supportActionBar = (u)actionBar;
           final boolean alreadySet = supportActionBar.q;
            // The field is set before the call, so the call runs at most once per action bar.
            if (!alreadySet) {
                supportActionBar.q = true;
                supportActionBar.g(false);
            }
        }

        // MainFragmentを表示する。
        final MainFragment fragment = new MainFragment();
        final c0 supportFragmentManager = n();
        final b.l.b.a_2 fragmentTransaction = new b.l.b.a_2(supportFragmentManager);
        f_2.d(fragmentTransaction, "supportFragmentManager.beginTransaction()");
        // The fragment goes into R.id.container with no tag.
        fragmentTransaction.g(R.id.container, fragment, null, 1);
        fragmentTransaction.f = 4097;
        fragmentTransaction.e();
    }
}
