/*
 * Static helpers for the advert app: MD5 hex digests, turning price text into Advertisement fields
 * and back into display text, building share, email, SMS and store intents, and loading and
 * resizing photos. convertAndMergePriceToAdvertisement writes price, priceType (a PriceEnum
 * ordinal) and priceByAgreement, and getFormattedPrice and showPriceViewsBasedOnPriceType read
 * those same fields back. Photos go through decodeUri or decodeUri2, which read the bounds first
 * and then reopen the stream to decode at a power-of-two sample size. Orientation is then fixed by
 * rotatePhoto, and decodeUri2 also center-crops with scaleCenterCrop. convertBitmap2ByteArray can
 * then encode the result as JPEG.
 */
package cz.obrirel.sbazar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.model.AdvertDetail;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.IShareAble;
import cz.obrirel.sbazar.model.PublicAdvert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.regex.Pattern;

import org.joda.money.format.MoneyFormatter;
import org.joda.money.format.MoneyFormatterBuilder;

import roboguice.util.Ln;

public class Helper {
	
	/**
	 * Pattern for email validation
	 */
	private static Pattern regexPattern = Pattern.compile("^[a-zA-Z0-9_+.-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}$");

	/**
	 * Formats money as the localized amount, a space, then the localized currency symbol.
	 */
	private static final MoneyFormatter format = new MoneyFormatterBuilder()
			.appendAmountLocalized()
			.appendLiteral(" ")
			.appendCurrencySymbolLocalized()
			.toFormatter();

	public static String md5(String string) {
		MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(string.getBytes(StandardCharsets.UTF_8));

			// Signum 1 keeps the digest non-negative, and %032x pads with leading zeros so the
			// result is always 32 hex digits even when the top digest bytes are zero.
			BigInteger hash = new BigInteger(1, digest.digest());
			return String.format("%032x", hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the platform lacks MD5, so callers get an empty string rather than an
		// exception.
		return "";
	}

	/**
	 * Same digest as the String overload, but over raw bytes, so it does not depend on any text
	 * encoding.
	 */
	public static String md5(byte[] bytes) {
		MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(bytes, 0 , bytes.length);

			BigInteger hash = new BigInteger(1, digest.digest());
			return String.format("%032x", hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void convertAndMergePriceToAdvertisement(
			Advertisement advertisement, String price) {
		try {
			// Integer.decode accepts decimal, a sign and 0x or # hex prefixes, so "1500" gives
			// price 1500 with priceType 0, a fixed price.
			advertisement.price = Integer.decode(price);
			advertisement.priceType = 0;
			advertisement.priceByAgreement = false;
		} catch (Exception e) {
			// Any text that is not a number lands here, including null. "Dohodou" gives price 0,
			// priceByAgreement true and priceType 2. Unknown text maps to CENA, so it ends as
			// price 0 with priceType 0.
			advertisement.price = 0;
			if (PriceEnum.getByName(price).equals(PriceEnum.DOHODOU)) 
				advertisement.priceByAgreement = true;
			else
				advertisement.priceByAgreement = false;
			advertisement.priceType = PriceEnum.getByName(price).ordinal();
		}
	}

	public static String getFormattedPrice(Advertisement advert) {
		String price = "";

		// priceType 0 means a numeric price. Any other value indexes PriceEnum by ordinal, so it
		// must stay within the enum's range.
		if (advert.priceType == 0) {
			int priceValue = advert.price;
			try {

				NumberFormat numberFormat = NumberFormat
						.getCurrencyInstance();
				// Formats in CZK with no fraction digits in the default locale, so 1500 shows as a
				// whole crown amount.
				numberFormat.setCurrency(Currency.getInstance("CZK"));
				numberFormat.setParseIntegerOnly(true);
				numberFormat.setMaximumFractionDigits(0);
				price = numberFormat.format(priceValue);
			} catch (Exception e) {
				Ln.e(e);
			}
		} else {
			price = PriceEnum.values()[advert.priceType].getLabel();
		}
		return price;
	}

	public static Intent shareAdvert(IShareAble shareable) {
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				shareable.getDescription());
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareable.getUrl());
		return sharingIntent;
	}

	public static void openAndPrepareEmail(Context context,
			AdvertDetail advert) {
		// Sending email
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		sharingIntent.setType("message/rfc822");
		sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { advert.email });
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Mám zájem o koupi Vámi inzerovaného zboží ze serveru inzerce.example");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, advert.description);
		context.startActivity(Intent.createChooser(sharingIntent,
				"Poslat email..."));
	}

