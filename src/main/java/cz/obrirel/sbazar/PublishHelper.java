/*
 * Publishes an advertisement to the server, uploads its locally stored photos, and switches an
 * advertisement's active state, with a progress dialog shown while each runs. Each flow gets a
 * loader from LoaderFactory, sets its params and its success and fail callbacks, then runs it, and
 * reports back through IAdvertPublishCallback. Publishing creates the advert first and then
 * uploads the photos stored under its id. Photos go up either one after another through
 * uploadPhoto's recursion or all at once, with completion counted down in photosCount. The static
 * dialog and counter are shared by every flow, so each showProgressDialog call replaces the stored
 * dialog.
 */
package cz.obrirel.sbazar;

import android.app.ProgressDialog;
import android.content.Context;

import cz.obrirel.sbazar.loader.BaseSingleAdvertLoader.StatusResult;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.AdvertParams;
import cz.obrirel.sbazar.loader.param.ImageLoaderParams;
import cz.obrirel.sbazar.loader.param.SwitchAdvertParmas;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.stats.Stats;

import java.util.List;

public class PublishHelper {

	/**
	 * Holds the most recently created dialog; setProgress and hideProgressDialog act on whichever
	 * instance is stored here at the time.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Number of photos still pending in the parallel upload paths; each skipped or finished photo
	 * decrements it, and reaching zero means done.
	 */
	private static int photosCount;



