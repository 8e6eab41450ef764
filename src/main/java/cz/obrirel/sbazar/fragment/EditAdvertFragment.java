/*
 * Drives a form for creating or editing a classified advert. In create mode, three pages (text,
 * price and photos; category; contact and town) sit in a view pager and are checked one at a time;
 * edit mode stacks the same three views in one scrolling layout with a single save button. Each
 * validate method copies widget values into the shared mAdvertisement and mUser models, and the
 * same methods run silently from onPause so that a draft is kept locally, or an untouched draft is
 * deleted. Phone and e-mail changes go through server verification loaders, which either re-run
 * validateAndSave or open a PIN or e-mail confirmation screen. Saving modifies an advert already
 * on the server or publishes a new one, then reports back through IEditAdvertCallback.
 */
package cz.obrirel.sbazar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.obrirel.sbazar.ExtendedEditText;
import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.PriceEnum;
import cz.obrirel.sbazar.PublishHelper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.activity.EmailValidationActivity;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.activity.PinValidationActivity;
import cz.obrirel.sbazar.activity.RoboActionBarActivity;
import cz.obrirel.sbazar.activity.SelectCategoryActivity;
import cz.obrirel.sbazar.adapter.LocationSuggestionAdapter;
import cz.obrirel.sbazar.component.CustomViewPager;
import cz.obrirel.sbazar.component.EditTextWithCalculator;
import cz.obrirel.sbazar.component.FixedSpeedScroller;
import cz.obrirel.sbazar.component.SnackBarView;
import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.BaseSingleAdvertLoader;
import cz.obrirel.sbazar.loader.GetUserAdvertDetailLoader;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.ValidatePhoneLoader;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.base.ISimpleLoaderCallback;
import cz.obrirel.sbazar.loader.param.AdvertDetailParams;
import cz.obrirel.sbazar.loader.param.AdvertParams;
import cz.obrirel.sbazar.loader.param.CategoryHintParams;
import cz.obrirel.sbazar.loader.param.EmailVerificationParams;
import cz.obrirel.sbazar.loader.param.ImageLoaderParams;
import cz.obrirel.sbazar.loader.param.PinLoaderParams;
import cz.obrirel.sbazar.loader.param.SwitchAdvertParmas;
import cz.obrirel.sbazar.model.AdvertDetail;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Category;
import cz.obrirel.sbazar.model.Location;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.util.ConnectivityUtil;
import cz.obrirel.sbazar.util.ImageProcessorTask;
import cz.obrirel.sbazar.util.ToastWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;
import roboguice.util.RoboAsyncTask;

public class EditAdvertFragment extends AbstractFragment {

