/*
 * Shows the recycle bin as a card on a card page, with an optional ad card below it. createAdapter
 * resolves the bin's FileLocation from the location key, and createLoader passes that adapter to
 * EmptyCheckLoader. onLoadFinished uses the loader's answer to show an empty-bin toast at most
 * once per attach. showCards rebuilds the container in a fixed order: the bin card, then the ad
 * card when an ad view exists and AD_FREE is not held, then padding. loadAds creates the ad view
 * from onViewCreated; onResume, onPause and onDestroy then drive it, and its card stays hidden
 * until its listener callback runs.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zaldenex.filemanager.Tracker;
import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.LogUtil;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.command.CommandTask;
import com.zaldenex.filemanager.command.TaskRunner;
import com.zaldenex.filemanager.license.billing.LicenseManager;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.zaldenex.filemanager.user.AdSettings;
import com.zaldenex.filemanager.util.DisplayUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.i;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * 휴지통 카드 보여주기
 */
public class RecycleBinCardFragment extends CardFragment {

    /**
     * Reset each time onAttach(Activity) runs, so the empty-bin toast can show again. It is cleared after
     * the first empty result.
     */
    private static final Logger LOG = LogUtil.getLogger(RecycleBinCardFragment.class);

    boolean firstLoad;

    /**
     * Inflated only inside loadAds, in the same branch that sets adView, so it is null whenever
     * adView was never created; showCards adds it only after checking adView.
     */
    CardView adsCard;
    /**
     * Null when ads are off or the AD_FREE license is held, and again after onDestroy(). Each lifecycle
     * override checks for null before using it.
     */
    i adView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        firstLoad = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The cards shown again are marked stale, so the next load computes them afresh.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getAdapter().invalidate();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAds();
    }


    @Override
    public void onResume() {
        super.onResume();
        if(adView!=null){
            adView.a();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView!=null){
            // Nulling after c() makes later onResume()/onPause() calls skip the ad. It also makes refreshCards
            // stop adding the ad card.
            adView.c();
            adView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView!=null){
            adView.b();
        }
    }

    @Override
    protected FileLocation createAdapter() {
        return FileLocation.getFileLocation(FileLocation.getLocation(getLocationKey()));
    }

    /**
     * 항상 새로고침 지원한다
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_refresh, menu);
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.RECYCLE_BIN_CARD;
    }

    @Override
    protected android.support.v4.content.AsyncTaskLoader<Boolean> createLoader() {
        // The loader gets the same adapter instance the cards are drawn from, so its check sees
        // that adapter's current loading state.
        return new EmptyCheckLoader(getActivity(), getAdapter());
    }

    /**
     * 폴더 로딩 후 Empty 인지 확인
     * @param loader
     * @param empty - true : empty, false : not empty
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Boolean> loader, Boolean empty) {
        // Any answer, empty or not, is a successful load; null is a failure.
        super.onLoadFinished(loader, empty != null);

        // The loader yields null when its getContext() returns null, and that result is ignored.
        if (empty == null) {
            return;
        }

        // EmptyCheckLoader also answers true while the location is still loading, so the toast and
        // event additionally require getSize() to be 0. firstLoad is cleared on any true result,
        // so a later empty result in the same attachment shows no toast.
        if (empty) {
            // 휴지통이 비어있으면 Toast 띄운다
            if (getAdapter().getSize() == 0) {
                // isAdded() keeps the toast from using getContext() once the fragment is no longer
                // added to its activity.
                if (firstLoad && isAdded()) {
                    Toast.makeText(getContext(), R.string.recycle_bin_is_empty, Toast.LENGTH_LONG)
                            .show();
                }
                logEvent(true, "empty_recycle_bin");
            }
            firstLoad = false;
        }
    }


    @Override
    protected void showCards() {
        // Clearing first lets showCards run again without stacking duplicate cards.
        cardContainer.removeAllViews();

        FileLocation a = getAdapter();

        LayoutInflater li = LayoutInflater.from(getActivity());

        View card;
        card = createRecycleBinCard(li, cardContainer, a);
        addCard(card);

        // 광고 추가
        if(adView!=null && !LicenseManager.getInstance().isPurchased(LicenseManager.AD_FREE)) {
            // The license is checked here as well as in loadAds, so a purchase made after the ad
            // view was created keeps the card out on the next rebuild.
            addCard(adsCard);
        }

        // 패딩
        View padding = li.inflate(R.layout.card_last_padding, cardContainer, false);
        // The padding view always goes last, after the optional ad card.
        addCard(padding);

    }

    View createRecycleBinCard(LayoutInflater li, ViewGroup vg, FileLocation a) {
        View c = null;

        // The bin counts as empty only when getSize() is 0 and the item list is empty; only then
        // does the card get the empty prompt, otherwise the prompt is null. All other arguments
        // are the same in both branches.
        if (a.getSize() == 0 && a.getItems().size() == 0) {
            // 비어있는 휴지통 표시
            String emtpyPrompt = getString(R.string.recycle_bin_is_empty);

            c = createFileCard(li, vg, a, R.string.recycle_bin, emtpyPrompt, a.getSize(),
                    a.getItems(), 4, true);
        } else {
            c = createFileCard(li, vg, a, R.string.recycle_bin, null, a.getSize(), a.getItems(),
                    4, true);
        }
        // createFileCard may return null; the clear button and the click listeners are attached
        // only to a card that was actually built.
        if (c != null) {
            Button clear = (Button) c.findViewById(R.id.clear);
            clear.setVisibility(View.VISIBLE);
            clear.setText(R.string.menu_empty);
            clear.setOnClickListener(new SimpleClickListener() {
                @Override
                public void onClicked(View clickedView) {
                    // With key 0 the storage-permission check is skipped; for any other key, a
                    // true result from handleSdcardPermission stops the emptying here.
                    if (getLocationKey() != 0) {
                        FileLocation2 lc = FileLocation.getLocation(getLocationKey());
                        if (handleSdcardPermission(lc)) {
                            return;
                        }
                    }

                    Tracker.getInstance().event("menu_etc", "empty_recycle_bin")
                            .param("loc", getLocationType().getName())
                            .send();
                    // The outcome arrives in onFinish. A FAILURE with reason
                    // NEED_STORAGE_PERMISSION goes to the permission flow for
                    // FileLocation2.SDCARD, and every other result, including other failures,
                    // calls refresh(false). A cancel does nothing.
                    TaskRunner.runTask(RecycleBinCardFragment.this, FileLocation.getLocation(getLocationKey()),
                            new CommandTask.Listener() {

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onFinish(CommandTask.Result result, String reason,
                                        String path, ArrayList<String> fileNames) {
                                    if (result == CommandTask.Result.FAILURE &&
                                            "NEED_STORAGE_PERMISSION".equals(reason)) {
                                        handleSdcardPermission(FileLocation2.SDCARD);
                                    } else {
                                        refresh(false);
                                    }
                                }
                            });
                }
            });

            // One listener serves both the more icon and the whole card. It builds a RECYCLE_BIN
            // Bookmark for the current key and asks the host to navigate, so the host activity
            // must be a MainActivity.
            SimpleClickListener moreIcon = new SimpleClickListener() {

                @Override
                public void onClicked(View v) {
                    Bookmark b = Bookmark.create(getActivity(), FileLocation2.RECYCLE_BIN,
                            getLocationKey());
                    ((MainActivity) getActivity()).navigate(getLocationType(), getLocationKey(), b,
                            "recyclebin_card");
                }
            };

            View more = c.findViewById(R.id.more);
            more.setOnClickListener(moreIcon);

            c.setOnClickListener(moreIcon);
        }

        return c;
    }

    /**
     * Runs from onViewCreated. Ads are set up only when AD_FREE is not purchased and AdSettings
     * enables them; otherwise adsCard and adView stay null.
     */
    private void loadAds() {
        // Ad
        if (!LicenseManager.getInstance().isPurchased(LicenseManager.AD_FREE) && AdSettings.isAdEnabled()) {
            adsCard = (CardView) LayoutInflater.from(getContext())
                    .inflate(R.layout.card_ads, cardContainer,
                            false);
            // The card starts hidden and is made visible only by the listener callback below, so
            // until that callback runs it takes no space.
            adsCard.setVisibility(View.GONE);
            LOG.severe("RECYCLEBIN ADS SHOW");
            adView = new i(getContext());
            // The ad width is the screen width in dp less 24; on a 360 dp screen the ad is
            // requested at 336 by 250.
            int width = DisplayUtils.getScreenWidthDp(getActivity()) - 12 * 2;
            AdSize as = new AdSize(width, 250);
            adView.setAdSize(as);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adsCard.addView(adView);
            AdRequest.Builder builder = new AdRequest.Builder();
            adView.setAdListener(new AdListener() {
                @Override
                public void a() {
                    adsCard.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(builder.build());
        }
    }

    /**
     * Reports whether the adapter's location is empty. It returns null when its getContext() is null.
     */
    public static class EmptyCheckLoader extends android.support.v4.content.AsyncTaskLoader {

        FileLocation location;

        public EmptyCheckLoader(Context context, FileLocation location) {
            super(context);
            this.location = location;
        }

        /**
         * Delegates to isEmpty(), so the raw Object result is a Boolean or null.
         */
        @Override
        public Object d() {
            return isEmpty();
        }

        /**
         * While the location is loading, this answers true without asking it, so a true result
         * does not prove the bin has no items; otherwise it defers to location.isEmpty().
         */
        public Boolean isEmpty() {

            if (getContext() == null) {
                return null;
            }

            if (!location.isLoading()) {
                return location.isEmpty();
            } else {
                return true;
            }
        }

        @Override
        protected void i() {
            t();
        }
    }

}
