/*
 * Base for screens that show file information as a vertical stack of cards inside a
 * swipe-to-refresh container. Subclasses supply three things: the FileLocation adapter that holds
 * the data, the loader that fills it, and showCards, which builds cards with createFileCard and
 * createMessageView and adds them through addCard. reloadList shows cached cards when the adapter
 * is loaded and not stale. Otherwise refresh resets the adapter, empties the container and starts
 * the loader, and onLoadFinished then draws the cards or an error message. A reload asked for
 * while the fragment is not added is kept in pendingReload and replayed in onResume.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation.CardFile;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.file.FileSizeFormatter;
import com.zaldenex.filemanager.file.IconHelper;
import com.zaldenex.filemanager.file.LocalStorageProvider;
import com.zaldenex.filemanager.file.NodeUtils;
import com.zaldenex.filemanager.listener.ActivityCallback;
import com.fenvoLio.fileManagerPro.R;

import java.util.List;

/**
 * Acts as its own loader callbacks: onCreateLoader hands out whatever createLoader builds.
 */
public abstract class CardFragment extends PasteFragment implements LoaderManager.LoaderCallbacks<Boolean> {
    private static final String ARGS_LOCATION_KEY = "location_key";

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Filled by showCards through addCard. It is emptied by refresh and by showLoadError before
     * new content goes in.
     */
    LinearLayout cardContainer;