	/**
	 * The advert is created before any image upload so the photos can be attached to its server
	 * id. Photos are then uploaded strictly one at a time via uploadPhoto.
	 */
	public static void publishAdvert(final Context context, final Advertisement advertisement, final IAdvertPublishCallback callback) {
		final User user = User.getUser();

		showProgressDialog(context, 0);

		//1. call is for get id for images
		ILoader advertloader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Create_Advert_Loader);
		advertloader.setParams(new AdvertParams(user, advertisement));
		// A server-reported ERROR hands the StatusResult to onFail. Otherwise the advert is
		// flagged active and no longer pending upload, and saved before its photos are read.
		advertloader.setLoaderCallback((IAdvanceLoaderCallback<StatusResult>) result -> {
			if (result.resultInfo == StatusResult.ResultInfo.ERROR){
				hideProgressDialog();
				callback.onFail(result);
				return;
			} else{

				advertisement.active = true;
				advertisement.upload = false;
				advertisement.save();

				// Photos are matched by the local advert id through a raw query string.
				List<Photo> photos = Photo.getByQuery(Photo.class, "advertId=" + advertisement.id);

				// The indeterminate dialog is swapped for a horizontal bar with max equal to the
				// photo count. With zero photos, showProgressDialog falls back to a message-only
				// dialog and uploadPhoto finishes at once.
				hideProgressDialog();
				photosCount = photos.size();
				showProgressDialog(context, photosCount);

				uploadPhoto(photos, 0, advertisement, callback, user, result);
				// Logged once the upload chain has started, whatever the photo uploads later
				// return.
				Stats.logPublish(advertisement.localityName, advertisement.categoryId);
			}
		});
		// A transport failure passes null to onFail, unlike the server ERROR case above.
		advertloader.setFailLoaderCallback(e -> {
			hideProgressDialog();
			callback.onFail(null);
		});
		advertloader.run();
	}


	/**
	 * Uploads photos[index] and recurses from its success callback, so the next upload starts only
	 * after the previous one returns an id. For example, with 3 photos, indices 0, 1 and 2 set
	 * progress to 1, 2 and 3, then index 3 >= size calls onFinish with the creation result. Every
	 * listed photo is sent, whatever photoId it already holds.
	 */
	static void uploadPhoto(List<Photo> photos, int index, final Advertisement advertisement, final IAdvertPublishCallback callback, User user, StatusResult result){
		int size = photos.size();
		if (index >= size ){
			hideProgressDialog();
			callback.onFinish(result);
			return;
		}

		Photo photo = photos.get(index);
		ILoader imageLoader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Image_Upload_Loader);
		imageLoader.setParams(new ImageLoaderParams(user, advertisement, photo.data));
		imageLoader.setLoaderCallback(new IAdvanceLoaderCallback<Long>() {
			@Override
			public void onSuccessLoad(Long photoId) {
				// A null or non-positive id ends the chain with onFail; later photos are never
				// attempted.
				if (photoId != null && photoId > 0) {
					photo.photoId = photoId;
					photo.save();
					mProgressDialog.setProgress(index+1);
					uploadPhoto(photos, index+1, advertisement, callback, user, result);
				}else{
					hideProgressDialog();
					callback.onFail(null);
				}
			}
		});
		imageLoader.setFailLoaderCallback(new IFailLoaderCallback() {
			@Override
			public void onFailLoad(Throwable e) {
				hideProgressDialog();
				callback.onFail(null);
			}
		});
		imageLoader.run();
	}

	/**
	 * Starts every upload at once and detects completion by counting photosCount down. Both
	 * already-uploaded photos and each success callback count. Example: 3 photos, one already with
	 * an id: the loop takes the count to 2 and progress to 1, then the two callbacks take it to 0
	 * and call onFinish.
	 */
	static void uploadPhotosAsync(final List<Photo> photos, final Context context, final Advertisement advertisement, final IAdvertPublishCallback callback, final User user, final StatusResult result) {
		photosCount = photos.size();
		//callback.onFinish directly if zero photos
		if (photos.size() == 0) {
			callback.onFinish(result);
			return;
		}
		// Shown only after the zero-photo early return, so no dialog is left open in that case.
		showProgressDialog(context, photosCount);

		for (final Photo photo : photos) {
			if (photo.photoId != 0){
				photosCount--;
				mProgressDialog.setProgress(photos.size()-photosCount);
				// When every photo already has a server id, the last one reports completion.
				if (photosCount == 0){
					hideProgressDialog();
					callback.onFinish(result);
				}
				continue;
			}
			ILoader imageLoader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Image_Upload_Loader);
			imageLoader.setParams(new ImageLoaderParams(user, advertisement, photo.data));
			imageLoader.setLoaderCallback(new IAdvanceLoaderCallback<Long>() {
				@Override
				public void onSuccessLoad(Long photoId) {
					// Here a null id still counts as finished; only the fail callback aborts, and
					// uploads already started keep running.
					if (photoId != null) {
						photo.photoId = photoId;
						photo.save();
					}
					photosCount--;
					mProgressDialog.setProgress(photos.size()-photosCount);
					if (photosCount == 0){
						hideProgressDialog();
						callback.onFinish(result);
					}
				}
			});
			imageLoader.setFailLoaderCallback(new IFailLoaderCallback() {
				@Override
				public void onFailLoad(Throwable e) {
					hideProgressDialog();
					callback.onFail(null);
				}
			});
			imageLoader.run();
		}
	}

	/**
	 * Same creation step as publishAdvert, followed by the parallel countdown upload written
	 * inline. With no photos, it returns before Stats.logPublish is reached.
	 */
	public static void publishAdvert_old(final Context context, final Advertisement advertisement, final IAdvertPublishCallback callback) {
		final User user = User.getUser();

		showProgressDialog(context, 0);

		//1. call is for get id for images
		ILoader advertloader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Create_Advert_Loader);
		advertloader.setParams(new AdvertParams(user, advertisement));
		advertloader.setLoaderCallback(new IAdvanceLoaderCallback<StatusResult>() {
			@Override
			public void onSuccessLoad(final StatusResult result) {
				if (result.resultInfo == StatusResult.ResultInfo.ERROR){
					hideProgressDialog();
					callback.onFail(result);
					return;
				} else{

					advertisement.active = true;
					advertisement.upload = false;
					advertisement.save();

					final List<Photo> photos = Photo.getByQuery(Photo.class, "advertId=" + String.valueOf(advertisement.id));
					photosCount = photos.size();
					hideProgressDialog();

					//callback.onFinish directly if zero photos
					if (photos.size() == 0){
						callback.onFinish(result);
						return;
					}

					showProgressDialog(context, photosCount);

					for (final Photo photo : photos) {
						if (photo.photoId != 0){
							photosCount--;
							mProgressDialog.setProgress(photos.size()-photosCount);
							if (photosCount == 0){
								hideProgressDialog();
								callback.onFinish(result);
							}
							continue;
						}
						ILoader imageLoader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Image_Upload_Loader);
						imageLoader.setParams(new ImageLoaderParams(user, advertisement, photo.data));
						imageLoader.setLoaderCallback(new IAdvanceLoaderCallback<Long>() {
							@Override
							public void onSuccessLoad(Long photoId) {
								if (photoId != null) {
									photo.photoId = photoId;
									photo.save();
								}
								photosCount--;
								mProgressDialog.setProgress(photos.size()-photosCount);
								if (photosCount == 0){
									hideProgressDialog();
									callback.onFinish(result);
								}
							}
						});
						imageLoader.setFailLoaderCallback(new IFailLoaderCallback() {
							@Override
							public void onFailLoad(Throwable e) {
								hideProgressDialog();
								callback.onFail(null);
							}
						});
						imageLoader.run();
					}
					Stats.logPublish(advertisement.localityName, advertisement.categoryId);
				}
			}
		});
		advertloader.setFailLoaderCallback(new IFailLoaderCallback() {
			@Override
			public void onFailLoad(Throwable e) {
				hideProgressDialog();
				callback.onFail(null);
			}
		});
		advertloader.run();
	}

	/**
	 * Asks the server to switch the advert. On a true status it stores the requested flag, saves,
	 * and reports onFinish immediately. It then uploads photos lacking a server id in the
	 * background; their failures are not reported.
	 */
	public static void switchAdvert(Context context, final Advertisement advertisement, final boolean active, final IAdvertPublishCallback callback) {
		final List<Photo> photos = Photo.getByQuery(Photo.class, "advertId=" + advertisement.id);
		// Captured before the request so the fail callback can restore it.
		final boolean wasActive = advertisement.active;
		showProgressDialog(context, photos.size());

		ILoader switchLoader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Switch_Advert_Loader);
		switchLoader.setParams(new SwitchAdvertParmas(advertisement, User.getUser()));
		switchLoader.setLoaderCallback(new IAdvanceLoaderCallback<Boolean>() {
			@Override
			public void onSuccessLoad(Boolean status) {
				// A false status leaves the in-memory flag untouched and reports onFail.
				if (status){
					advertisement.active = active;
					hideProgressDialog();
					advertisement.save();
					callback.onFinish(null);

					// upload photos that have no server id yet, without waiting for the results
					for (final Photo photo : photos) {
						if (photo.photoId != 0){
							continue;
						}
						ILoader imageLoader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Image_Upload_Loader);
						imageLoader.setParams(new ImageLoaderParams(User.getUser(), advertisement, photo.data));
						imageLoader.setLoaderCallback(new IAdvanceLoaderCallback<Long>() {
							@Override
							public void onSuccessLoad(Long photoId) {
								if (photoId != null) {
									photo.photoId = photoId;
									photo.save();
								}
							}
						});
						imageLoader.run();
					}
				}
				else{
					hideProgressDialog();
					callback.onFail(null);
				}
			}
		});
		switchLoader.setFailLoaderCallback(new IFailLoaderCallback() {
			@Override
			public void onFailLoad(Throwable e) {
				// The in-memory flag goes back to its state before the switch; the server kept it.
				advertisement.active = wasActive;
				hideProgressDialog();
				callback.onFail(null);
			}
		});
		switchLoader.run();
	}

	/**
	 * onFinish receives the advert-creation StatusResult, or null from switchAdvert. onFail
	 * receives a result only for a server-reported ERROR and null otherwise.
	 */
	public static interface IAdvertPublishCallback {
		public void onFinish(StatusResult result);

		public void onFail(StatusResult result);
	}



	/**
	 * A positive count gives a determinate horizontal bar whose max is that count; zero gives a
	 * message-only dialog. Cancelable, so the user can close it while the loaders keep running.
	 */
	private static void showProgressDialog(final Context context, int photoPendingCount) {
		mProgressDialog = new ProgressDialog(context);
		if (photoPendingCount > 0) {
			mProgressDialog.setMessage(context.getString(R.string.uploading_photos));
			mProgressDialog.setMax(photoPendingCount);
			mProgressDialog.setProgress(0);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		} else {
			mProgressDialog.setMessage(context.getString(R.string.communicating_with_server));
		}

		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}




	/**
	 * The null check covers a call made before any dialog was created; isShowing skips a dialog
	 * already dismissed or cancelled.
	 */
	private static void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}


}
