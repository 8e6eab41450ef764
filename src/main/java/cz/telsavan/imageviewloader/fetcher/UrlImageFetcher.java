/*
 * Downloads an image with a GET request, using the image tag as the URL, and decodes it into a
 * bitmap. One lazily created shared instance holds the connect and read timeouts (2000 ms each by
 * default) and the redirect flag. openStream applies these to each new connection. I/O errors,
 * including a malformed URL, and undecodable data give null instead of an exception.
 */
package cz.telsavan.imageviewloader.fetcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlImageFetcher extends ImageFetcherInterface {

	private static UrlImageFetcher sInstance;
	
	private int mConnectionTimeout = 2000;
	private int mReadTimeout = 2000;
	private boolean mFollowRedirects = true;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance. The setters change the
	 * settings for every user of that instance.
	 */
	public synchronized static UrlImageFetcher getInstance() {
		if (sInstance == null) sInstance = new UrlImageFetcher();
		return sInstance;
	}
	

	@Override
	public Bitmap loadBitmap(String imageTag) {
		return loadBitmapFromNet(imageTag);
	}
	
	private Bitmap loadBitmapFromNet(String url) {
		Bitmap bitmap = null;
		try {
			// openStream returns null after a connection error, so decoding is skipped and null is
			// returned.
			InputStream is = openStream(url);
			
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void setConnectionTimeout(int timeout) {
		mConnectionTimeout = timeout;
	}

	public void setReadTimeout(int timeout) {
		mReadTimeout = timeout;
	}

	public void setFollowRedirects(boolean followRedirects) {
		mFollowRedirects = followRedirects;
	}

	private InputStream openStream(String imageTag)
	{
		URL url;
		InputStream stream = null;
		try {
			url =  new URL(imageTag);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			
			urlConnection.setConnectTimeout(mConnectionTimeout);
			urlConnection.setReadTimeout(mReadTimeout);
			urlConnection.setRequestMethod("GET");
			urlConnection.setInstanceFollowRedirects(mFollowRedirects);
			// Response caching is off, so each load goes to the network.
			urlConnection.setUseCaches(false);
			
			// Sends the request. An HTTP error status raises an IOException here, which is logged
			// before null is returned.
			stream = urlConnection.getInputStream();
		} catch (IOException e) {
			Log.w("UriIamgeFetcher", "Error opening stream for " +  imageTag);
			e.printStackTrace();
		}
		
		return stream;
	}
}
