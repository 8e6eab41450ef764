/*
 * Lists the signed-in user's adverts: adverts stored only in the database come first, followed by
 * pages fetched from the server. On view creation it first removes every database advert that has
 * a server id, in a background task. When that task finishes it clears the adapter, adds the local
 * adverts and loads server page 1. The footer button fetches further pages using mCurrentPage,
 * which advances only after a successful load. Deleting asks for confirmation. A local-only advert
 * is removed from the database directly, while a server advert is deleted on the server first and
 * then locally.
 */
package cz.obrirel.sbazar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;

import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.activity.RoboActionBarActivity;
import cz.obrirel.sbazar.adapter.PrivateListAdapter;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.AdvertParams;
import cz.obrirel.sbazar.loader.param.GetUserAdvertsParams;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.util.ToastWrapper;

import eu.janmuller.android.dao.api.GenericModel;

import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.Ln;
import roboguice.util.RoboAsyncTask;

/**
 * Fragment se seznamem inzeratu
 */
public class PrivateListFragment extends AbstractFragment {

    /**
     * The adapter receives this callback when it is built in onViewCreated, so
     * setListFragmentCallback has to be called before the view is created.
     */
    private IListFragmentCallback mListFragmentCallback;
    /**
     * Adapter s polozkou
     */
    private PrivateListAdapter mMainListAdapter;
    /**
     * Seznam inzeratu
     */
    @InjectView(R.id.main_list)
    private ListView mListView;
    /**
     * Patka listu
     */
    private View mFooterView;
    /**
     * Tlacitko pro nacteni dalsi stranky
     */
    private Button mButtonLoadNext;
    /**
     * Progres ikona
     */
    private ProgressBar mProgressBar;
    /**
     * Text, ze jiz neexistuji zadne dalsi inzeraty
     */
    private TextView mTextNoOtherAdvert;
    /**
     * Info o tom, ze neexistuji zadne inzeraty
     */
    @SuppressWarnings("unused")
    private View mInfoBox;
    /**
     * Dialog zobrazujici progres smazani inzeratu
     */
    private ProgressDialog mProgressDialog;
    /**
     * Pole pro ulozeni cache z obrazku
     */
    @Inject
    private MemoryBasedPictureCache mMemoryBasedPictureCache;

    /**
     * Aktualni stranka ndo nacteni
     */
    private int mCurrentPage = 1;
    /**
     * Pocet zaznamu na strance
     */
    private int mPageSize = 35;