	/**
	 * Results for these two codes make onActivityResult re-read the stored user, so that
	 * mActualPhone and mActualEmail follow what the confirmation screens left behind.
	 */
	private static final int PIN_VALIDATION_REQUEST_CODE = 8989;
	private static final int EMAIL_VALIDATION_REQUEST_CODE = 8990;
	public static final String REGEX_EMAIL = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}";
	/**
	 * Accepts an optional +420 prefix followed by three groups of three digits, each gap allowing
	 * at most one space; no other separators are allowed.
	 */
	public static final String REGEX_PHONE = "^(\\+420)? ?[0-9]{3} ?[0-9]{3} ?[0-9]{3}$";
	/**
	 * Camera, gallery and category-chooser results are routed by these codes in onActivityResult.
	 */
	public static final int REQUEST_CODE_CAMERA = 10;
	public static final int REQUEST_CODE_GALLERY = 11;
	public static final int REQUEST_CODE_CATEGORY_CHOOSER = 1000 ;
	
	/**
	 * True exactly when the constructor received an advertisement; it picks the layout, and it
	 * decides whether pages live in the pager or are stacked.
	 */
	private boolean mEditMode;
	private Advertisement mAdvertisement;
	private CustomViewPager mViewPager;
	/**
	 * Index 0 to 2 of the pager page on screen, set only by updateView; goNext and goBack read it
	 * to decide which form to validate. It stays 0 in edit mode, where no pager exists.
	 */
	private int mActualPage;
	/**
	 * Whether the action bar currently shows the calculator field; the home button and
	 * manageOpenPriceInput close it when set.
	 */
	private boolean mCalculatorVisible;
	private ExtendedEditText mCalculatorTextView;
	private ActionBar mActionBar;
	/**
	 * Display options captured in onViewCreated before the calculator switches the bar to its
	 * custom view, and restored when the calculator closes.
	 */
	private int mActioBarOptions;
	private String mTest;
	private User mUser;
	private AutoCompleteTextView mTextTown;
	private CheckBox mCheckShowMobile;
	private EditText mText;
	private TextView mTextMobile,mTextEmailSend;
	private ExtendedEditText mPrice;
	private Button mCamera;
	private Button mGallery;
	private Button mSave;
	private Button mCategoryChooser;
	private TextView mTextMagicSelectedCategory;
	/**
	 * The two labels offered in the calculator dropdown, in the order free then deal; the adapter
	 * positions index into this order.
	 */
	private final String[] frees = { SbazarApplication.Companion.getAppContext().getString(R.string.free), SbazarApplication.Companion.getAppContext().getString(R.string.deal) };
	private LinearLayout mEditModeLayout;
	private LinearLayout mImagesLayout;
	/**
	 * Set before the camera or gallery opens, because onPause runs while that screen is in front;
	 * it keeps saveUnfinishedAdvert from deleting a draft that has nothing else typed yet.
	 * processImage clears it.
	 */
	private boolean mAddingPhoto = false;
	/**
	 * Town shared by the advert and the user; setLocation replaces it when a suggestion is taken,
	 * and getThirdPage reinitialises it from the user or from the advert.
	 */
	private Location mLocation;
	/**
	 * One Back and one Next button per pager page, indexed by page position and filled in newPage,
	 * so the size 3 must match getCount.
	 */
	private Button[] mBack = new Button[3];
	private Button[] mNext = new Button[3];
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mConnectivityReceiver;
	private SnackBarView mNoInternetSnackBar;
	/**
	 * First suggestion reported by the town adapter; it is used as a fallback when the town field
	 * loses focus while the adapter holds no items.
	 */
	private Location mFirstSuggestedLocation;
	private Category mSelectedCategory;
	private EditText mTitle;
	/**
	 * Set by the text watchers, the calculator and photo processing. prepareLayout clears it at
	 * the end, so filling the fields with existing data does not count as an edit.
	 */
	private boolean mEdited;
	/**
	 * Action-bar title for each pager page; updateView indexes it by page position.
	 */
	public String [] titles = {SbazarApplication.Companion.getAppContext().getString(R.string.create_adv), SbazarApplication.Companion.getAppContext().getString(R.string.create_adv_choose_catgory), SbazarApplication.Companion.getAppContext().getString(R.string.create_adv_contact)};
	/**
	 * Maps each displayed photo to its row view, so a delete can find and remove the right row.
	 */
	private Map<Photo, View> mPhotoViewGroupMap = new HashMap<>();
	private IEditAdvertCallback mEditAdvertCallback;
	/**
	 * Last phone and e-mail known to be confirmed or under verification; a field value that
	 * differs from these forces re-verification in validateProfileForm.
	 */
	private String mActualPhone;
	private String mActualEmail;
	/**
	 * Path of the image file that processImage reads; createImageFile sets it for camera shots,
	 * and the gallery branch of onActivityResult sets it to its cache copy.
	 */
	private String mPictureTempPath;
	
	/**
	 * A null advertisement means create mode, in which prepareLayout builds and stores a fresh
	 * Advertisement before anything is typed.
	 */
	public EditAdvertFragment(Advertisement advertisement, IEditAdvertCallback creationCallback)
	{
		super();
		this.mAdvertisement = advertisement;
		this.mEditMode = advertisement != null;
		this.mEditAdvertCallback = creationCallback;
	}
	
	@Override
	public void onSaveInstanceState(Bundle save)
	{
		super.onSaveInstanceState(save);
		save.putString("test", mTest);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		return inflater.inflate(mEditMode ? R.layout.edit_advert_fragment : R.layout.create_advert_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The bar's display options are captured before initCalculator or the calculator can
		// change them. The user is loaded before prepareLayout because the pages read mUser and
		// mLocation.
		mActionBar = ((RoboActionBarActivity) requireActivity()).getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActioBarOptions = mActionBar.getDisplayOptions();
		mUser = User.getUser();
		mLocation = new Location(mUser);
		mActualPhone = mUser.mobile;
		mActualEmail = mUser.email;
		prepareLayout();
		initCalculator();
	}

	/**
	 * The calculator is an ExtendedEditText set as the action bar's custom view; it only shows
	 * once setCalculatorActionViewEnabled adds DISPLAY_SHOW_CUSTOM.
	 */
	private void initCalculator() {
		mActionBar.setCustomView(R.layout.calculator_view);
		mCalculatorTextView = mActionBar.getCustomView().findViewById(R.id.calc);

		// Calls setDropDownAlwaysVisible by reflection so the label dropdown stays open; if the
		// call fails, the stack trace is printed and the dropdown keeps its default behaviour.
		try {
			Method setDropDownAlwaysVisible = mCalculatorTextView.getClass().getMethod("setDropDownAlwaysVisible", boolean.class);
			setDropDownAlwaysVisible.invoke(mCalculatorTextView, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mCalculatorTextView.setOnEditorActionListener((v, actionId, event) -> {
			finishCalc(v);
			return true;
		});

		// A TextView holds a single editor-action listener, so this one, which reacts only to
		// IME_ACTION_DONE, is the one in effect after the listener set just above.
		mCalculatorTextView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
			if (actionId== EditorInfo.IME_ACTION_DONE) {
				finishCalc(v);
				return true;
			}
			return false;
		});
		mCalculatorTextView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The suffix appears only while there is text, so an empty calculator shows no
				// currency mark.
				EditAdvertFragment.this.mCalculatorTextView.setSuffix(s.length() > 0 ? " Kč" : "");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{ }
			
			@Override
			public void afterTextChanged(Editable s)
			{	}
		});
		
		// Gaining focus, which setCalculatorActionViewEnabled(true) requests, brings up the
		// keyboard together with the free/deal dropdown.
		mCalculatorTextView.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				showKeyboard(mCalculatorTextView);
				mCalculatorTextView.showDropDown();
			}
		});

		mCalculatorTextView.setOnClickListener(v -> mCalculatorTextView.showDropDown());

		List<String> frees = Arrays.asList(this.frees);

		CalculatorAdapter adapter = new CalculatorAdapter(requireActivity(), frees );

		mCalculatorTextView.setAdapter(adapter);
		mCalculatorTextView.setDropDownWidth(Helper.getDisplayWidth(requireActivity()));
		mCalculatorTextView.setDropDownVerticalOffset(getResources().getDimensionPixelSize(R.dimen.vertical_offset_dropdown_calc));
		mCalculatorTextView.setDropDownBackgroundResource(R.color.white);

		// Picking a label writes the label itself into the price field with no suffix;
		// validateAdvertForm later fails to parse it as a number and maps it through
		// PriceEnum.getByName.
		mCalculatorTextView.setOnItemClickListener((parent, v, position, id) -> {
			mEdited = true;
			mPrice.setSuffix("");
			mPrice.setText(adapter.getItem(position));
			setCalculatorActionViewEnabled(false);
			Helper.hideKeyboard(requireActivity(), mPrice);

		});
	}

	/**
	 * An empty calculator clears the price; otherwise its text is copied with the currency suffix.
	 * Helper then merges the text into the advertisement, and setFormattedPrice redraws the field
	 * from the advertisement, so the field shows the value that was actually stored.
	 */
	private void finishCalc(View v) {
		mEdited = true;
		if (mCalculatorTextView.getText().length() > 0)
		{
			mPrice.setText(mCalculatorTextView.getText());
			mPrice.setSuffix(" " + SbazarApplication.Companion.getAppContext().getString(R.string.kc));
		} else {
			mPrice.setText("");
			mPrice.setSuffix("");
		}
		Helper.convertAndMergePriceToAdvertisement(mAdvertisement, mPrice.getText().toString());
		setFormattedPrice(mAdvertisement);
		Helper.hideKeyboard(requireActivity(), v);
		setCalculatorActionViewEnabled(false);
	}

	/**
	 * Enabling clears the calculator, turns off the drawer indicator so home acts as an up arrow,
	 * and switches to the custom view; requestFocus then fires the focus listener that opens the
	 * keyboard and the dropdown. Disabling restores the options saved in onViewCreated.
	 */
	private void setCalculatorActionViewEnabled(boolean enabled)
	{
		if (enabled)
		{	
			mCalculatorVisible = true;
			mCalculatorTextView.setText("");
			mCalculatorTextView.setSuffix("");
			((MainActivity)requireActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
			mCalculatorTextView.requestFocus();
			}
			else
			{
				mCalculatorVisible = false;
				((MainActivity)requireActivity()).mDrawerToggle.setDrawerIndicatorEnabled(true);
				mActionBar.setDisplayOptions(mActioBarOptions);
			}
		}
		private void showConfirmationDialog(final Photo photo)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
			builder.setNegativeButton(SbazarApplication.Companion.getAppContext().getString(R.string.cancel), null);
			// The blocking progress dialog opened here is closed by updateLayoutAfterPhotoDelete
			// on success, or by the failure callback in deleteLocalPhoto.
			builder.setPositiveButton(SbazarApplication.Companion.getAppContext().getString(R.string.delete), (dialog, which) -> {
				showProgressDialog();
				deleteLocalPhoto(photo);
			});
			builder.setTitle(SbazarApplication.Companion.getAppContext().getString(R.string.warning));
			builder.setMessage(SbazarApplication.Companion.getAppContext().getString(R.string.really_delete_photo));
			builder.create().show();
		}

		/**
		 * A strip with the app background colour, placed between the three stacked views in edit
		 * mode.
		 */
		private View getSeparatorForEditModeView() {
			View view = new View(requireActivity());
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.edit_mode_separator_height)));
			view.setBackgroundResource(R.drawable.app_background);
			return view;
		}

		private void prepareLayout()
		{
			// Edit mode builds all three views at once inside one layout and fills them from the
			// existing advert. Create mode hands page building to the pager adapter through
			// newPage.
			if(mEditMode)
			{
				mActionBar.setTitle(SbazarApplication.Companion.getAppContext().getString(R.string.ad_edit));
				mEditModeLayout = getView().findViewById(R.id.edit_mode_layout);
				mEditModeLayout.addView(getFirstPage());
				mEditModeLayout.addView(getSeparatorForEditModeView());
				mEditModeLayout.addView(getSecondPage());
				mEditModeLayout.addView(getSeparatorForEditModeView());
				mEditModeLayout.addView(getThirdPage());
				showAdvertisement(mAdvertisement);
				// The category is resolved only after showAdvertisement, which may already have
				// set mSelectedCategory from a hint; a local lookup by server id replaces that
				// value, even when the lookup returns null.
				mSelectedCategory = Category.getCategoryByServerId(mAdvertisement.categoryId);
				mSave = getView().findViewById(R.id.save);
				mSave.setOnClickListener(v -> validateAndSave());
				
			}
			else
			{
				mActionBar.setTitle(titles[0]);
				mViewPager = getView().findViewById(R.id.viewpager_edit_form);
				try
				{
					// Swaps the pager's private scroller for a FixedSpeedScroller, so
					// setCurrentItem animates at that scroller's speed; if the field cannot be
					// reached, the error is logged and the default scroller stays.
					Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
					scrollerField.setAccessible(true);
					FixedSpeedScroller scroller = new FixedSpeedScroller(requireActivity());
					scrollerField.set(mViewPager,scroller);
				}
				catch(Throwable e)
				{
					Ln.e(e);
				}
				// Pages change only through setCurrentItem in goNext and goBack, after each page's
				// validation.
				mViewPager.setPagingEnabled(false);
				// A limit of 5 exceeds the 3 pages, so every page stays instantiated. Fields such
				// as mTitle and mTextTown, assigned when a page is built, therefore keep pointing
				// at live views, and destroyItem never has to remove anything.
				mViewPager.setOffscreenPageLimit(5);
				mViewPager.setAdapter(new PagerAdapter()
				{
					@Override
					public Object instantiateItem(ViewGroup container, int position)
					{
						View page = newPage(position);
						container.addView(page);
						return page;
					}
					
					@Override
					public void destroyItem(ViewGroup container, int position, Object object)
					{	}
					
					@Override
					public boolean isViewFromObject(View view, Object object)
					{
						return view == object;
					}
					
					@Override
					public int getCount()
					{
						// This count of 3 must match titles, mBack and mNext.
						return 3;
					}
				});

				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position)
					{
						updateView(position);

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{
					}

					@Override
					public void onPageScrollStateChanged(int state)
					{
					}
				});

				// The new draft is saved at once so it has a local id for photos and later saves;
				// saveUnfinishedAdvert deletes it again if nothing was entered.
				mAdvertisement = new Advertisement();
				mAdvertisement.userId = mUser.userId;
				mAdvertisement.setLocation(mLocation);
				mAdvertisement.save();
			}
			
			// Cleared after the initial filling, because setting text on mTitle and mText already
			// fired the watchers.
			mEdited = false;
			
		}

	/**
	 * Called from onPause. The silent validations copy whatever the widgets hold into the models
	 * without toasts, although validateProfileForm(false) can still mark the phone or e-mail
	 * unconfirmed and save the user. Without edits, edit mode or a pending photo, the draft
	 * created in prepareLayout is deleted, and a failing delete is only logged.
	 */
	public void saveUnfinishedAdvert() {
		if(mEdited || mEditMode || mAddingPhoto ) {

			if (mUser != null) {
				mAdvertisement.userId = mUser.userId;
				mAdvertisement.setLocation(mLocation);
			}
			validateAdvertForm(false);
			validateCategoriesForm(false);
			validateProfileForm(false, ConnectivityUtil.isConnected(requireActivity()));
			Log.e("EditAdvertFragment", "upgrading - save unfinished advert ");
			mAdvertisement.save();
		} else {
			try
			{
				mAdvertisement.delete();
			}
			catch (Exception e)
			{
				Log.e("EditAdvertFragment", "Exception while deleting empty advert.", e);
			}
		}
	}

	private void goBack() {
			// Page 0 hides its Back button; the guard also keeps the index from going below 0.
			if(mActualPage > 0) {
				mViewPager.setCurrentItem(mActualPage - 1);
			}
		}

			/**
			 * Only the current page is validated. Pages 0 and 1 advance; page 2 saves when
			 * connected and otherwise shows a toast. Profile validation returns false while a
			 * phone or e-mail check runs, and that check calls validateAndSave itself when it
			 * succeeds.
			 */
			private void goNext() {
		boolean isConnected = ConnectivityUtil.isConnected(requireActivity());
				 if( mActualPage == 0  &&  !validateAdvertForm(true)) {
				 	return;
				 }
				 if( mActualPage == 1  &&  !validateCategoriesForm(true)) {
				 	return;
				 }
				 if( mActualPage == 2  &&  !validateProfileForm(true, isConnected)) {
				 	return;
				 }

				 // Move to next page or save
				 if( mActualPage < 2 ) {
				 	mViewPager.setCurrentItem(mActualPage + 1);
				 } else if(isConnected){
				 	save();
				 } else {
					 Toast.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.edit_no_connection), Toast.LENGTH_SHORT).show();
				 }
		}

	/**
	 * The && chain stops at the first failing form, so only that form's toast appears. Used by the
	 * edit-mode save button, the e-mail DONE key and the verification callbacks.
	 */
	private void validateAndSave() {
		boolean isConnected = ConnectivityUtil.isConnected(requireActivity());
		if(validateAdvertForm(true) && validateCategoriesForm(true) && validateProfileForm(true, isConnected)) {
					 if(isConnected) {
						 save();
					 } else {
						 Toast.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.edit_no_connection), Toast.LENGTH_SHORT).show();
					 }
				 }
	}

	private boolean validateAdvertForm(boolean showNotifications) {
			// Check if title and description has filled
		if(showNotifications) {
			// With notifications off, the empty and short-title checks are skipped, so a draft may
			// hold a title of 0 to 2 characters.
			if (mTitle.length() == 0) {
				ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.enter_ad_title), ToastWrapper.Style.ALERT);
				return false;
			}

			if (mTitle.length() < 3) {
				Toast.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.check_title_char_count_3), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		// The 50-character limit applies even in silent mode; when it fails, the method returns
		// before title, text and price are copied into the advertisement. A 49-character title
		// passes, and a 50-character one does not.
		if (mTitle.length() >= 50) {
			Toast.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.check_title_char_count_50), Toast.LENGTH_LONG).show();
			return false;
		}

		mAdvertisement.title = mTitle.getText().toString();


		if(showNotifications) {
			// The 1000-character description limit is enforced only interactively; silent saves
			// copy the text whatever its length.
			if (mText.length() >= 1000) {
				Toast.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.check_char_count), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		mAdvertisement.text = mText.getText().toString();

		// Process price
		String sPrice = mPrice.getText().toString();

		try
		{
			// When the field ends with the currency string, the last two characters and all
			// whitespace are removed before Integer.decode; a plain "1500" decodes to 1500 with
			// type CENA.
			if (sPrice.endsWith(SbazarApplication.Companion.getAppContext().getString(R.string.kc))) {
				sPrice = sPrice.substring(0, sPrice.length() - 2);
				sPrice = sPrice.replaceAll("\\s+", "");
			}
			mAdvertisement.price = Integer.decode(sPrice);
			mAdvertisement.priceType = PriceEnum.CENA.ordinal();
		}
		catch (NumberFormatException e)
		{
			// Text that is not a number, such as a dropdown label, is mapped to a PriceEnum by
			// name, with price 0; priceByAgreement is true only for DOHODOU.
			PriceEnum priceType = PriceEnum.getByName(sPrice);
			
			mAdvertisement.price = 0;
			mAdvertisement.priceType = priceType.ordinal();
			mAdvertisement.priceByAgreement = (priceType == PriceEnum.DOHODOU);
		}

		if(showNotifications) {
			// Interactive saves reject the combination of price 0 and priceType ordinal 0.
			if (mAdvertisement.price == 0 && mAdvertisement.priceType == 0) {
				ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.enter_price), ToastWrapper.Style.ALERT);
				return false;
			}
		}

		return true;
	}

	private boolean validateCategoriesForm(boolean showNotifications) {
		if(showNotifications) {
			// In silent mode a missing selection leaves the advertisement's earlier categoryId
			// untouched.
			if (mSelectedCategory == null) {
				ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.no_category_chosen), ToastWrapper.Style.ALERT);
				return false;
			}
		}

		if(mSelectedCategory!=null) {
					mAdvertisement.categoryId = mSelectedCategory.categoryId;
				}

		return true;
	}

	private boolean validateProfileForm(boolean showNotifications, boolean hasConnectivity) {

		if(showNotifications) {
			// Checks run in this order: town, e-mail present, e-mail format, phone present. The
			// first failure toasts, moves focus to that field and returns.
			if (!mLocation.isValid()) {
				ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.no_town_entered), ToastWrapper.Style.ALERT);
				mTextTown.requestFocus();
				return false;
			}

			String email = mTextEmailSend.getText().toString();
			if (email.length() == 0) {
				ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.no_email_entered), ToastWrapper.Style.ALERT);
				mTextEmailSend.requestFocus();
				return false;
			}
			if (!Helper.validateEmailAddress(email)) {
				ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.wrong_mail_format), ToastWrapper.Style.ALERT);
				mTextEmailSend.requestFocus();
				return false;
			}

			if (mTextMobile.getText().length() == 0) {
				ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.no_phone_entered), ToastWrapper.Style.ALERT);
				mTextMobile.requestFocus();
				return false;
			}
		}

		// Example: the user types a new number. The user is saved as unconfirmed and
		// verifyPhoneNumber starts, returning false. verifyPhoneNumber sets mActualPhone to the
		// typed number, so once the server confirms it and validateAndSave re-runs,
		// confirmedMobile is true, the texts match, and this block is skipped.
		if( !mUser.confirmedMobile || (mActualPhone != null && !mActualPhone.equals(mTextMobile.getText().toString()))) {
			mUser.mobile = mTextMobile.getText().toString();
			mUser.mobileAuthorized = false;
			mUser.confirmedMobile = false;
			mUser.save();
			if(showNotifications && hasConnectivity) {
				verifyPhoneNumber(mUser.mobile);
				return false;
			}
		}

		// The same scheme for the e-mail; interactively it is reached only after the phone passed,
		// so at most one verification runs per attempt.
		if( !mUser.confirmedEmail || (mActualEmail != null && !mActualEmail.equals(mTextEmailSend.getText().toString()))) {
			mUser.email = mTextEmailSend.getText().toString();
			mUser.emailAuthorized = false;
			mUser.confirmedEmail = false;
			mUser.save();
			if(showNotifications && hasConnectivity) {
				verifyEmail(mUser.email);
				return false;
			}
		}

				// Contact data is copied into the advertisement, then saveUser writes it back to
				// the user so that the next new advert starts prefilled.
				mAdvertisement.showMobile = mCheckShowMobile.isChecked();
				mAdvertisement.name = mUser.name;
				mAdvertisement.mobile = mTextMobile.getText().toString();
				mAdvertisement.email = mTextEmailSend.getText().toString();
				mAdvertisement.setLocation(mLocation);

		saveUser();
		return true;
	}

	/**
	 * Create mode's getThirdPage prefills the phone, show-mobile flag, e-mail and town from these
	 * user fields.
	 */
	private void saveUser() {
		mUser.mobile = mAdvertisement.mobile;
		mUser.name = mAdvertisement.name;
		mUser.setLocation(mAdvertisement.getLocation());
		mUser.email = mAdvertisement.email;
		mUser.showMobile = mAdvertisement.showMobile;
		mUser.save();
	}
		
		private void openPinValidationActivity()
		{
			// The advertisement is stored before the confirmation screen opens, because this
			// fragment pauses while that screen is in front; the result comes back under
			// PIN_VALIDATION_REQUEST_CODE.
			mAdvertisement.save();
			Intent intent = new Intent(requireActivity(), PinValidationActivity.class);
			intent.putExtra("user", mUser);
			intent.putExtra("phone", mTextMobile.getText().toString());
			startActivityForResult(intent, PIN_VALIDATION_REQUEST_CODE);
		}

	private void openEmailValidationActivity()
	{
		// Same as openPinValidationActivity, but for the e-mail screen and
		// EMAIL_VALIDATION_REQUEST_CODE.
		mAdvertisement.save();
		Intent intent = new Intent(requireActivity(), EmailValidationActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("email", mTextEmailSend.getText().toString());
		startActivityForResult(intent, EMAIL_VALIDATION_REQUEST_CODE);
	}

		private void updateView(int position)
		{
			// Called from the page-change listener. Each time page 1 appears, the category hint
			// loader runs on the current title; a non-null answer replaces mSelectedCategory, and
			// a null answer or a failure shows the not-yet-chosen text.
			mActualPage = position;
			mActionBar.setTitle(titles[position]);
			
			if(position==1)
			{
				mTextMagicSelectedCategory.setText(SbazarApplication.Companion.getAppContext().getString(R.string.finding_out));
				ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Category_Hint_Loader);
				loader.setParams(new CategoryHintParams(mTitle.getText().toString()));
				loader.setLoaderCallback(new IAdvanceLoaderCallback<Category>()
				{
					
					@Override
					public void onSuccessLoad(Category result)
					{
						if(result!=null)
						{
							mSelectedCategory = result;
							mTextMagicSelectedCategory.setText(Category.getFullPathToCategory(result));
						}
						else
						{
							unableToMakeMagic();
						}
					}
				});
				loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> unableToMakeMagic()));
				loader.run();
			}
		}
		
		private View newPage(int position)
		{
			LayoutInflater inflater = LayoutInflater.from(requireActivity());
			View page = null;
			// Page 0, which holds text and photos, uses the scrolling container; pages 1 and 2 use
			// the plain one.
			if(position>0)
			{
				page = inflater.inflate(R.layout.create_advert_fragment_page,null);
			}
			else
			{
				page = inflater.inflate(R.layout.create_advert_fragment_page_scroll,null);
			}
			LinearLayout layout = page.findViewById(R.id.ll_edit_form);
			View view = null;
			mNext[position] = page.findViewById(R.id.next);
			mBack[position] = page.findViewById(R.id.back);

			switch (position) {
				case 1:
					view = getSecondPage();
					mBack[1].setVisibility(View.VISIBLE);
					mNext[1].setText(R.string.next);
					// Only page 2 keeps its no-internet bar, and ConnectivityReceiver shows or
					// hides it; its action triggers a back press, and leaving the form runs
					// onPause, which stores the draft.
					page.findViewById(R.id.no_internet_snackbar).setVisibility(View.GONE);
					break;
				case 2:
					view = getThirdPage();
					mBack[2].setVisibility(View.VISIBLE);
					mNext[2].setText(R.string.finish);
					mNoInternetSnackBar = page.findViewById(R.id.no_internet_snackbar);
					if( mNoInternetSnackBar!=null) {
						mNoInternetSnackBar.setMessage(getResources().getString(R.string.create_adv_no_internet));
						mNoInternetSnackBar.setAction(R.string.create_adv_no_internet_save_unfinished, v -> requireActivity().onBackPressed());
					}
					break;
				default:
					view = getFirstPage();
					mBack[0].setVisibility(View.GONE);
					mNext[0].setText(R.string.next);
					break;
			}

			// Both buttons hide the keyboard after navigating, because the next page has no
			// focused field of its own.
			mNext[position].setOnClickListener(v -> {
				goNext();
				Helper.hideKeyboard(requireActivity(), v);
			});

			mBack[position].setOnClickListener(v -> {
				goBack();
				Helper.hideKeyboard(requireActivity(), v);
			});
			layout.addView(view);

			return page;
		}

		/**
		 * Used by both modes. mText, mTitle, mPrice and the photo widgets are reassigned on every
		 * call, so they always refer to the most recently inflated views.
		 */
		private View getFirstPage()
		{
			LayoutInflater inflater = LayoutInflater.from(requireActivity());

			View view = inflater.inflate(R.layout.edit_form_advert,null);
			mText = view.findViewById(R.id.text);
			mTitle = view.findViewById(R.id.title);
			if(mEditMode) {
				// Fields start enabled here; loadPhotos' detail callback enables them again once
				// server data has been written in.
				mText.setEnabled(mEditMode);
				mTitle.setEnabled(mEditMode);
			}
			
			mText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					mEdited = true;
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});
			
			mTitle.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					mEdited = true;
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});
			mPrice = view.findViewById(R.id.price);
			// Focus on the price field opens the action-bar calculator instead of typing in place;
			// finishCalc or a label pick writes the result back.
			mPrice.setOnFocusChangeListener((v, hasFocus) -> {
				if(hasFocus) {
					setCalculatorActionViewEnabled(true);
				}
			});
			mCamera = view.findViewById(R.id.camera);
			mGallery = view.findViewById(R.id.gallery);
			mImagesLayout = view.findViewById(R.id.images);
			// Edit mode shows the advert's existing photos; a new draft starts with an empty photo
			// list.
			if(mEditMode)
			{
				loadPhotos(mAdvertisement);
			}
			mCamera.setOnClickListener(v -> {
				takePicture();
			});

			mGallery.setOnClickListener(v -> {
				pickFromGallery();
			});
			return view;
		}

		private void fillImagesLayout(List<Photo> photos)
		{
			for(Photo photo : photos)
			{
				addPhotoToLayout(photo);
			}
		}
		
		private void addPhotoToLayout(final Photo photo)
		{
			LayoutInflater inflater = LayoutInflater.from(requireActivity());
			View photoLayout = inflater.inflate(R.layout.photolistview, null);
			final NetworkImageView imageView = photoLayout.findViewById(R.id.image);
			ImageButton buttonDelete = photoLayout.findViewById(R.id.photo_delete);

			buttonDelete.setOnClickListener(v ->
					showConfirmationDialog(photo)
			);

			View loader = photoLayout.findViewById(R.id.loader);
			// Photos holding local bytes are decoded in the background by ImageLoaderTask; the
			// others load from their URL plus Config.IMAGE_PARAMS, and the spinner is hidden in
			// the load callback.
			if(photo.data!=null)
			{
				imageView.setOnlyLoadFromLocal(true);
				new ImageLoaderTask(requireActivity(), photo, imageView, loader).execute();
			}
			else
			{
				String url = photo.url+Config.IMAGE_PARAMS;
				imageView.setTag(url);
				Helper.loadPicture(requireActivity(), imageView, url, container -> loader.setVisibility(View.INVISIBLE));
			}
			// The row is registered in the map before it is shown, so the delete button's later
			// lookup always finds it.
			mPhotoViewGroupMap.put(photo, photoLayout);
			photoLayout.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_in));
			mImagesLayout.addView(photoLayout);
		}
		private View getSecondPage()
		{
			LayoutInflater inflater = LayoutInflater.from(requireActivity());
			View view = inflater.inflate(R.layout.edit_form_category,null);
			// Both fields are read from the same view id, so the hint text and the chooser text
			// end up on one widget. Tapping it opens the category screen with the current choice,
			// or with the title as a search text when nothing is chosen.
			mTextMagicSelectedCategory = view.findViewById(R.id.magic_selected_category);
			mCategoryChooser = view.findViewById(R.id.magic_selected_category);
			mCategoryChooser.setOnClickListener(v -> {
				Intent intent = new Intent(requireActivity(), SelectCategoryActivity.class);
				if(mSelectedCategory!=null)
				{
					intent.putExtra("category", mSelectedCategory);
				}
				else
				{
					intent.putExtra("text", mTitle.getText().toString());
				}
				startActivityForResult(intent , REQUEST_CODE_CATEGORY_CHOOSER);
			});
			return view;
		}
		
		/**
		 * Create mode prefills from the user profile, and edit mode prefills from the
		 * advertisement; mLocation is replaced to match either source before the town text is set.
		 */
		private View getThirdPage()
		{
			LayoutInflater inflater = LayoutInflater.from(requireActivity());
			View view = inflater.inflate(R.layout.edit_form_profile,null);
			mTextTown = view.findViewById(R.id.town);
			mTextEmailSend = view.findViewById(R.id.emailSend);

			mTextMobile = view.findViewById(R.id.mobil);

			mCheckShowMobile = view.findViewById(R.id.showMobile);

			mTextTown.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
				// The NEXT key on the town field moves focus to the e-mail field, which also fires
				// the town focus-loss handler below.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					mTextEmailSend.requestFocus();
					return true;
				}
				return false;
			});
			mTextEmailSend.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
			 		mTextMobile.requestFocus();
					return true;
				}
				return false;
			});
			// Only one editor-action listener is kept per view, so the e-mail field's DONE key,
			// which starts validateAndSave, is the behaviour that remains.
			mTextEmailSend.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
		 		if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateAndSave();
					return true;
				}
				return false;
			});
			if(!mEditMode)
			{
			mTextMobile.setText(mUser.mobile);
			mCheckShowMobile.setChecked(mUser.showMobile);
			mTextEmailSend.setText(mUser.email);
				mLocation = new Location(mUser);
			}
			else
			{
				mTextMobile.setText(mAdvertisement.mobile);
				mCheckShowMobile.setChecked(mAdvertisement.showMobile);
				mTextEmailSend.setText(mAdvertisement.email);
				mLocation = mAdvertisement.getLocation();
			}
			mTextTown.setText(mLocation.localityName);

			// The adapter reports its first suggestion through this callback, which keeps it for
			// the focus-loss fallback.
			final LocationSuggestionAdapter adapter = new LocationSuggestionAdapter(requireActivity(), R.layout.suggestion_town, firstSuggestedLocation -> {
				mFirstSuggestedLocation = firstSuggestedLocation;
			});
			mTextTown.setAdapter(adapter);
			mTextTown.setOnItemClickListener((parent, view1, position, id) -> {
				Location location = ((LocationSuggestionAdapter) parent.getAdapter()).getItem(position);
				setLocation(location);
			});

			/*  Force chosen Town from dropdown or first selected Town autocomplete */
			mTextTown.setOnFocusChangeListener((v, hasFocus) -> {
				// On focus loss the first listed suggestion is taken; failing that, the stored
				// first suggestion if it is valid. Otherwise mLocation keeps its old value, and
				// free text typed into the field never becomes a location.
				if(!hasFocus) {
					if (!adapter.isEmpty()) {
						setLocation(adapter.getItem(0));
					} else if (mFirstSuggestedLocation != null && mFirstSuggestedLocation.isValid()) {
						setLocation(mFirstSuggestedLocation);
					}
				}
			});

			return view;
		}

	/**
	 * A null location is ignored. Otherwise the location is written to the user, which is saved,
	 * and to the advertisement, which is not saved here; the field text is replaced by the
	 * location's locality name.
	 */
	private void setLocation(Location location) {
		if(location!=null)
		{
			mUser.setLocation(location);
			mLocation = location;
			mAdvertisement.setLocation(location);
			mTextTown.setText(mLocation.localityName);
			mUser.save();
		}
		}
		
		/**
		 * Only the label changes; mSelectedCategory keeps its previous value.
		 */
		private void unableToMakeMagic()
		{
			mTextMagicSelectedCategory.setText(SbazarApplication.Companion.getAppContext().getString(R.string.not_yet_chosen));
		}

		/**
		 * A photo the server doesn't hold (no URL and no photoId from an upload) exists only locally
		 * and is removed from the database at once. Otherwise the server removal must succeed before
		 * the view is removed.
		 */
		private void deleteLocalPhoto(Photo photo) {
			if((photo.url == null || photo.url.length() == 0) && photo.photoId <= 0) {
				photo.delete();
				updateLayoutAfterPhotoDelete(photo);
				return;
			}

			// Server removal: the progress dialog opened by the confirmation dialog is closed on
			// both the success and the failure path.
			ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Image_Remove_Loader);
			loader.setParams(new ImageLoaderParams(User.getUser(), photo, mAdvertisement));
			loader.setLoaderCallback((ISimpleLoaderCallback) () -> updateLayoutAfterPhotoDelete(photo));
			loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> {
							hideProgressDialog();
							ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.could_not_delete_picture), ToastWrapper.Style.ALERT);
			}));
			loader.run();
		}

		private void updateLayoutAfterPhotoDelete(Photo photo) {
			// The row is taken out of the map, and the fade-out starts just before the view is
			// removed from the layout.
			View photoView = mPhotoViewGroupMap.remove(photo);
			photoView.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out));
			mImagesLayout.removeView(photoView);
			hideProgressDialog();
		}

		/**
		 * Writes the text directly with no suffix; the advertisement's price changes only at the
		 * next validateAdvertForm.
		 */
		public void setPrice(String price) {
			mPrice.setText(price);
		}

		/**
		 * Returns false when it consumed the request by closing the open calculator, and true when
		 * no calculator was open.
		 */
		public boolean manageOpenPriceInput() {
			if (mCalculatorVisible){
				setCalculatorActionViewEnabled(false);
				return false;
			}
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId()) {
				case android.R.id.home:
					// While the calculator is open, home closes it and the event is consumed;
					// otherwise home is left to the activity. Every other item is reported as
					// handled.
					if ( mCalculatorVisible){
						setCalculatorActionViewEnabled(false);
						return true;
					}
					return false;
				default:
					return true;
			}


		}

		private boolean save()
		{
			// The upload and finished flags are stored locally before any network call, so the
			// local row records the publish attempt whatever the outcome.
			mAdvertisement.userId = mUser.userId;
			mAdvertisement.upload = true;
			mAdvertisement.finished = true;
			mAdvertisement.save();
			
			// A non-zero advertId means the advert already exists on the server, so it is modified
			// under a blocking progress dialog that is closed on both paths; otherwise
			// PublishHelper publishes it as a new advert.
			if(mAdvertisement.advertId != 0)
			{
				ProgressDialog progress = ProgressDialog.show(requireActivity(), "", SbazarApplication.Companion.getAppContext().getString(R.string.publishing_ad), true, false);
				ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Modify_Advert_Loader);
				loader.setParams(new AdvertParams(mUser, mAdvertisement));
				loader.setLoaderCallback((ISimpleLoaderCallback) () -> {
						hideProgressDialog(progress);
						mEditAdvertCallback.onAdvertSaved();
				});
				loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> {
						hideProgressDialog(progress);
						Toast.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.publishing_problem), Toast.LENGTH_SHORT).show();
				}));
				loader.run();
			}
			else
			{
				/*******************************************************
				 *	PUBLISH NEW AD
				 */
				PublishHelper.publishAdvert(requireActivity(), mAdvertisement, new PublishHelper.IAdvertPublishCallback() {
					@Override
					public void onFinish(BaseSingleAdvertLoader.StatusResult status) {
						mEditAdvertCallback.onAdvertSaved();
					}

					@Override
					public void onFail(BaseSingleAdvertLoader.StatusResult status) {
						// The status is appended to the message when the publisher supplies one.
						if (status != null) {
							Toast.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.publish_problem_short) + " ( " + status + " )", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.publishing_problem), Toast.LENGTH_SHORT).show();
						}
					}
				});

			}

			return true;
		}

		/**
		 * Does nothing when the dialog is null or already dismissed.
		 */
		private void hideProgressDialog(final ProgressDialog progress)
		{
			if(progress!=null && progress.isShowing())
			{
				progress.dismiss();
			}
		}
		
		private void showKeyboard(View input)
		{
			InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(input, 0);
		}
		/**
		 * File.createTempFile adds a unique part to the timestamped prefix, so quick successive
		 * shots do not collide; the file lives in the app's external pictures directory, and its
		 * path is kept for processImage.
		 */
		private File createImageFile() throws IOException {
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File image = File.createTempFile(
					imageFileName,  /* prefix */
					".jpg",         /* suffix */
					storageDir      /* app dir */
			);

			// save path
			mPictureTempPath = image.getAbsolutePath();
			return image;
		}

		private void takePicture()
		{
			// Flag that we're adding the photo and prevents from auto-delete in onPause()
			mAddingPhoto = true;
			
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			final File photo;
			// If the file cannot be created, the error is recorded and the camera does not open;
			// mAddingPhoto nevertheless stays set.
			try {
				photo = createImageFile();
			} catch (Throwable t) {
				FirebaseCrashlytics.getInstance().recordException(t);
				return;
			}
			if (photo != null) {
				try {
					// The FileProvider URI lets the camera app write the full image into the app's
					// file, which processImage later reads by path.
					Uri photoURI = FileProvider.getUriForFile(
							requireActivity(),
							Config.FILE_PROVIDER_AUTHORITY,
							photo);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
				}catch (Throwable t){
					FirebaseCrashlytics.getInstance().recordException(t);
				}
			}
		}
		
		private void pickFromGallery()
		{
			// Flag that we're adding the photo
			mAddingPhoto = true;
			
			 Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
			pickPhoto.setType("image/*");
			// Failures to start an image picker are recorded to Crashlytics instead of crashing
			// the form.
			try {
				startActivityForResult(pickPhoto, REQUEST_CODE_GALLERY);
			}catch (Throwable t){
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		}
		

		/**
		 * Server adverts use two loaders. The first collects photo URLs into tmpList; the second,
		 * started once the first has answered, fills the form from the server detail, maps each
		 * URL to its photo id (0 if unknown) and then draws the photos. Local drafts read their photos by local id, newest first.
		 */
		private void loadPhotos(final Advertisement advertisement)
		{
			final List<Photo> tmpList = new ArrayList<>();
			if(advertisement.advertId != 0)
			{
				ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Advert_Detail_Loader);
				final ILoader detailLoader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Get_User_Detail_Adverts_Loader);
				loader.setParams(new AdvertDetailParams(advertisement.advertId, true));
				loader.setLoaderCallback(new IAdvanceLoaderCallback<AdvertDetail>()
				{
					@Override
					public void onSuccessLoad(AdvertDetail result)
					{
						for(String url : result.photos)
						{
							tmpList.add(new Photo(url));
						}
						detailLoader.run();
					}
				});
				loader.run();
				
				// detailLoader's params and callbacks are set right after the first loader starts,
				// and only the first loader's success callback runs it, so this setup has to be in
				// place before that answer arrives.
				loader = detailLoader;
				SwitchAdvertParmas switchAdvertParams = new SwitchAdvertParmas(mAdvertisement, mUser);
				loader.setParams(switchAdvertParams);
				((GetUserAdvertDetailLoader)loader).setAdditionalCallback(object -> {
						Map<String, ?> map = (Map<String, ?>) object;
						mText.setText((String) map.get("description"));
						mText.setEnabled(true);
						mTitle.setText((String) map.get("name"));
						mTitle.setEnabled(true);
						mTextEmailSend.setText((String) map.get("email"));
						mTextMobile.setText((String) map.get("phone"));
						mCheckShowMobile.setChecked(!(Boolean) map.get("dont_show_phone"));
				});
				loader.setLoaderCallback(new IAdvanceLoaderCallback<Map<String, ?>>()
				{

					@Override
					public void onSuccessLoad(Map<String, ?> result)
					{
						for(Photo photo : tmpList)
						{
							// Example: a result holding only urlA mapped to 42 gives that photo id
							// 42 and every other photo 0; photos that keep a URL still take the
							// server path in deleteLocalPhoto.
							photo.photoId = (result.containsKey(photo.url)) ? (Long) result.get(photo.url) : 0;
						}
						
						fillImagesLayout(tmpList);
					}
				});
			}
			else
			{
				tmpList.addAll(Photo.getByQuery(Photo.class, "advertId="+advertisement.id.getId()+" ORDER BY creationDate DESC"));
				fillImagesLayout(tmpList);
			}
		}
		
		
		private void showAdvertisement(Advertisement advertisement)
		{
			// Title, text and price come from the local advert; the category is looked up locally
			// by server id, and if no match exists, the hint loader guesses one from the title.
			if(advertisement!=null)
			{
				mTitle.setText(advertisement.title!=null ? advertisement.title : "");
				mText.setText(advertisement.text!=null ? advertisement.text : "");
				setFormattedPrice(advertisement);
				Category selectedCategory = Category.getCategoryByServerId(advertisement.categoryId);
				if(selectedCategory!=null)
				{
					showSelectedCategory(selectedCategory);
				}
				else
				{
					ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Category_Hint_Loader);
					loader.setParams(new CategoryHintParams(mTitle.getText().toString()));
					loader.setLoaderCallback(new IAdvanceLoaderCallback<Category>()
					{
						
						@Override
						public void onSuccessLoad(Category result)
						{
							if(result!=null)
							{
								mSelectedCategory = result;
								mCategoryChooser.setText(Category.getFullPathToCategory(result));
							}
							else
							{
								unableToMakeMagic();
							}
						}
					});
					loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> unableToMakeMagic()));
					loader.run();
				}
			}
		}
		
		private void showSelectedCategory(Category selectedCategory)
		{
			String fullPath = Category.getFullPathToCategory(selectedCategory);
			mCategoryChooser.setText(fullPath);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			Log.d("*EditAdvertFragment", "onActivityResult: "+requestCode+"; " +resultCode);
			super.onActivityResult(requestCode, resultCode, data);
			// Cancelled or failed results stop here, so the branches below run only for RESULT_OK.
			if(resultCode != Activity.RESULT_OK)
			{
				return;
			}
			
			switch(requestCode)
			{
				case REQUEST_CODE_CAMERA:
				{
					processImage();

					break;
				}
				
				case REQUEST_CODE_GALLERY:
				{
					// The picked content URI is copied into one fixed cache file, overwritten on
					// each pick, because processImage works from a file path; if the copy fails,
					// the error is logged and no photo is processed.
					Uri uri = data.getData();
					
					/*
					 *  User had pick an image.
					 */
					try
					{
						Activity activity = requireActivity();

						File cacheDir = activity.getCacheDir();
						File tempFile = new File(cacheDir, "sbazar_photo");
						mPictureTempPath = tempFile.getPath();
						try (InputStream input = activity.getContentResolver().openInputStream(uri);
							 FileOutputStream output = new FileOutputStream(tempFile)) {
							Helper.copyStream(input, output);
						}
					}
					catch (IOException e)
					{
						Ln.e(e);
						break;
					}

					processImage();

					break;
				}
				
				case PIN_VALIDATION_REQUEST_CODE:
				{
					// The user is re-read from storage after the PIN screen, and mActualPhone
					// follows it, so the next validation compares against that number.
					mUser = User.getUser();
					mActualPhone = mUser.mobile;
					break;
				}

				case EMAIL_VALIDATION_REQUEST_CODE:
					mUser = User.getUser();
					mActualEmail = mUser.email;
					break;
				
				case EditTextWithCalculator.REQUEST_CODE_CALCULATOR:
				{
					// The result text from the calculator activity is merged and redisplayed in
					// the same way as in finishCalc.
					String price = data.getStringExtra("result");
					Helper.convertAndMergePriceToAdvertisement(mAdvertisement, price);
					setFormattedPrice(mAdvertisement);
					break;
				}
					
				case REQUEST_CODE_CATEGORY_CHOOSER:
				{
					Category category = (Category) data.getSerializableExtra("category");
					
					if(category!=null)
					{
						showSelectedCategory(category);
					}
					
					// A null result clears the selection while the label keeps its previous text.
					mSelectedCategory = category;

					break;
				}
			}
		}

	/**
	 * ImageProcessorTask turns the file into a Photo and hands it to the callback. For an advert
	 * already on the server, the photo is uploaded and shown only after the server returns a
	 * positive id, which is saved on the photo; an upload failure just toasts. Local drafts show
	 * the photo at once.
	 */
	private void processImage() {
		Uri uri =  Uri.fromFile(new File(mPictureTempPath));
		new ImageProcessorTask(requireActivity(), mAdvertisement, mPictureTempPath, photo -> {
            // Mark as edited
            mEdited = true;

            if(mAdvertisement.advertId > 0) {
                ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Image_Upload_Loader);
                loader.setParams(new ImageLoaderParams(User.getUser(), mAdvertisement, photo.data));
                loader.setLoaderCallback((IAdvanceLoaderCallback<Long>) photoId -> {
                    if(photoId != null && photoId > 0) {
                        photo.photoId = photoId;
                        photo.save();
                        addPhotoToLayout(photo);
                    }
                });
                loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> ToastWrapper.makeText(requireActivity(), requireActivity().getString(R.string.photo_upload_fail), ToastWrapper.Style.ALERT)));
                loader.run();
            } else {
                addPhotoToLayout(photo);
            }
        }).execute(uri);
		// Reset
		mAddingPhoto = false;
	}

	private void verifyPhoneNumber(String phone) {
		// validateProfileForm has just set mUser.mobile to the typed number, so this makes the
		// next comparison succeed. A verified number is saved as confirmed and validateAndSave
		// runs again; otherwise the PIN screen opens.
		mActualPhone = mUser.mobile;

		ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Validate_Phone_Loader);
		loader.setParams(new PinLoaderParams(mUser, phone));
		loader.setLoaderCallback((IAdvanceLoaderCallback<ValidatePhoneLoader.ValidatePhoneResult>) validated -> {
			if (validated.isPhoneVerified()) {
				mUser.confirmedMobile = true;
				mUser.mobileAuthorized = false;
				mUser.save();
				validateAndSave();
			} else {
				mUser.confirmedMobile = false;
				mUser.mobileAuthorized = false;
				openPinValidationActivity();
			}
		});
        loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> {
            // The failure toast appears only while the fragment is still attached to an activity.
            if (getActivity()!=null) {
                ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.wrong_phone_format), ToastWrapper.Style.ALERT);
            }
        }));
		loader.run();
	}

	private void verifyEmail(String email) {
		// Same flow as verifyPhoneNumber: a verified address re-runs validateAndSave, and an
		// unverified one opens the e-mail confirmation screen.
		mActualEmail = mUser.email;

		ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Email_Verification_Loader);
		loader.setParams(new EmailVerificationParams(mUser, email));
		loader.setLoaderCallback((IAdvanceLoaderCallback<Boolean>) verified -> {
			if (verified) {
				mUser.confirmedEmail = true;
				mUser.emailAuthorized = false;
				mUser.save();
				validateAndSave();
			} else {
				mUser.confirmedEmail = false;
				mUser.emailAuthorized = false;
				openEmailValidationActivity();
			}
		});
		loader.setFailLoaderCallback(createAuthorizationFailCallback(e -> {
			if (getActivity()!=null) {
				ToastWrapper.makeText(requireActivity(), SbazarApplication.Companion.getAppContext().getString(R.string.wrong_mail_format), ToastWrapper.Style.ALERT);
			}
		}));
		loader.run();
	}

	private void showProgressDialog() {
		// The dialog cannot be cancelled, so the user cannot act on the photo list while a
		// deletion is pending.
		mProgressDialog = new ProgressDialog(requireActivity());
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(SbazarApplication.Companion.getAppContext().getString(R.string.deleting_picture));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void hideProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void setFormattedPrice(Advertisement advertisement) {
		// Example: priceType 0 with price 1500 shows "1500" plus the currency suffix. Price 0,
		// another type, or the agreement flag shows a label instead: DOHODOU when priceByAgreement
		// is set, otherwise ZDARMA.
		if(advertisement.priceType == 0 && advertisement.price > 0 && !advertisement.priceByAgreement) {
			try {
				mPrice.setText(advertisement.price+"");
				mPrice.setSuffix(" " + SbazarApplication.Companion.getAppContext().getString(R.string.kc));
			} catch (Exception e) {
				Ln.e(e);
			}
		} else {
			if(advertisement.priceByAgreement) {
				mPrice.setText(PriceEnum.DOHODOU.getLabel());
			} else {
				mPrice.setText(PriceEnum.ZDARMA.getLabel());
			}
			mPrice.setSuffix("");
		}
	}

	/**
	 * Serves the fixed free/deal labels as the calculator dropdown, each drawn as a single
	 * TextView from calculator_dropdown.
	 */
	private static class CalculatorAdapter extends ArrayAdapter<String> {
		private List<String> mFrees;

		private CalculatorAdapter(Context context, List<String> frees)
		{
			super(context, R.layout.calculator_dropdown, frees);
			mFrees = frees;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.calculator_dropdown, null);
			}

			String item = getItem(position);
			((TextView)convertView).setText(item);

			return convertView;
		}

		@Override
		public String getItem(int position)
		{
			return mFrees.get(position);
		}

		@Override
		public int getCount()
		{
			return mFrees.size();
		}

		@Override
		public Filter getFilter()
		{
			// The filter never narrows the list: performFiltering returns empty results and
			// publishResults only refreshes, so both labels stay listed whatever is typed into the
			// calculator.
			return new Filter()
			{
				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					return new FilterResults();
				}
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					notifyDataSetChanged();
				}
			};
		}
	}

	/**
	 * Only create mode's page 2 owns the no-internet bar; in edit mode mNoInternetSnackBar stays
	 * null and this receiver changes nothing. The bar animates in on loss of connectivity and out,
	 * only when visible, once the connection returns.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if(ConnectivityUtil.isConnected(context)) {
					if (mNoInternetSnackBar != null && mNoInternetSnackBar.getVisibility() == View.VISIBLE) {
						cz.obrirel.sbazar.util.AnimationUtils.hideView(mNoInternetSnackBar, 200);
					}
				} else {
					if(mNoInternetSnackBar != null ) {
						cz.obrirel.sbazar.util.AnimationUtils.showView(mNoInternetSnackBar, 200);
					}
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the receiver is active only while
		// the form is in front.
		registerConnectivityReceiver(requireActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterConnectivityReceiver(requireActivity());
		// The receiver is removed before the draft is stored, and saving runs on every pause,
		// including while the camera, the gallery or a confirmation screen is open.
		saveUnfinishedAdvert();
	}

    private void registerConnectivityReceiver(Context context) {
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is created on each resume; unregisterConnectivityReceiver clears the
        // field, so a second unregister does nothing.
        mConnectivityReceiver = new ConnectivityReceiver();
        context.registerReceiver(mConnectivityReceiver, intentFilter);
	}

	private void unregisterConnectivityReceiver(Context context) {
		if(mConnectivityReceiver != null) {
			context.unregisterReceiver(mConnectivityReceiver);
			mConnectivityReceiver = null;
		}
	}

	public interface IAdvertisementFromIntentCallback {
		public void onAdvertisementReady(Advertisement ad);
	}

	/**
	 * Called after a successful modify or publish from save.
	 */
	public interface IEditAdvertCallback {
		public void onAdvertSaved();
	}

	/**
	 * Decodes a photo's in-memory bytes off the main thread and shows the spinner view until the
	 * attempt ends.
	 */
	public static class ImageLoaderTask extends RoboAsyncTask<Bitmap>{
		
		private final Photo mPhoto;
		private final NetworkImageView mImageView;
		private final View mLoader;

		public ImageLoaderTask(Context context, final Photo photo, final NetworkImageView view, View loader)
		{
			super(context);
			mPhoto = photo;
			mImageView = view;
			mLoader = loader;
		}
		
		@Override
		protected void onPreExecute() {
			mLoader.setVisibility(View.VISIBLE);
		}
		
		@Override
		public Bitmap call() throws Exception {
			// Decodes the whole byte array; BitmapFactory returns null when the bytes are not an
			// image.
			return BitmapFactory.decodeByteArray(mPhoto.data, 0, mPhoto.data.length);
		}
		
		@Override
		protected void onSuccess(Bitmap result) throws Exception {
			mImageView.setImageBitmap(result);
		}
		
		@Override
		protected void onFinally() throws RuntimeException {
			// Runs after success or failure, so the spinner never stays visible.
			mLoader.setVisibility(View.GONE);
		}
		
	}

}