    /**
     * -1 means the argument has not been read yet. getLocationKey caches it here on its first
     * call.
     */
    private int location = -1;
    /**
     * Null until the first onAttach. reloadList and refresh use it without a null check, so they
     * need the fragment to have been attached.
     */
    private FileLocation listAdapter;
    private ActivityCallback callbacks;
    /**
     * Set by reloadList when the fragment is not added, and by onViewCreated. onResume clears it
     * and runs the reload.
     */
    boolean pendingReload = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (callbacks == null)
            callbacks = (ActivityCallback) activity;
        // A new adapter is created and registered on each attach and unregistered in onDetach().
        listAdapter = createAdapter();
        listAdapter.register();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Unhiding only redraws cards that are already loaded. Nothing is loaded here, so with
            // an unloaded adapter the container stays as it was.
            if (listAdapter != null && listAdapter.isLoaded()) {
                showCards();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a reload that was asked for while isAdded() was false. The flag is cleared first, so
        // it runs once.
        if (pendingReload) {
            pendingReload = false;
            reloadList("");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach.
        if (listAdapter != null) {
            listAdapter.unregister();
        }
    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public boolean canPasteHere() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void doPaste() {
    }

    @Override
    public void updateMenu() {
    }

    @Override
    public void reloadList(String directory) {
        // The directory argument is not used; the cards come from the adapter.
        if (!isAdded()) {
            pendingReload = true;
        } else {
            // Example: a loaded, fresh adapter is drawn at once. A stale adapter, or one never
            // loaded, goes through refresh(false), which resets it but keeps its cache.
            if (listAdapter.isLoaded() && !listAdapter.isStale()) {

                showCards();
            } else {

                refresh(false);
            }
        }
    }



    protected abstract FileLocation createAdapter();


    public void refresh(boolean isSwipe) {
        // Returns with no change when there is no context, before the adapter is touched.
        if (getContext() == null)
            return;
        listAdapter.reset();
        // Only a user refresh, from a swipe or the refresh menu item, clears the adapter's cache.
        // A reload from reloadList keeps it.
        if (isSwipe) {
            listAdapter.clearCache(getContext());
        }
        // Old cards are removed before the load starts, so the container stays empty until
        // onLoadFinished draws into it.
        cardContainer.removeAllViews();
        loadData(true);
    }

    protected abstract AsyncTaskLoader<Boolean> createLoader();

    private void loadData(final boolean forceLoading) {
        if (isAdded()) {
            // loadData is only called with true, so the spinner is turned on for every load.
            setRefreshing(forceLoading);
            Loader<Boolean> loader = w().b(0);
            // The lookup by id 0 decides which of the two calls is made: one when it finds
            // nothing, the other when a loader exists. Both pass id 0, no arguments and this
            // fragment as callbacks.
            if (loader == null) {
                w().a(0, null, this);
            } else {
                w().b(0, null, this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_card, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardContainer = (LinearLayout) view.findViewById(R.id.card_container);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A swipe calls refresh(true), which also clears the adapter's cache.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });

        setHasOptionsMenu(true);
        // The new view's cards are drawn in onResume(), after the subclass has set its views up.
        pendingReload = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            refresh(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return createLoader();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        // The spinner is stopped even when isAdded() is false and no cards are drawn.
        setRefreshing(false);
        if (!isAdded()) {
            return;
        }
        // A null result counts as a failure, the same as false.
        if (result == null || !result) {
            // error
            showLoadError();
        } else {
            showCards();
        }
    }

    FileLocation getAdapter() {
        return listAdapter;
    }

    protected void setRefreshing(final boolean refreshing) {
        if (isAdded()) {
            // Posted, so the change runs later on the view's thread, and isAdded is checked only
            // at post time. setRefreshing is called only when swipeRefresh.b() differs from the
            // requested value.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefresh.b() != refreshing) {
                        swipeRefresh.setRefreshing(refreshing);
                    }
                }
            });
        }
    }

    String formatDate(long time) {
        return FileSizeFormatter.formatDate(getActivity(), time);
    }

    String formatSize(long size) {
        return FileSizeFormatter.formatSize(getActivity(), size);
    }

    protected View createFileItemView(LayoutInflater inflater, ViewGroup container, FileLocation adapter, CardFile file) {
        View view = inflater.inflate(R.layout.card_component_file_item, container, false);

        // The first line shows the last part of the path and the second shows the parent path. The
        // root "/" is written as is instead of going through NodeUtils.getFileName.
        String path = file.getPath();

        // Directories get the directory icon, and a file gets an icon chosen from its path.
        Drawable icon = file.isDirectory() ? IconHelper.getDirectoryIcon(getContext(), null, true, false) : IconHelper.getFileIcon(getContext(),
                path, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(icon);

        if ("/".equals(path))
            ((TextView) view.findViewById(R.id.name)).setText("/");
        else
            ((TextView) view.findViewById(R.id.name)).setText(NodeUtils.getFileName(path));
        ((TextView) view.findViewById(R.id.path)).setText(NodeUtils.getParentPath(path));

        String size = formatSize(file.getSize());
        ((TextView) view.findViewById(R.id.size)).setText(size);

        return view;
    }

    protected View createFileCard(LayoutInflater inflater, ViewGroup container, FileLocation adapter, int title, String description,
                                  long size_total, List<CardFile> files, int listsize, boolean showIfEmpty) {

        // A zero total hides the card unless showIfEmpty is set. Returning null lets callers pass
        // the result straight to addCard, which skips it.
        if (size_total == 0 && !showIfEmpty)
            return null;

        View card = inflater.inflate(R.layout.card_files, container, false);

        ((TextView) card.findViewById(R.id.title)).setText(title);

        String filesize = formatSize(size_total);
        ((TextView) card.findViewById(R.id.size_info)).setText(filesize);
        // With no description, its view is hidden rather than left blank.
        if (description != null)
            ((TextView) card.findViewById(R.id.card_description)).setText(description);
        else
            ((TextView) card.findViewById(R.id.card_description)).setVisibility(View.GONE);

        LinearLayout fileLayout = (LinearLayout) card.findViewById(R.id.files_container);
        // Shows at most listsize items. With listsize 3, a list of 5 files gives 3 rows and a list
        // of 2 gives 2.
        for (int i = 0; i < listsize; i++) {
            if (files.size() > i) {
                View child = createFileItemView(inflater, fileLayout, adapter, files.get(i));
                fileLayout.addView(child);
            }
        }

        return card;
    }

    View createMessageView(LayoutInflater inflater, ViewGroup container, int msgtitle, int msgdetail) {
        View view = inflater.inflate(R.layout.card_message, container, false);
        ((TextView) view.findViewById(R.id.main_message)).setText(msgtitle);
        TextView detail = (TextView) view.findViewById(R.id.sub_message);
        // 0 means no detail string, and the sub-message view is then hidden.
        if (msgdetail != 0) {
            detail.setVisibility(View.VISIBLE);
            detail.setText(msgdetail);
        } else {
            detail.setVisibility(View.GONE);
        }
        return view;
    }

    protected void showLoadError() {
        // Replaces everything shown with one error card without detail, followed by the bottom
        // padding view.
        cardContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View message = createMessageView(inflater, cardContainer, R.string.loading_error, 0);
        cardContainer.addView(message);
        View last = inflater.inflate(R.layout.card_last_padding, cardContainer, false);
        cardContainer.addView(last);
    }

    protected abstract void showCards();

    protected void addCard(View card) {
        if (card != null)
            cardContainer.addView(card);
    }

    @Override
    public void onFilesChanged() {
    }

    protected boolean handleSdcardPermission(FileLocation2 loc) {
        // If the SD card location still needs storage access, the activity is asked for it and
        // true is returned so the caller stops. For any other case the result is false.
        if (loc == FileLocation2.SDCARD && LocalStorageProvider.needsStorageAccess(getContext(), FileLocation2.SDCARD)) {
            ((MainActivity) getActivity()).requestStorageAccess(3, loc, false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getLocationKey() {
        // getInt yields 0 when the key is absent. That 0 is cached too, since only a negative
        // value triggers a read.
        if (location < 0) {
            location = getArguments().getInt(ARGS_LOCATION_KEY);
        }
        return location;
    }

}