	public static void openAndPrepareSms(Context context,
			PublicAdvert advert) {
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_VIEW, Uri.fromParts("sms",
						advert.phone, null));
		sharingIntent.putExtra("sms_body", "Mám zájem o " + advert.title);
		context.startActivity(sharingIntent);
	}
	
	/**
	 * Email validator regex
	 */
	public static boolean validateEmailAddress(String email) {
		return regexPattern.matcher(email).matches();
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// When the SIM reports no line number, the subscriber id is returned instead. The result
		// can still be null.
		String number = tm.getLine1Number();
		if (number == null || number.length() == 0) {
			number = tm.getSubscriberId();
		}
		return number;
	}
	
	public static void manageRotation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static Bitmap decodeUri(Context c, int requiredSize, Uri uri)
			throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated. The stream is consumed, so it is closed here and reopened for the real
		// decode.
		InputStream bounds = c.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(bounds, null, o);
		try { bounds.close(); } catch (IOException ignored) { }

		// Find the correct scale value. It should be the power of 2.
		int width = o.outWidth, height = o.outHeight;
		// Halves until one more halving would reach requiredSize. Example: 4000x3000 with
		// requiredSize 1000 stops after one step, when 2000x1500 would halve to 1000x750, so scale
		// is 2. An image already small gives scale 1.
		int scale = 1;
		while (true) {
			if (width / 2 <= requiredSize || height / 2 <= requiredSize) {
				break;
			}
			width /= 2;
			height /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		InputStream full = c.getContentResolver().openInputStream(uri);
		Bitmap b = BitmapFactory.decodeStream(full, null, o2);
		try { full.close(); } catch (IOException ignored) { }

		if (b != null) {
			// The decoded size is returned only when the bounds pass found a decodable image;
			// otherwise b is null and is returned as is.
			b = rotatePhoto(b, uri);
			Log.d("Helper", "Bitmap scaled sizes: " + b.getWidth() + ", "
					+ b.getHeight());
		}

		return b;
	}

	public static Bitmap decodeUri2(Context c, int maxWidth, int maxHeight,
			Uri uri) throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream bounds = c.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(bounds, null, o);
		try { bounds.close(); } catch (IOException ignored) { }

		// Find the correct scale value. It should be the power of 2.
		int width = o.outWidth, height = o.outHeight;
		int scale = 1;
		while (true) {
			// Like decodeUri, but the loop stops as soon as halving would bring either dimension
			// to its own limit or below it.
			if (width / 2 <= maxWidth || height / 2 <= maxHeight) {
				break;
			}
			width /= 2;
			height /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		InputStream full = c.getContentResolver().openInputStream(uri);
		Bitmap b = BitmapFactory.decodeStream(full, null, o2);
		try { full.close(); } catch (IOException ignored) { }

		if (b != null) {
			b = rotatePhoto(b, uri);
			Log.d("Helper", "Bitmap scaled sizes: " + b.getWidth() + ", "
					+ b.getHeight());
		}

		// Landscape images are cropped to 1024x768. Portrait and square images are cropped to
		// 800x1024.
		if (b == null) {
			return null;
		} else if (b.getWidth() > b.getHeight()) {
			// po sirce
			return scaleCenterCrop(b, 1024, 768);
		} else {
			// po vysce
			return scaleCenterCrop(b, 800, 1024);
		}
	}

	public static Bitmap scaleCenterCrop(Bitmap source, int newWidth,
			int newHeight) {
		float targetWidth = newWidth;
		// Target aspect ratio (width / height)
		float ratio = targetWidth / newHeight;
		int cropWidth = source.getWidth();
		int cropHeight = source.getHeight();
		int sourceHeight = source.getHeight();
		int sourceWidth = source.getWidth();

		// Width the source would need to keep the target ratio at full height
		int neededWidth = (int) (sourceHeight * ratio);
		int top;
		int left;
		if (neededWidth > sourceWidth) {
			// Source is too tall, crop top and bottom
			int excess = sourceHeight - (int) (sourceWidth / ratio);
			top = excess / 2;
			cropHeight = sourceHeight - excess;
			left = 0;
		} else {
			// Source is too wide, crop left and right
			int excess = sourceWidth - neededWidth;
			left = excess / 2;
			cropWidth = sourceWidth - excess;
			top = 0;
		}

		// Scale the cropped area to the target width
		float scale = targetWidth / cropWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(source, left, top, cropWidth, cropHeight,
				matrix, false);
	}

	public static byte[] convertBitmap2ByteArray(Bitmap b) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// JPEG at quality 90; the alpha channel is not kept.
		b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		return os.toByteArray();
	}

	private static Bitmap rotatePhoto(Bitmap bitmap,
			Uri uri) {
		// Detect rotation
		try {
			// The EXIF data is read from uri.getPath() treated as a file path. Any failure is
			// logged and the unrotated bitmap is returned.
			ExifInterface exif = new ExifInterface(new File(uri.getPath())
					.getAbsolutePath());
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			Log.d("EXIF", "Exif: " + rotation);

			Matrix matrix = new Matrix();
			// Only the EXIF orientations for 90, 180 and 270 degree rotation turn the bitmap. Other
			// codes leave the matrix as identity.
			if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			} else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
			} else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
			}

			// The filter flag smooths the rotation. With an identity matrix this still creates a
			// new bitmap of the same size.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true); // rotating bitmap
		} catch (Exception e) {
			Ln.e(e);
		}
		return bitmap;
	}

	public static void copyStream(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		// Copies in 1 KB chunks until end of stream. Neither stream is closed or flushed; the
		// caller owns both.
		byte[] buffer = new byte[1024];
		int length = 0;
		while ((length = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, length);
		}
	}

	public static void hideKeyboard(Activity activity, View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	public static void showPriceViewsBasedOnPriceType(TextView price, TextView priceTypeTextView, Advertisement advert) {
		String priceTypeString = "";
		// A number is shown only for a positive fixed price. It is formatted with grouping and no
		// fraction digits in the default locale, so 25000 becomes a grouped whole number.
		if(advert.priceType == 0 && !advert.priceByAgreement && advert.price > 0) {
			price.setVisibility(View.VISIBLE);

			int priceValue = advert.price;
			try {
				// format as a whole number with grouping
				NumberFormat numberFormat = NumberFormat
						.getNumberInstance();
				numberFormat.setGroupingUsed(true);
				numberFormat.setParseIntegerOnly(true);
				numberFormat.setMaximumFractionDigits(0);
				priceTypeString = numberFormat.format(priceValue);
			} catch (Exception e) {
				Ln.e(e);
			}
		} else {
			price.setVisibility(View.GONE);
			// Agreement takes precedence over a zero price. Other combinations, such as a fixed
			// priceType with price 0 and no agreement, fall to the free label, and anything else
			// leaves the label empty.
			if(advert.priceByAgreement) {
				priceTypeString = PriceEnum.DOHODOU.getLabel();
			} else	if(advert.price == 0) {
				priceTypeString = PriceEnum.ZDARMA.getLabel();
			}
		}
				priceTypeTextView.setText(priceTypeString);
	}

	public static void loadPicture(final Context context, final NetworkImageView imageView, final String url) {
		Helper.loadPicture(context, imageView, url, null);
	}
	
	public static void loadPicture(final Context context, final NetworkImageView imageView, final String url, final IPhotoLoaderCallback photoLoaderCallback) {
		// Nothing is loaded when the URL is null or the activity supplies no image loader.
		ImageLoader imageLoader = MainActivity.getImageLoader(context);
		if(url != null && imageLoader != null)  {
			imageView.setImageUrl(url, imageLoader);
			imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.getMessage();
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						// tags makes that if a fast scroll is done then
						// the item in listview always shows the right advert
						// photo
						String containedBitmapTag = (String) imageView
								.getTag();
						// The bitmap is applied and the callback fired only if the caller has set
						// the view's tag to this same URL. A recycled list row whose tag has moved
						// on to another advert is left untouched.
						if (containedBitmapTag != null
								&& containedBitmapTag.equals(url)) {
							imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
							imageView.setImageBitmap(response.getBitmap());
							if(photoLoaderCallback != null) {
								photoLoaderCallback.onPhotoDownloaded(response);
							}
						}
					} else {
						// A response without a bitmap, such as the immediate cache-miss call,
						// clears the view.
						imageView.setImageBitmap(null);
					}
				}
			});	
		}
	}

	public static int getDisplayWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public static int getDisplayHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	public interface IPhotoLoaderCallback {
		void onPhotoDownloaded(ImageLoader.ImageContainer response);
	}
	
	public static void openMarket(
			Context context, 
			String appPackage) {
		try {
			// Opens the store app through the market scheme. If no activity handles that scheme,
			// the web store page opens instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackage)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
		}
	}
	
	public static void manageHighlightingWhileTouching(Context context, MotionEvent event, View convertView) {
		// manage new background while pressing layout
		switch (event.getAction()) {
		// Pressed rows show the list_item_touch color. Up clears it and triggers the view's click,
		// so the caller's click listener runs from here.
		case MotionEvent.ACTION_DOWN:
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.list_item_touch));
			break;
		case MotionEvent.ACTION_UP:
			// click then
			convertView.setBackgroundColor(Color.TRANSPARENT);
			convertView.performClick();
			// falls through to reset the background again
		case MotionEvent.ACTION_CANCEL:
			convertView.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
	}
	
	public static Date createDateFrom(String string) {
		Date date = null;
		// Parses local date-times without a zone, such as 2015-03-01T12:30:00, in the default time
		// zone.
		String pattern = "yyyy-MM-dd'T'HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		try {
			date = dateFormat.parse(string);
			System.out.println(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			// Returning from finally hands back null after a ParseException and also discards any
			// other exception thrown while parsing.
			return date;
		}
	}
}
