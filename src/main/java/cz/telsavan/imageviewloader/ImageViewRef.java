/*
 * Wraps an ImageView in a weak reference so a pending fetch does not keep the view alive. The
 * result handler calls lock, then isValid with the fetch's tag, then writes the bitmap and tag,
 * then unlock; lock holds a strong reference so the view stays reachable between those calls.
 */
package cz.telsavan.imageviewloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageViewRef extends AbstractImageViewReference {

	private WeakReference<ImageView> mImageViewRef;
	private ImageView mLockedImageView;

	public ImageViewRef(ImageView imageView)
	{
		mImageViewRef = new WeakReference<>(imageView);
	}

	@Override
	public boolean isValid(String tag)
	{
		boolean isValid = false;
		ImageView imageView = mImageViewRef.get();
		if (imageView != null) {
			// A view reused for another source carries a newer tag, so a stale result fails this
			// check and the handler skips it.
			isValid = tag.equals(imageView.getTag(R.id.imageViewTag));
		}
		return isValid;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		ImageView view = mImageViewRef.get();
		if (view != null) {
			view.setImageBitmap(bitmap);
		}
	}

	@Override
	public void setTag(int id, String tag)
	{
		ImageView view = mImageViewRef.get();
		if (view != null) {
			view.setTag(id, tag);
		}
	}

	@Override
	public boolean lock() {
		mLockedImageView = mImageViewRef.get();
		return mLockedImageView != null;
	}

	@Override
	public void unlock() {
		mLockedImageView = null;
	}

	public ImageView getImageView()
	{
		return mImageViewRef.get();
	}
}
