package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the (obfuscated) Android support library Fragment, over android.app.Fragment.
 * Each framework callback is delivered once to its one-letter name as well; the one-letter
 * defaults do nothing (or return null/false).
 */
public class Fragment extends android.app.Fragment {

    // ---- framework callbacks passed on to the one-letter names ----

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        y();
    }

    @Override
    public void onPause() {
        super.onPause();
        z();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        A();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        e();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        d(hidden);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        a(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    // ---- one-letter callbacks (onAttach, onCreate, onCreateView, ...) ----

    /** onAttach(Activity) */
    public void a(Activity activity) {
    }

    /** onAttach(Context) */
    public void a(Context context) {
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onResume */
    public void y() {
    }

    /** onPause */
    public void z() {
    }

    /** onDestroy */
    public void A() {
    }

    /** onDetach */
    public void e() {
    }

    /** onHiddenChanged */
    public void d(boolean hidden) {
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onPrepareOptionsMenu */
    public void a(Menu menu) {
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return false;
    }

    // ---- helpers ----

    /** getArguments */
    public Bundle k() {
        return getArguments();
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** setTargetFragment */
    public void a(Fragment fragment, int requestCode) {
        setTargetFragment(fragment, requestCode);
    }

    /** getTargetFragment */
    public Fragment l() {
        return (Fragment) getTargetFragment();
    }

    /** getContext */
    public Context m() {
        return getContext();
    }

    /** getActivity */
    public Activity n() {
        return getActivity();
    }

    /** getResources */
    public Resources o() {
        return getResources();
    }

    /** getFragmentManager */
    public android.app.FragmentManager p() {
        return getFragmentManager();
    }

    /** isAdded */
    public boolean r() {
        return isAdded();
    }

    /** isDetached */
    public boolean s() {
        return isDetached();
    }

    /** isRemoving */
    public boolean t() {
        return isRemoving();
    }

    /** isResumed */
    public boolean u() {
        return isResumed();
    }

    /** getLoaderManager */
    public LoaderManager w() {
        return new LoaderManager(getLoaderManager());
    }

    /** getString(int, Object...) */
    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** getString(int) */
    public String c(int resId) {
        return getString(resId);
    }

    /** setHasOptionsMenu */
    public void e(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }
}
