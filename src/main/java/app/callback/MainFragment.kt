/*
 * Shows a two-page tabbed pager and decides, on each view creation, whether to load the banner ad
 * or ask for privacy-policy acceptance. Acceptance is a boolean in default preferences. When it is
 * set, showAd runs at once. Otherwise a PrivacyPolicyDialogFragment is shown under the tag
 * "PrivacyPolicyDialog", or the copy the fragment manager restored under that tag gets its
 * listeners again. showAd either schedules first-time banner setup on the main looper or reloads
 * the banner already kept in AdViewHolder.adView.
 */
package app.callback

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ads.AdBannerSetup
import app.ads.AdViewHolder
import com.google.android.gms.ads.AdRequest
import com.google.android.material.tabs.TabLayoutMediator
import jp.co.gartalio.githubcontributions.R

class MainFragment: Fragment() {

    /**
     * Assigned in onViewCreated, so reading it earlier throws.
     */
    private lateinit var mViewPager: ViewPager2
    private var pagerAdapter: ContributionsPagerAdapter? = null

    @JvmField
    var privacyDialog: ConfirmDialogFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewPager = view.findViewById(R.id.pager)

        pagerAdapter = ContributionsPagerAdapter(this).also {
            mViewPager.adapter = it
        }

        // The tab configuration lambda is empty, so this code gives the tabs no text or icon.
        TabLayoutMediator(
            view.findViewById(R.id.tab),
            mViewPager
        ) { _, _ -> }.attach()

        // Disable the overscroll glow of ViewPager2's inner RecyclerView
        (mViewPager.getChildAt(0) as RecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER

        // A missing context counts as not accepted, which leads to the dialog path.
        val acceptedPrivacyPolicy = context?.let {
            val preferences = PreferenceManager.getDefaultSharedPreferences(it)
            val key = it.getString(R.string.key_is_privacy_policy_accepted)
            preferences.getBoolean(key, false)
        } ?: false
        if (acceptedPrivacyPolicy) {
            showAd()
        }
        else if (privacyDialog == null) {
            // After a rotation the fragment manager brings the shown dialog back, without listeners.
            val restored = requireActivity().supportFragmentManager
                .findFragmentByTag("PrivacyPolicyDialog") as PrivacyPolicyDialogFragment?
            privacyDialog = (restored ?: PrivacyPolicyDialogFragment()).also {
                // Arguments are set only on a new dialog, because a restored one keeps its saved
                // arguments.
                if (restored == null) it.arguments = Bundle().apply {
                    putString(
                        "fileName",
                        getString(R.string.privacy_file_name)
                    )
                    putString(
                        "positiveButtonLabel",
                        getString(R.string.label_general_accept)
                    )
                    putString(
                        "negativeButtonLabel",
                        getString(R.string.label_general_deny)
                    )
                }
                // Listeners are set on new and restored dialogs alike, and each receives this
                // fragment and the dialog.
                it.positiveListener = AcceptPrivacyPolicyListener(this, it)
                it.negativeListener = ExitAfterCloseListener(this, it)
                // Only a new dialog is shown, so a restored one is not added a second time.
                if (restored == null) it.show(requireActivity().supportFragmentManager, "PrivacyPolicyDialog")
            }
        }
    }

    fun showAd(): Unit = with(requireActivity()) {
        val adContainer: FrameLayout = findViewById(R.id.ad_view)
        // AdViewHolder.adView is shared state, and null means no banner has been set up yet.
        if (AdViewHolder.adView == null) {
            val bannerSetup = AdBannerSetup(
                this,
                adContainer
            )
            // AdBannerSetup runs on the main thread 800 ms later, not within this call.
            Handler(Looper.getMainLooper()).postDelayed(bannerSetup, 800)
        }
        else {
            AdViewHolder.adView?.run {
                // A new request is built only when no load is in progress, so pending loads are
                // not stacked.
                if (!isLoading) {
                    loadAd(AdRequest.Builder().build())
                }
            }
        }
    }

    /**
     * Built on the activity, so the pages use the activity's fragment manager and lifecycle rather
     * than this fragment's.
     */
    inner class ContributionsPagerAdapter(
        fragment: Fragment
    ) : FragmentStateAdapter(
        fragment.requireActivity()
    ) {
        /**
         * The settings page, then the about page, each new with no arguments.
         */
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment =
            if (position == 0) SettingsFragment() else AboutFragment()
    }
}
