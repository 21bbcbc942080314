/*
 * Builds the storage analysis screen for one storage location as a stack of cards: a usage card
 * with per-category sizes, an optional ad card, cards for large files, the recycle bin and app
 * caches, and a closing padding card. createAdapter resolves the location and its FileLocation
 * model, and the field it sets is read later by onResume, the loader and the clear and empty
 * buttons. showCards rebuilds every card from the model. The clear and empty actions run through
 * TaskRunner and call refresh(false) when they finish, so the cards are rebuilt. The nested
 * CacheLoader calls clearCaches() on the model in the background unless the model reports its
 * caches already cleared. The ad view is created once in onViewCreated, and while it exists the
 * fragment forwards its resume, pause and destroy callbacks to it.
 */
package com.zaldenex.filemanager.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.LogUtil;
import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation.CardFile;
import com.zaldenex.filemanager.Tracker;
import com.zaldenex.filemanager.app.AppItem;
import com.zaldenex.filemanager.app.AppManager;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.exception.ArchiveException;
import com.zaldenex.filemanager.file.ArchiveFactory;
import com.zaldenex.filemanager.file.FileDirectory;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.license.billing.LicenseManager;
import com.zaldenex.filemanager.receiver.StorageCheckReceiver;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.command.CommandTask;
import com.zaldenex.filemanager.command.TaskRunner;
import com.zaldenex.filemanager.user.AdSettings;
import com.zaldenex.filemanager.user.UserSettings;
import com.zaldenex.filemanager.util.DisplayUtils;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class AnalysisLocation extends CardFragment {

    private static final Logger LOGGER = LogUtil.getLogger(AnalysisLocation.class);

    /**
     * Stays null when the ad-free feature is on or AdSettings.isAdEnabled() is false, so every
     * use checks for null first.
     */
    com.google.android.gms.ads.i adView;
    CardView adCard;

    com.zaldenex.filemanager.FileLocation2 location2;

    @Override
    protected FileLocation createAdapter() {
        // location2 is only assigned here. onResume(), createLoader and the clear and empty buttons all
        // read it, so they rely on this having run first.
        location2 = FileLocation.getLocation(getLocationKey());
        return FileLocation.getFileLocation(location2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The storage check receiver is registered for this location on every resume, not once per
        // view.
        StorageCheckReceiver.register(getContext(), location2);
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.c();
            // Nulled after c() so that later onResume() or onPause() calls, and showCards, treat the ad as
            // absent.
            adView = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_analysis, menu);
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.STORAGE_ANALYSIS;
    }

    @Override
    protected AsyncTaskLoader<Boolean> createLoader() {
        // The loader receives location2 from createAdapter, so the adapter must be created before
        // the loader.
        return new CacheLoader(getActivity(), location2);
    }

    /**
     * Loader whose result is a Boolean: null when getContext() is null, false when clearing threw
     * ArchiveException, and true otherwise.
     */
    public static class CacheLoader extends AsyncTaskLoader {

        FileLocation2 location;

        public CacheLoader(Context context, FileLocation2 l2) {
            super(context);
            location = l2;
        }

        @Override
        public Object d() {
            // Delegates to clearCache, so the loader's result is the Boolean described on the
            // class.
            return clearCache();
        }

        public Boolean clearCache() {
            if (getContext() == null) {
                return null;
            }
            // Clearing is skipped when the model already reports its caches cleared, and that case
            // still yields true.
            if (!FileLocation.getFileLocation(location).isCachesCleared()) {
                try {
                    FileLocation.getFileLocation(location).clearCaches();
                } catch (ArchiveException e) {
                    // The ArchiveException is turned into a false result, so it does not propagate
                    // out of d().
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void i() {
            t();
        }
    }

    @Override
    protected void showCards() {
        // All cards are removed first, so repeated calls rebuild the stack instead of appending to
        // it. The order of the addCard calls below fixes each card's position on screen.
        cardContainer.removeAllViews();
        FileLocation adapter = getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        addCard(buildSizeCard(inflater, cardContainer, adapter));
        // The ad card goes second, and only when loadAds created an ad view and the ad-free
        // purchase is still absent when the cards are built.
        if (adView != null && !LicenseManager.getInstance().isPurchased(LicenseManager.AD_FREE)) {
            addCard(adCard);
        }
        addCard(buildLargeFilesCard(inflater, cardContainer, adapter));
        addCard(buildRecycleBinCard(inflater, cardContainer, adapter));
        addCard(buildCacheCard(inflater, cardContainer, adapter));
        // A padding card always closes the stack.
        addCard(inflater.inflate(R.layout.card_last_padding, cardContainer, false));
    }

    View buildSizeCard(LayoutInflater inflater, ViewGroup container, final FileLocation model) {

        final FileLocation2 location = model.getLocationType();

        View view = inflater.inflate(R.layout.card_analysis_type_size, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(location.getTitleResId());

        // 使用容量の割合をプログレスバーで表示する
        long total = model.getTotalSpace();
        long free = model.getFreeSpace();
        // used is derived as total minus free rather than read from the model.
        long used = total - free;
        int usedPercent10k;
        if (total != 0) {
            // The value is in tenths of a percent, from 0 to 1000, to match setMax(1000). With
            // total 64 GB and free 16 GB, used is 48 GB and 48*1000/64 gives 750, so the bar is
            // three-quarters full.
            usedPercent10k = (int) (used * 1000 / total);
        } else {
            // A total of zero would divide by zero, so an empty or unreported volume shows 0.
            usedPercent10k = 0;
        }

        // Integer division drops the tenths, so 757 is shown as 75. The same truncated value is
        // compared with the storage threshold below.
        String usedPercent = DisplayUtils.formatPercent(usedPercent10k / 10);
        String freeSize = getString(R.string.free_size, formatSize(free));
        ((TextView) view.findViewById(R.id.size_info)).setText(freeSize);
        ((ProgressBar) view.findViewById(R.id.used_progress)).setMax(1000);
        ((ProgressBar) view.findViewById(R.id.used_progress)).setProgress(usedPercent10k);

        ((TextView) view.findViewById(R.id.used_percent)).setText(usedPercent);
        // From the storage-full threshold on, the share used shows in red.
        if (usedPercent10k / 10 >= UserSettings.getStorageThreshold(getContext())) {
            ((TextView) view.findViewById(R.id.used_percent)).setTextColor(Color.RED);
        }

        // サイズ集計の表示
        ((TextView) view.findViewById(R.id.size_image)).setText(formatSize(model.getCategorySize("Image")));
        ((TextView) view.findViewById(R.id.size_music)).setText(formatSize(model.getCategorySize("Audio")));
        ((TextView) view.findViewById(R.id.size_video)).setText(formatSize(model.getCategorySize("Video")));
        ((TextView) view.findViewById(R.id.size_document)).setText(formatSize(model.getCategorySize("Document")));
        ((TextView) view.findViewById(R.id.size_archive)).setText(formatSize(model.getCategorySize("Archive")));
        ((TextView) view.findViewById(R.id.size_others)).setText(formatSize(model.getCategorySize("Others")));

        // The card and its more button share this listener. It opens a bookmark for this location
        // and passes "analysis" to navigate.
        SimpleClickListener listener = new SimpleClickListener() {
            @Override
            public void onClicked(View view) {
                Bookmark bookmark = Bookmark.create(getActivity(), location);
                ((MainActivity) getActivity()).navigate(getLocationType(), getLocationKey(), bookmark, "analysis");
            }
        };

        // イベント
        view.findViewById(R.id.more).setOnClickListener(listener);
        view.setOnClickListener(listener);

        return view;
    }

    View buildAppItemCard(LayoutInflater inflater, ViewGroup container, final FileLocation model, String packageName,
            long size) {
        // The package name is turned into an app key before the lookup. When AppManager has no
        // entry, the row falls back to a folder icon and shows the raw key as its label.
        String appKey = AppManager.getAppKey(packageName);
        View view = inflater.inflate(R.layout.card_component_app_item, container, false);
        AppItem app = AppManager.getInstance(getContext()).getApp(appKey);
        if (app != null) {
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(app.getIcon());
            ((TextView) view.findViewById(R.id.name)).setText(app.getLabel());
        } else {
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.icon_folder_full_s);
            ((TextView) view.findViewById(R.id.name)).setText(appKey);
        }

        String sizeText = formatSize(size);
        ((TextView) view.findViewById(R.id.size)).setText(sizeText);

        return view;
    }

    View buildLargeFilesCard(LayoutInflater inflater, ViewGroup container, final FileLocation model) {
        // The description is filled with 10485760 bytes formatted by formatSize. createFileCard
        // can return null, and then the null view is returned without listeners.
        View view = createFileCard(inflater, container, model,
                R.string.large_files,
                getString(R.string.large_files_desc, formatSize(10485760L)),
                model.getLargeFilesSize(),
                model.getLargeFiles(), 2, false);

        if (view != null) {
            SimpleClickListener listener = new SimpleClickListener() {
                @Override
                public void onClicked(View view) {
                    // Opens the large files list under the same location key.
                    Bookmark bookmark = Bookmark.create(getActivity(), FileLocation2.LARGE_FILES, getLocationKey());
                    ((MainActivity) getActivity()).navigate(getLocationType(), getLocationKey(), bookmark, "analysis");
                }
            };
            view.findViewById(R.id.more).setOnClickListener(listener);
            view.setOnClickListener(listener);
        }
        return view;
    }

    View buildCacheCard(LayoutInflater inflater, ViewGroup container, final FileLocation model) {
        long size = model.getCacheSize();
        List<CardFile> list = model.getCaches();
        // With a total cache size of zero, the method returns null and no cache card is built.
        if (size == 0) {
            return null;
        }
        View view = inflater.inflate(R.layout.card_files, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.app_caches);
        String sizeText = formatSize(size);
        ((TextView) view.findViewById(R.id.size_info)).setText(sizeText);
        ((TextView) view.findViewById(R.id.card_description)).setText(R.string.app_caches_desc);

        LinearLayout container2 = ((LinearLayout) view.findViewById(R.id.files_container));
        CardFile file;
        View child;
        // At most two cache entries get rows. The first is shown whenever the list is non-empty,
        // the second only when its own size is positive.
        if (list.size() > 0) {
            file = list.get(0);
            child = buildAppItemCard(inflater, container2, model, file.getPackageName(), file.getSize());
            container2.addView(child);
        }
        if (list.size() > 1) {
            file = list.get(1);
            if (file.getSize() > 0) {
                child = buildAppItemCard(inflater, container2, model, file.getPackageName(), file.getSize());
                container2.addView(child);
            }
        }

        Button runButton = ((Button) view.findViewById(R.id.clear));
        runButton.setVisibility(View.VISIBLE);
        runButton.setText(R.string.menu_clear);
        runButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onClicked(View view) {
                // Caches are cleared only when handleSdcardPermission returns false for this
                // location.
                if (!handleSdcardPermission(location2)) {
                    clearAllCaches(model);
                }
            }

        });

        if (view != null) {
            SimpleClickListener listener = new SimpleClickListener() {
                @Override
                public void onClicked(View view) {
                    Bookmark bookmark = Bookmark.create(getActivity(), FileLocation2.APP_CACHES, getLocationKey());
                    ((MainActivity) getActivity()).navigate(getLocationType(), getLocationKey(), bookmark, "analysis");
                }
            };
            view.findViewById(R.id.more).setOnClickListener(listener);
            view.setOnClickListener(listener);
        }
        return view;
    }

    View buildRecycleBinCard(LayoutInflater inflater, ViewGroup container, final FileLocation model) {
        View view = createFileCard(inflater, container, model,
                R.string.recycle_bin,
                null,
                model.getRecycleBinSize(),
                model.getRecycleBinFiles(), 2, false);

        if (view != null) {
            Button runButton = ((Button) view.findViewById(R.id.clear));
            runButton.setVisibility(View.VISIBLE);
            runButton.setText(R.string.menu_empty);
            runButton.setOnClickListener(new SimpleClickListener() {

                @Override
                public void onClicked(View view) {
                    if (!handleSdcardPermission(location2)) {
                        Tracker.getInstance().event("menu_etc", "empty_recycle_bin")
                                .param("loc", getLocationType().getName()).send();

                        // The task runs on location2 itself. Its result and errors are ignored,
                        // and refresh(false) rebuilds the cards after any finish, while a cancel
                        // leaves them as they were.
                        TaskRunner.runTask(AnalysisLocation.this, location2,
                                new CommandTask.Listener() {

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onFinish(CommandTask.Result result, String operation,
                                            String src,
                                            ArrayList<String> errors) {
                                        refresh(false);
                                    }
                                });

                    }
                }

            });

            SimpleClickListener listener = new SimpleClickListener() {
                @Override
                public void onClicked(View view) {
                    Bookmark bookmark = Bookmark.create(getActivity(), FileLocation2.RECYCLE_BIN, getLocationKey());
                    ((MainActivity) getActivity()).navigate(getLocationType(), getLocationKey(), bookmark, "analysis");
                }
            };
            view.findViewById(R.id.more).setOnClickListener(listener);
            view.setOnClickListener(listener);
        }
        return view;
    }

    private void clearAllCaches(final FileLocation model) {

        Tracker.getInstance().event("menu_etc", "delete_all_cache")
                .param("loc", getLocationType().getName()).send();

        // Collects the items to delete: one cache file for each package whose cache size is
        // positive, each wrapped as an item of the APP_CACHES directory for this key.
        List<FileItem> files = new ArrayList<>();
        List<CardFile> cards = model.getCaches();
        FileDirectory dir = ArchiveFactory.getDirectory(FileLocation2.APP_CACHES, getLocationKey());
        for (CardFile card : cards) {
            if (card.getSize() > 0) {
                try {
                    // A package whose cache file cannot be turned into an item is skipped without
                    // notice, so the task may receive fewer items, or none.
                    FileItem item = dir.createItem(model.getCacheFile(card.getPackageName()));
                    files.add(item);
                } catch (Exception e) {
                }
            }
        }

        // refresh(false) runs after the task finishes, whatever its result, so the cache card is
        // rebuilt with current sizes.
        TaskRunner.runTask(this, dir, files, 1, true,
                R.string.clear_cache_title, R.string.clear_cache_message,
                new CommandTask.Listener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish(CommandTask.Result result, String operation, String src,
                            ArrayList<String> errors) {
                        refresh(false);
                    }
                });
    }

    private void loadAds() {
        // Setup stops early when the ad-free license is owned or ads are disabled, leaving both
        // adView and adCard null.
        if (LicenseManager.getInstance().isPurchased(LicenseManager.AD_FREE)) {
            return;
        }

        if (!AdSettings.isAdEnabled()) {
            return;
        }

        adCard = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.card_ads, cardContainer, false);
        // The card starts hidden and only becomes visible from the listener override below.
        adCard.setVisibility(View.GONE);

        Context context = getContext();
        adView = new com.google.android.gms.ads.i(context);
        int width = DisplayUtils.getScreenWidthDp(getActivity());
        // The ad width is the screen width in dp minus 24, and the height is 100; a 360 dp wide
        // screen gives a 336 by 100 size.
        adView.setAdSize(new AdSize(width - 24, 100));
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adCard.addView(adView);

        // ad Request
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adView.setAdListener(new AdListener() {

            @Override
            public void a() {
                adCard.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequestBuilder.build());
    }

}
