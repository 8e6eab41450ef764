/*
 * Resizes a bitmap to a target width and height, either shrinking it to fit inside that box or
 * scaling and center-cropping it to fill the box exactly. processBitmap takes ownership of its
 * input: whenever it builds a new bitmap it recycles the input, so callers must use only the
 * returned bitmap. getImageTagPostfix puts the mode and size into the tag, so results of one image
 * at different settings get different tags.
 */
package cz.telsavan.imageviewloader.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class ScaleBitmapEffect extends BitmapEffect {

	private static final String LOGTAG = "ScaleBitmapEffect";
	
	public static enum ScaleMode {
		Fit,
		Crop
	}
	
	private int mWidth;
	private int mHeight;
	private ScaleMode mScaleMode;
	
	public ScaleBitmapEffect(int width, int height, ScaleMode scaleMode) {
		mWidth = width;
		mHeight = height;
		mScaleMode = scaleMode;
	}
	
	@Override
	public Bitmap processBitmap(Bitmap inBitmap) {
		
		int imgWidth = inBitmap.getWidth();
		int imgHeight = inBitmap.getHeight();
		
		// Fit leaves images already inside the box untouched and never enlarges them. Crop always
		// runs, so it enlarges small images too.
		if ((imgWidth > mWidth || imgHeight > mHeight) || (mScaleMode == ScaleMode.Crop)) {
			
			Matrix matrix = new Matrix();

			Bitmap res;
			
			if (mScaleMode == ScaleMode.Crop)
			{
				float scaleFactor;
				
				float borderWidth = 0;
				float borderHeight = 0;
				
				// Compares aspect ratios by cross-multiplying. A wider image is scaled to the box
				// height and its width is cropped. For example, 400x200 into 100x100: 400*100 >
				// 100*200, so the factor is 0.5, giving 200x100 with borderWidth 100.
				if (imgWidth * mHeight > mWidth * imgHeight)
	            {
	                scaleFactor = (float)mHeight / (float)imgHeight;
	                borderWidth = (imgWidth * scaleFactor) - mWidth;
	            }
	            else
	            {
	                scaleFactor = (float)mWidth / (float)imgWidth;
	                borderHeight = imgHeight * scaleFactor - mHeight;
	            }
				
				matrix.postScale(scaleFactor, scaleFactor);
				
				Bitmap scaledBitmap = Bitmap.createBitmap(inBitmap, 
						0,
						0,
						imgWidth, 
						imgHeight, 
						matrix, false);

				// createBitmap can return the same object when no scaling happens, so the input is
				// recycled only when a copy was made.
				if(scaledBitmap != inBitmap)
				{
					inBitmap.recycle();
				}
				
				res = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				
				Canvas canvas = new Canvas(res);
				
				// Half the overflow is pushed off each side to center the image. With borderWidth
				// 100, drawing starts at x = -50.
				float offsetX = -1 * 0.5f * borderWidth;
				float offsetY = -1 * 0.5f * borderHeight;
				
				canvas.drawBitmap(scaledBitmap, offsetX, offsetY, null);
				
				scaledBitmap.recycle();
			}
			else
			{
				// The larger shrink ratio wins, so both sides fit. For example, 400x200 into
				// 100x100 gives ratios 4 and 2, so the factor is 0.25, giving 100x50.
				float scaleX = (float)imgWidth / (float)mWidth;
				float scaleY = (float)imgHeight / (float)mHeight;
				
				float scaleFactor = Math.max(scaleX, scaleY);
				scaleFactor = 1.0f / scaleFactor;
				
				matrix.postScale(scaleFactor, scaleFactor);
				
				res = Bitmap.createBitmap(inBitmap, 
						0,
						0,
						imgWidth, 
						imgHeight, 
						matrix, false);
				

				if(res != inBitmap)
				{
					inBitmap.recycle();
				}
			}

			return res;

		}

		return inBitmap;
	}

	@Override
	public String getImageTagPostfix() {
		return "-" + mScaleMode.name() + mWidth + "x" + mHeight;
	}

}