    /**
     * Konstruktor
     */
    public PrivateListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment, container, false);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        ((RoboActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.private_adv);
        mMainListAdapter = new PrivateListAdapter(getActivity(), mListFragmentCallback, new PrivateListAdapter.IMainListAdapterCallback() {
            @Override
            public void onAdvertDelete(Advertisement advertisement) {
                showConfirmationDialog(advertisement);
            }

            @Override
            public void onUserProfileForced() {
                // When the adapter forces the user profile, every footer element is hidden.
                mProgressBar.setVisibility(View.GONE);
                mButtonLoadNext.setVisibility(View.GONE);
                mTextNoOtherAdvert.setVisibility(View.GONE);
            }
        });
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.footer, null);
        // Footer views come from the separately inflated footer, not from the fragment layout, so
        // @InjectView cannot reach them.
        mTextNoOtherAdvert = mFooterView.findViewById(R.id.no_other_adverts);
        mProgressBar = mFooterView.findViewById(R.id.progress);
        mButtonLoadNext = mFooterView.findViewById(R.id.button_refresh);
        // Loads whatever page mCurrentPage holds; after page 1 succeeds it is already 2.
        mButtonLoadNext.setOnClickListener(v -> {
            mButtonLoadNext.setText(R.string.loading);
            loadRemotelyStoredAdverts(mCurrentPage, mPageSize);
        });
        mInfoBox = LayoutInflater.from(getActivity()).inflate(R.layout.no_adverts_info, null);

        // The footer is added before setAdapter, which ListView required on older Android
        // releases.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mMainListAdapter);
        // The list stays empty until the cleanup task finishes and its onFinally starts the actual
        // load.
        clearCachedAdvertsAndLoadCurrentPage();

        setHasOptionsMenu(true);
    }

    /**
     * Nastavi callback pro fragment
     */
    public void setListFragmentCallback(IListFragmentCallback callback) {
        mListFragmentCallback = callback;
    }


    /**
     * Smaze nactene inzeraty a znovu je nacte
     */
    private void clearCachedAdvertsAndLoadCurrentPage() {
        // Reset so the reload begins with the first server page.
        mCurrentPage = 1;
        new DeleteServerAdvertTask(getActivity()).execute();
    }

    /**
     * Nacte lokalne ulozene inzeraty
     */
    private void loadLocallyStoredAdverts() {
        // Newest-modified adverts come first. Any advert with no Photo rows is flagged
        // withoutPhoto.
        for (Advertisement advertisement : Advertisement.getByQuery(
                Advertisement.class,
                "userId='" + User.getUser().userId + "' order by modifiedDate desc")) {
            int photoCount = Photo.getCountByQuery(Photo.class, "advertId=" + advertisement.id.getId() + " order by creationDate desc");
            if (photoCount == 0) {
                advertisement.withoutPhoto = true;
            }
            mMainListAdapter.add(advertisement);
        }
    }

    /**
     * Nacte inzeraty, ktere jsou ulozene na serveru
     *
     * @param page
     *            cislo stranky
     * @param pageSize
     *            velikost stranky
     */
    private void loadRemotelyStoredAdverts(final int page, final int pageSize) {
        // For page 1 the progress bar shows and the button hides. For later pages the progress bar
        // hides and the button stays visible, showing the loading text set by its click listener.
        mProgressBar.setVisibility(page > 1 ? View.GONE : View.VISIBLE);
        mButtonLoadNext.setVisibility(page > 1 ? View.VISIBLE : View.GONE);
        mTextNoOtherAdvert.setVisibility(View.GONE);
        ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Get_User_Adverts_Loader);
        loader.setParams(new GetUserAdvertsParams(User.getUser(), page, pageSize));
        // Server adverts are appended after the local ones, and withoutPhoto is derived from a
        // missing imgUrl.
        loader.setLoaderCallback((IAdvanceLoaderCallback<List<Advertisement>>) ads -> {
            for (Advertisement advertisement : ads) {
                advertisement.withoutPhoto = advertisement.imgUrl == null;
                mMainListAdapter.add(advertisement);
            }
            // A short page marks the end. With pageSize 35 and 20 results, the button hides and
            // the no-more text shows. With exactly 35 the button stays, and a later empty page
            // then shows the text.
            mButtonLoadNext.setVisibility(ads.size() < pageSize ? View.GONE : View.VISIBLE);
            mTextNoOtherAdvert.setVisibility(ads.size() < pageSize ? View.VISIBLE : View.GONE);
            // The page advances only on success, so after a failure the button retries the same
            // page.
            ++mCurrentPage;
            mProgressBar.setVisibility(View.GONE);
            mButtonLoadNext.setText(R.string.load_next);
            showNoAdvertsInfoIfDoesntExist();
        });
        // Authorization errors also raise the unauthorized dialog before this handler restores the
        // retry button.
        loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> {
            mProgressBar.setVisibility(View.GONE);
            mButtonLoadNext.setVisibility(View.VISIBLE);
            mTextNoOtherAdvert.setVisibility(View.GONE);
            mButtonLoadNext.setText(R.string.load_next);
            showNoAdvertsInfoIfDoesntExist();
        }));
        loader.run();
    }

    /**
     * Nacte inzeraty
     */
    private void performInitialAdvertLoad() {
        mProgressBar.setVisibility(View.VISIBLE);
        mButtonLoadNext.setVisibility(View.GONE);
        mTextNoOtherAdvert.setVisibility(View.GONE);
        // Cleared first so repeated loads do not duplicate entries.
        mMainListAdapter.clear();
        loadLocallyStoredAdverts();
        loadRemotelyStoredAdverts(mCurrentPage, mPageSize);
    }

    /**
     * Pokud neexistuje zazna, pak zobrazi nastavnu zpravu a ukrzeje eleemnty,
     * ktere se zobrazuji v seznamu
     */
    private void showNoAdvertsInfoIfDoesntExist() {
        // When the adapter is empty, one placeholder Advertisement with price -100 is added and
        // the footer is hidden. The adapter is then non-empty, so later calls add no second
        // placeholder.
        if (mMainListAdapter.isEmpty()) {
            //Zobrazi ikonu, ze neexistuji zadna inzeraty atd
            Advertisement advertisement = new Advertisement();
            advertisement.price = -100;
            mMainListAdapter.add(advertisement);

            mProgressBar.setVisibility(View.GONE);
            mButtonLoadNext.setVisibility(View.GONE);
            mTextNoOtherAdvert.setVisibility(View.GONE);
        }


    }


    /**
     * Zobrazi dilog, zdali uzivatel chce smazat inzerat
     *
     * @param advertisement
     *            entita s inzeratem
     */
    private void showConfirmationDialog(final Advertisement advertisement) {
        Activity activity = requireActivity();
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(activity);
        confirmationDialog.setNegativeButton(activity.getString(R.string.back), null);
        confirmationDialog.setPositiveButton(activity.getString(R.string.delete), (dialogInterface, i) -> {
            showProgressDialog();
            // An advertId of 0 means the advert exists only in the database; any other advert goes
            // through the server first.
            if (advertisement.advertId == 0) {
                deleteLocalStoredAdvert(advertisement);
            } else {
                deleteRemotelyStoredAdvert(advertisement);
            }
        });
        confirmationDialog.setTitle(activity.getString(R.string.warning));
        confirmationDialog.setMessage(activity.getString(R.string.really_delete_ad));
        confirmationDialog.create().show();
    }

    /**
     * Smaze inzerat ulozeny pouze lokalne
     *
     * @param advertisement
     *            entita s inzeratem
     * @return true/false povedlo/nepovedlo se
     */
    private boolean deleteLocalStoredAdvert(Advertisement advertisement) {
        try {
            // Photos and the advert are deleted inside one transaction. endTx runs in finally
            // whether or not setTxSuccesfull was reached, and the adapter is updated before endTx.
            GenericModel.beginTx();
            Photo.deleteByQuery(Photo.class, "advertId=" + advertisement.id.getId(), true);
            advertisement.delete();
            GenericModel.setTxSuccesfull();
            mMainListAdapter.remove(advertisement);
            mMainListAdapter.notifyDataSetChanged();
            showNoAdvertsInfoIfDoesntExist();
            hideProgressDialog();
        } catch (Exception e) {
           Ln.e(e);
            // The callers shown here ignore this return value.
            return false;
        } finally {
            GenericModel.endTx();
        }
        return true;
    }

    /**
     * Smaze inzerat, ktery jiz byl nahran na server. Nejdrive se smaze na
     * serveru, pote v databazi
     *
     * @param advertisement
     *            entita s inzeratem
     */
    private void deleteRemotelyStoredAdvert(final Advertisement advertisement) {
        ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Advert_Delete_Loader);
        loader.setParams(new AdvertParams(User.getUser(), advertisement));
        // The local copy is removed only when the server responds true.
        loader.setLoaderCallback((IAdvanceLoaderCallback<Boolean>) response -> {
            if (response) {
                deleteLocalStoredAdvert(advertisement);
            }
        });
        // On failure the progress dialog is hidden and an alert toast is shown.
        loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> {
            hideProgressDialog();
            ToastWrapper.makeText(
                    getActivity(),
                    requireContext().getString(R.string.error_deleting_ad),
                    ToastWrapper.Style.ALERT
            );
        }));
        loader.run();
    }


    /**
     * Zobrazi progres o tom, ze probiha mazani inzeratu
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(requireContext().getString(R.string.deleting_ad));
        // Cancelable, so the user can dismiss it with back.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }


    /**
     * Skyje progres o tom, ze probiha mazani inzeratu
     */
    private void hideProgressDialog() {
        // Does nothing when no dialog has been created or it is already dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Rozhrani pro tridu hlavniho fragmnetu
     */
    public static interface IListFragmentCallback {

        public void onAdvertClick(Advertisement advertisement);

        public void onAddButtonClick();

        public void onUserProfileForced();

    }

    /**
     * Runs call off the main thread to drop every server-backed advert and its photos from the
     * database, so the server copies are reloaded fresh.
     */
    private class DeleteServerAdvertTask extends RoboAsyncTask {

        private DeleteServerAdvertTask(Context context) {
            super(context);
        }

        @Override
        public Object call() throws Exception {
            for (Advertisement advertisement : Advertisement.getByQuery(Advertisement.class,
                    "advertId <> 0")) {
                Photo.deleteByQuery(Photo.class, "advertId=" + advertisement.id);
                advertisement.delete();
            }
            return null;
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // onFinally runs after success or an exception, on the UI thread, so the initial load
            // happens even when the cleanup fails.
            performInitialAdvertLoad();
        }
    }
}
