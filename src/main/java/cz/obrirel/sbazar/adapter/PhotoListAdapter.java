/*
 * Shows photo thumbnails in rows with a delete button. Each row takes its bitmap from the memory
 * cache when present. Otherwise, for a photo without local data, it starts a picture loader by URL
 * whose callback caches and displays the result. The delete button opens a confirmation dialog;
 * confirming passes the photo to the owner's callback, which decides what to remove.
 * setMemoryBasedPictureCache must be called before any row is drawn, because getView reads the
 * cache without a null check.
 */
package cz.obrirel.sbazar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.PictureContainer;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.util.cropimage.Util;

import java.util.ArrayList;

public class PhotoListAdapter extends ArrayAdapter<Photo>{
	
	public interface IPhotoListAdapterCallback{
		public void onPhotoDelete(Photo photo);
	}

	private MemoryBasedPictureCache mMemoryBasedPictureCache;
	private Context mContext;
	private IPhotoListAdapterCallback mPhotoListAdapterCallback;
	
	/**
	 * The constructor fixes the row layout to photolistview. mContext is kept for building the
	 * confirmation dialog.
	 */
	public PhotoListAdapter(Context context, IPhotoListAdapterCallback photoListAdapterCallback) {
		super(context, R.layout.photolistview, new ArrayList<Photo>());
		mContext = context;
		mPhotoListAdapterCallback = photoListAdapterCallback;
	}
	
	public void setMemoryBasedPictureCache(MemoryBasedPictureCache memoryBasedPictureCache) {
		// Empties the given cache before use, so bitmaps it held earlier are discarded.
		memoryBasedPictureCache.clearCache();
		this.mMemoryBasedPictureCache = memoryBasedPictureCache;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Photo photo = getItem(position);
        // convertView is ignored and a new row is inflated each call. The async loader then writes
        // only into the ImageView it was started for, and no recycled row shows another photo's
        // bitmap.
        View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photolistview, null);
        final ImageView imageView = view.findViewById(R.id.image);
        ImageButton imageButton = view.findViewById(R.id.photo_delete);
        
        final View loader = view.findViewById(R.id.loader);
        if (imageView != null) {
        	Bitmap b = mMemoryBasedPictureCache.getBitmap(photo);
        	if(b != null){
        		loader.setVisibility(View.GONE);
        		imageView.setImageBitmap(b);
        	}
        	else{
        		// Only photos without in-memory data are fetched from photo.url.
        		if(photo.data == null){
        			ILoader imageLoader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Picture_Loader);
        			imageLoader.setParams(new PictureContainer(null,photo.url));
        			// The callback captures this row's imageView and loader view, so the result
        			// lands in the row that requested it.
        			imageLoader.setLoaderCallback(new IAdvanceLoaderCallback<Bitmap>() {
        				@Override
        				public void onSuccessLoad(Bitmap returnObj) {
        					// The bitmap is cached and shown. INVISIBLE keeps the loader's space,
        					// unlike GONE in the cached branch.
        					mMemoryBasedPictureCache.putBitmap(photo.url, returnObj);
        					imageView.setImageBitmap(returnObj);
        					loader.setVisibility(View.INVISIBLE);
        				}
        			});
        			imageLoader.run();
        		}
        	}
		}
        
        // A missing delete button in the layout leaves the row without a delete action.
        if(imageButton != null){
            imageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showConfirmationDialog(photo);
				}
			});
        }
        return view;
	}
	
	private void showConfirmationDialog(final Photo photo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// A null listener makes Cancel just dismiss the dialog.
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.setPositiveButton(R.string.dialog_delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The adapter does not remove the item itself; the callback owner must
						// update the list.
						mPhotoListAdapterCallback.onPhotoDelete(photo);
					}
				});
		builder.setTitle(R.string.dialog_warning);
		builder.setMessage(R.string.dialog_warning_photo_delete);

		builder.create().show();

	}
	
	private Bitmap rotatePhoto(Photo photo){
		Bitmap bm = BitmapFactory.decodeByteArray(photo.data, 0, photo.data.length);
		Bitmap rotated = Util.rotate(bm, 90);
		
		photo.data = Helper.convertBitmap2ByteArray(rotated);
		photo.cacheId = Helper.md5(photo.data);
		photo.save();
		mMemoryBasedPictureCache.putBitmap(photo, bm);
		
		return rotated;
	}
}
