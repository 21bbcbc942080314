package com.zaldenex.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.service.CommandService;
import com.fenvoLio.fileManagerPro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Reads and taps the screen of a MainActivity the way a user does, for the tests.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper until the condition holds; loads run on a background thread.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the host bind the app's CommandService, as a device does.
     */
    static void bindCommandService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommandService.class),
                Robolectric.setupService(CommandService.class).onBind(null));
    }

    static ListView list(MainActivity activity) {
        return (ListView) activity.getCurrentFragment().getView().findViewById(R.id.list);
    }

    /**
     * The names the current list shows, top to bottom.
     */
    static List<String> names(MainActivity activity) {
        ListView list = list(activity);
        Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    static void tap(MainActivity activity, String name) {
        int position = names(activity).indexOf(name);
        if (position < 0) {
            throw new AssertionError(name + " not in " + names(activity));
        }
        ListView list = list(activity);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    /**
     * Long-taps the named rows, as a user selects them, once the list shows them.
     */
    static void select(MainActivity activity, String... names) {
        ListView list = list(activity);
        for (String name : names) {
            waitFor(() -> names(activity).contains(name));
            int position = names(activity).indexOf(name);
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        }
    }

    /**
     * Taps a button of the screen: a bottom-menu or paste-bar item.
     */
    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps More on the bottom menu, then the item of the menu that opens.
     */
    static void more(MainActivity activity, int itemId) {
        click(activity, R.id.bottom_menu_more);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
