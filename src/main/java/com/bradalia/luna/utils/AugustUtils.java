/*
 * Static helpers for an Android app. They fade views in and out, format phone numbers, RSSI and
 * password strength, read Gson objects and Retrofit responses, copy content URIs and downsampled
 * images into the cache directory, and build RxJava chains that change a user's access to locks
 * and doorbells. In the permission path, updateUserLockPermissions asks isPermissionChangeNeeded
 * whether to change a role in place or to revoke and then grant. It does this through
 * revokeUserAccess, waitForOldPermissionsErased and grantUserAccess, then refreshes lock and
 * doorbell info. The nested Connectivity class reads the active network for metrics and speed
 * checks. The shared state is the logger, the precompiled patterns and the always-true combiner
 * used to zip parallel requests.
 */
package com.bradalia.luna.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.Unbinder;

import com.bradalia.ble2.LockInfo;
import com.bradalia.luna.Injector;
import com.bradalia.luna.Luna;
import com.bradalia.luna.R;
import com.bradalia.luna.commons.ResOrString;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.schedule.Rule;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.ui.settings.AccessLevelFragment;
import com.bradalia.luna.utils.libextensions.glide.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import okio.Okio;
import okio.Sink;
import okio.Source;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Holds only static members, and the nested Connectivity class groups the network checks.
 */
public class AugustUtils {

	public static final String CHECK_MARK_GIF = "http://cdn.example/check_mark.gif";

	/**
	 * Shared logger; getLogger hands back this same instance, so Connectivity.isConnectionFast
	 * logs through it too.
	 */
	public static final Logger LOG = LoggerFactory.getLogger(AugustUtils.class);
	public static Logger getLogger(){
		return LOG;
	}
		
	public static final Pattern                       PATTERN_SPACE     = Pattern.compile(" ");
	public static final Pattern                       PATTERN_SEMICOLON = Pattern.compile(";");
	/**
	 * sanitizeName replaces every match with nothing, so a typed name like "Al" with quotes
	 * becomes Al.
	 */
	public static final Pattern                       PATTERN_QUOTE     = Pattern.compile("\"");
	/**
	 * Zip combiner that drops both results and emits true, so two requests run in parallel and the
	 * chain continues only when both succeed, as with the doorbell calls in
	 * updateUserLockPermissions.
	 */
	public static final BiFunction<Object, Object, Boolean> alwaysTrueCombiner;

	static {
		Pattern.compile("[h]+", Pattern.CASE_INSENSITIVE);
		alwaysTrueCombiner = (o1, o2) -> true;
	}

	/**
	 * Sets alpha to 0 and makes the view visible before fading to 1, so a view left GONE by
	 * animateOut shows again. setListener replaces any listener left on the view's reused
	 * ViewPropertyAnimator, so passing null also drops the one animateOut installs.
	 */
	public static void animateIn(@NonNull View v, int durationMillis, @Nullable Animator.AnimatorListener listener) {
		v.clearAnimation();
		v.setAlpha(0);
		v.setVisibility(View.VISIBLE);
		v.animate()
		 .alpha(1)
		 .setDuration(durationMillis)
		 .setListener(listener)
		 .start();
	}

	/**
	 * Fades out over the default 300 ms with no end callback; the three-argument overload does the
	 * work.
	 */
	public static void animateOut(@NonNull View v) {
		animateOut(v, 300);
	}
	
	/**
	 * Capitalize the given string and lower-case the rest of the string.
	 */
	public static String capitalizeString(@NonNull String string) {
		// Needs at least one character, since charAt(0) throws on an empty string; "hELLO" becomes
		// "Hello".
		char first = Character.toUpperCase(string.charAt(0));
		return first + string.substring(1).toLowerCase();
	}
	
	
	/**
	 * Maps the access level to one doorbell call. A null or NONE level removes the user only when
	 * they own or are invited to the doorbell, and otherwise emits false with no request. OWNER
	 * adds the user, and any other level, such as GUEST, removes them.
	 */
	public static Single<Boolean> changeUserDoorbellPermissions(User user, Doorbell doorbell, AccessLevelFragment.AccessLevel newAccessLevel){
		//If the access level is none we remove from the doorbell if they're in it
		if (newAccessLevel == null || newAccessLevel == AccessLevelFragment.AccessLevel.NONE){
			if (doorbell.isOwnerOrInvited(user)){
				return AugustAPIClient.removeUserFromDoorbell(doorbell, user);
			}
			else{
				return Single.just(false);
			}
		}
		//If the access level is owner we add them.
		else if (newAccessLevel == AccessLevelFragment.AccessLevel.OWNER){
			return AugustAPIClient.addUserToDoorbell(doorbell, user);
		}
		//Guest we remove.
		else {
			return AugustAPIClient.removeUserFromDoorbell(doorbell, user);
		}
	}
	
	/**
	 * Reads the token from the current LunaConfig on every call instead of keeping a copy.
	 */
	public static String chooseAccessToken() {
		LunaConfig config = LunaConfig.getConfig();
		return config.getAccessToken();
	}

	/**
	 * Builds a chooser for an ACTION_SEND mail with the zipped logs attached through the
	 * FileProvider authority, and logs app, server and device details before getZippedLogs is
	 * called. When toDeveloper is true a mailto URI and a fixed recipient are set; otherwise the
	 * user picks the recipient.
	 */
	@NonNull
	public static Intent createIntentForEmail(@NonNull Context context, @NonNull String subject, @NonNull String body, boolean toDeveloper) {
		LOG.info("This is Hearth app versionName = '{}', versionCode = {}", "9.5.3hearth", 190925075);
		LOG.info("The Hearth server is {}", AugustAPIRestAdapter.getApiRoot());

		LOG.info("This phone is a manufacturer = '{}', model = '{}', brand = '{}', product = '{}', device = '{}'",
		         Build.MANUFACTURER,
		         Build.MODEL,
		         Build.BRAND,
		         Build.PRODUCT,
		         Build.DEVICE);
		LOG.info("This phone is running Android version '{}', SDK version = {}",
		         Build.VERSION.RELEASE,
		         Build.VERSION.SDK_INT);

		Uri zippedLogs = FileProvider.getUriForFile(context, "com.bradalia.luna.fileprovider.logs", LogUtil.getZippedLogs(context.getApplicationContext()));

		// FLAG_GRANT_READ_URI_PERMISSION lets the chosen mail app read the content URI in
		// EXTRA_STREAM; without it the receiving app cannot open the attachment.
		return Intent.createChooser((toDeveloper ? new Intent(Intent.ACTION_SEND).setDataAndNormalize(Uri.parse("mailto:feedback@mail.example"))
		                                           .putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"})
		                                         : new Intent(Intent.ACTION_SEND))
		                .setType("text/html")
		                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		                .putExtra(Intent.EXTRA_SUBJECT, subject)
		                .putExtra(Intent.EXTRA_TEXT, body)
		                .putExtra(Intent.EXTRA_STREAM, zippedLogs), context.getString(R.string.send_email));
	}

	/**
	 * Returns three values in an Object array that callers cast by position. Index 0 holds every
	 * lock followed by every doorbell, index 1 holds the items to show (locks plus doorbells with
	 * no lockID), and index 2 maps a lockID to its doorbell.
	 */
	@NonNull
	public static Object[] createPermissionsManagementLists(@NonNull List<Lock> locks, @NonNull List<Doorbell> doorbells, boolean sort) {
		Map<String, Doorbell> mapLockIdToDoorbell;
		List<Doorbell> strandedDoorbells;
		if (!doorbells.isEmpty()) {
			strandedDoorbells = new ArrayList<>();
			mapLockIdToDoorbell = new HashMap<>();
			// A doorbell tied to a lock goes into the map and not the display list, so it shows up
			// only through its lock. If two doorbells share a lockID, the later one replaces the
			// earlier in the map.
			for (int i = 0, s = doorbells.size(); i < s; ++i) {
				Doorbell doorbell = doorbells.get(i);
				if (doorbell.lockID != null) {
					mapLockIdToDoorbell.put(doorbell.lockID, doorbell);
				} else {
					strandedDoorbells.add(doorbell);
				}
			}
		} else {
			// With no doorbells these are immutable empty collections, so callers must not add to
			// the map returned at index 2.
			strandedDoorbells = Collections.emptyList();
			mapLockIdToDoorbell = Collections.emptyMap();
		}

		List<AugDevice> deviceList = new ArrayList<>(locks.size() + doorbells.size());
		List<AugDevice> displayList = new ArrayList<>(locks.size() + strandedDoorbells.size());

		if (!locks.isEmpty()) {
			displayList.addAll(locks);
			deviceList.addAll(locks);
		}

		if (!strandedDoorbells.isEmpty()) {
			displayList.addAll(strandedDoorbells);
		}

		if (!doorbells.isEmpty()) {
			deviceList.addAll(doorbells);
		}

		if (sort) {
			// Locks sort before doorbells, because the XOR is true only when exactly one side is a
			// lock. Items of the same kind sort by name ignoring case, so lock "b" still comes
			// before doorbell "A".
			Collections.sort(displayList, (lhs, rhs) -> {
				if(lhs.isLock() ^ rhs.isLock()){
					return lhs.isLock() ? -1 : 1;
				}
				else{
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
		}
		
		return new Object[]{deviceList, displayList, mapLockIdToDoorbell};
	}
	
	/**
	 * Calculate distance between two lat/long points, in meters
	 */
	public static float distance(float originLat, float originLng, float destLat, float destLng) {
		// Haversine distance worked out in miles, then turned into meters at 1609 m per mile.
		// Example: 1 degree of latitude at the same longitude gives c of about 0.017453 rad, and
		// 3958.75 × 0.017453 × 1609 ≈ 111,170 m.
		final double EARTH_RADIUS = 3958.75;              // Earth radius in miles
		final int METER_CONVERSION = 1609;      // m/mi

		double diffLat = Math.toRadians(destLat - originLat);       // radians between latitudes
		double diffLng = Math.toRadians(destLng - originLng);       // radians between longitudes

		// a is the haversine term, from 0 to 1, and c below is the central angle between the
		// points in radians.
		double a = Math.sin(diffLat / 2) * Math.sin(diffLat / 2) +
				Math.cos(Math.toRadians(originLat)) * Math.cos(Math.toRadians(destLat)) *
				Math.sin(diffLng / 2) * Math.sin(diffLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		return (float) (EARTH_RADIUS * c * METER_CONVERSION);
	}

	/**
	 * Scales by display density and truncates toward zero: 16 dp at density 2.0 gives 32 px, and
	 * 11 dp at 1.5 gives 16.5, cut to 16 px.
	 */
	public static int dpToPx(int dp, DisplayMetrics metrics) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * @return String representation of SHA-512 hash value for given
	 * password, returns empty string if an cryptography error
	 * occurs.
	 */
	public static String encryptPassword(String password) {
		// Stays empty when either checked exception is caught, so the method returns an empty
		// string instead of throwing.
		String passwordEncrypted = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.reset();
			digest.update(password.getBytes("UTF-8"));
			// The password is encoded as UTF-8; SHA-512 yields 64 bytes, which bytesToHex turns
			// into 128 lowercase hex characters.
			passwordEncrypted = bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			LOG.error("Error: ", e);
		} catch (UnsupportedEncodingException e) {
			LOG.error("Error: ", e);
		}

		return passwordEncrypted;
	}

	/**
	 * Formats the number as "+" country code and national number.
	 */
	public static String formatPhoneNumberToAugust(String phoneNumber) throws Exception {
		//The number is formatted by the locale on the user's account, not by the phone number's country code.
		return formatPhoneNumberToAugust(phoneNumber, User.currentUser().getAugLocale().toLocale()
		                                                       .getCountry());
	}

	/**
	 * Format RSSI levels to strings
	 */
	public static String formatRSSI(@IntRange(from = -100, to = -20) int rssi) {
		// Bands are −50 and above Excellent, −65 to −51 Good, −77 to −66 Poor and −99 to −78 Bad.
		// Anything lower returns just "Unknown" with no number. Example: −60 gives "Good (-60)".
		String strength;
		if (rssi >= -50) {
			strength = "Excellent";
		} else if (-50 > rssi && rssi >= -65) {
			strength = "Good";
		} else if (-65 > rssi && rssi >= -77) {
			strength = "Poor";
		} else if (-77 > rssi && rssi >= -99) {
			strength = "Bad";
		} else {
			return "Unknown";
		}

		return String.format("%s (%s)", strength, rssi);
	}

	/**
	 * Opens the system app-details screen for the fixed package name;
	 * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps that screen out of the recents list.
	 */
	public static Intent getAppAndroidSettingsIntent() {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
		                           Uri.parse("package:com.bradalia.luna"));
		intent.addCategory(Intent.CATEGORY_DEFAULT)
		      .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return intent;
	}

	/**
	 * Copies the content behind uri into a new file in the cache's "compressed" folder, named from
	 * the current time by AugustDateFormat.getFileFormat. The work sits in fromCallable, so
	 * nothing is read until subscription and it runs on the subscriber's scheduler; an IOException
	 * becomes the Single's error.
	 */
	public static Single<File> getFileFromUri(final Context context, @NonNull final Uri uri) {
		return Single.fromCallable(() -> {
			ContentResolver cr = context.getContentResolver();

			File outputFile;
			Sink sink = null;
			try {
				// Try-with-resources closes the source first. The sink is declared outside so the
				// outer finally can still close it, even when readAll fails.
				try (Source source = Okio.source(cr.openInputStream(uri))) {
					File file = new File(context.getCacheDir(), File.separator + "compressed");
					if (!file.exists()) {
						file.mkdir();
					}

					Injector.getBackground().provideDateFormat();
					outputFile = new File(file, AugustDateFormat.getFileFormat(new DateTime()));
					sink = Okio.sink(outputFile);
					// readAll streams every byte of the buffered source into the sink until end of
					// input; flush pushes out anything still held before the sink is closed.
					Okio.buffer(source).readAll(sink);
					sink.flush();
				}
			} finally {
				// The sink is closed after the source.
				if (sink != null) {
					sink.close();
				}
			}

			return outputFile;
		});
	}

	/**
	 * See if a link can be handled by an enabled app.
	 *
	 * @param httpLink                 Link to check
	 * @param fallBackChinaAppDownload link used when no enabled app handles httpLink
	 * @return the uri to launch
	 */
	public static Uri getLaunchUri(Context context, String packageName, String httpLink, String fallBackChinaAppDownload) {
		// Returns httpLink when at least one activity can view it and the package named by
		// packageName is installed and enabled; otherwise returns the fallback. An exception such
		// as NameNotFoundException for a missing package leaves the flag false and also picks the
		// fallback.
		Uri returnUri = null;
		PackageManager packageManager = context.getPackageManager();
		boolean shouldOpenWithTrustedLauncher = false;

		try {
			PackageInfo info;
			// MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the
			// ones a plain startActivity can reach.
			List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(httpLink)), PackageManager.MATCH_DEFAULT_ONLY);

			// if the returned list is empty no apps were found that could handle this link so we should open the fallback.
			if (!list.isEmpty()) {
				// if not empty check to see if the app is enabled.
				info = packageManager.getPackageInfo(packageName, 0);
				shouldOpenWithTrustedLauncher = info.applicationInfo.enabled;
			} else {
				shouldOpenWithTrustedLauncher = false;
			}
		} catch (Exception ignored) {

		}

		if (shouldOpenWithTrustedLauncher) {
			returnUri = Uri.parse(httpLink);
		} else {
			returnUri = Uri.parse(fallBackChinaAppDownload);
		}
		return returnUri;
	}

	/**
	 * Reads the calling code from the library's example number for a region, so "US" gives "+1". A
	 * null or unrecognised region has no example number and yields "+0".
	 */
	public static String getPrefixCodeForCountryCode(String countryCode) {
		Phonenumber.PhoneNumber num = null;
		if (countryCode != null) {
			num = PhoneNumberUtil.getInstance()
			                     .getExampleNumber(countryCode);
		}
		if (num != null) {
			return "+" + num.getCountryCode();
		} else {
			return "+0";
		}
	}

	/**
	 * True when the capabilities string names WEP, PSK or EAP, so an open network gives false. The
	 * loop order does not change the result, since any match returns at once.
	 */
	public static boolean getScanResultSecurity(ScanResult scanResult) {
		final String cap = scanResult.capabilities;
		final String[] modes = {"WEP", "PSK", "EAP"};
		for (int i = modes.length - 1; i >= 0; i--) {
			if (cap.contains(modes[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the text of a successful response that has a body. An unsuccessful response or a
	 * missing body is thrown as HttpException instead of returning null. The ResponseBody overload
	 * can still give null if reading fails.
	 */
	public static String getStringFromResponse(final Response<ResponseBody> response) {
		if (response != null && response.isSuccessful() && response.body() != null) {
			return getStringFromResponse(response.body());
		}

		throw new HttpException(response);
	}

	/**
	 * Returns "+", the calling code and the national number, or null when parsing or validation
	 * fails. A leading "+" already carries the calling code, so the number is parsed with no
	 * default region; anything else is cut to digits and formatted against the current user's
	 * country.
	 */
	@Nullable
	public static String handlePotentialInternationalNumberFromContacts(String number) {
		String finalNumber = null;
		try {
			if (number.startsWith("+")) {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(number, null);
				LOG.debug("parsed phone number: {}", parsedNumber);
				if (parsedNumber != null) {
					finalNumber = "+" + parsedNumber.getCountryCode() + parsedNumber.getNationalNumber();
				}
			} else {
				//Strip all non digits and format by the user's country
				number = number.replaceAll("[^\\d]","");
				LOG.info("Sanitized number: {}", number);

				// Throws when the digits are not a likely valid number for that country; the catch
				// below turns that into a null result.
				finalNumber = formatPhoneNumberToAugust(number);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Could not parse phone number. Invalid phone");
		}

		return finalNumber;
	}

	/**
	 * A null activity counts as finishing, so one check covers both a missing and a closing
	 * activity.
	 */
	public static boolean isActivityFinishing(FragmentActivity activity) {
		return null == activity || activity.isFinishing() || activity.isDestroyed();
	}

	/**
	 * A null fragment gives false here, unlike isActivityFinishing, so callers check null on their
	 * own. Otherwise the result is true when the activity is null, finishing or destroyed, or the
	 * fragment is being removed or is detached.
	 */
	public static boolean isFragmentDetached(Fragment fragment) {
		return null != fragment && (isActivityFinishing(fragment.getActivity())     //Activity is gone or finishing
		                            || fragment.isRemoving()   //Fragment is being removed from the Activity
		                            || fragment.isDetached()); //Fragment is not attached to an Activity
	}

	/**
	 * Numbers with calling code 1 get the full validity check against known number ranges; every
	 * other country gets only the looser possible-number check, which looks at length.
	 */
	public static boolean isLikelyValidPhoneNumber(Phonenumber.PhoneNumber numberProto) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		return numberProto.getCountryCode() == 1 ? phoneUtil.isValidNumber(numberProto) : phoneUtil.isPossibleNumber(numberProto);
	}

	/**
	 * isInteractive tells whether the device is awake for interaction, which stands in for the
	 * screen being on.
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}

	/**
	 * Null and empty strings fail before matching; Patterns.EMAIL_ADDRESS must match the whole
	 * string.
	 */
	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * With a null value, the key being present is enough, even if it maps to JSON null. With a
	 * value, JSON null is a miss and the element's string form must equal value; a nested object
	 * or array makes getAsString throw.
	 */
	public static boolean jsonHas(@NonNull JsonObject object, @NonNull String key, @Nullable String value) {
		boolean has = false;
		if (object.has(key)) {
			JsonElement element = object.get(key);
			if (value != null) {
				if (element != null && !element.isJsonNull()) {
					has = value.equals(element.getAsString());
				}
			} else {
				has = true;
			}
		}
		return has;
	}

	/**
	 * A missing key or a non-object value yields a fresh empty JsonObject, so lookups can be
	 * chained without null checks; that default is not attached to jsonObject.
	 */
	public static JsonObject jsonOptGetAsJsonObject(@NonNull JsonObject jsonObject, String key) {
		return jsonOptGetAsJsonObject(jsonObject, key, new JsonObject());
	}

	/**
	 * Returns def for a null object, a missing key or a non-primitive value (object, array or JSON
	 * null). Numbers and booleans come back as strings, so 5 gives "5".
	 */
	public static String jsonOptGetAsString(@NonNull JsonObject jsonObject, @NonNull String key, String def) {
		String s = def;
		if(jsonObject != null && jsonObject.has(key)){
			JsonElement obj   = jsonObject.get(key);
			if (obj.isJsonPrimitive()) {
				s = obj.getAsString();
			}
		}
		return s;
	}

	/**
	 * Splits text over 4000 characters into 4000-character debug lines. Example: 9000 characters
	 * gives chunkCount 2 and three lines covering 0–4000, 4000–8000 and 8000–9000, the last one
	 * taken to the end of the string.
	 */
	public static void logLargeString(Logger logger, String content) {
		int maxLogStringLength = 4000;
		if (content.length() > maxLogStringLength) {
			int chunkCount = content.length() / maxLogStringLength;     // integer division
			for (int i = 0; i <= chunkCount; i++) {
				int max = maxLogStringLength * (i + 1);
				if (max >= content.length()) {
					logger.debug(content.substring(maxLogStringLength * i));
				} else {
					logger.debug(content.substring(maxLogStringLength * i, max));
				}
			}
		} else {
			logger.debug(content);
		}
	}

	/**
	 * Utility method to determine password strength
	 *
	 * @return the strength of the password (0-4)
	 */
	public static int passwordStrength(String pass) {
		// Any password under 8 characters scores 1, whatever it contains. From 8 characters on it
		// gets one point each for a digit, a lowercase letter, an uppercase letter and a listed
		// symbol, so "abcdefg1" scores 2, "Abcdefg1" scores 3 and eight spaces score 0.
		int power = 0;

		if (pass.length() < 8) {
			power = 1;
		} else {
			if (pass.matches(".*?[0-9].*?")) {
				power++;
			}
			if (pass.matches(".*?[a-z].*?")) {
				power++;
			}
			if (pass.matches(".*?[A-Z].*?")) {
				power++;
			}
			if (pass.matches(".*?[!@#$%^&*()_+|~=`{}\\[\\]:\";'<>?,./-].*?")) {
				power++;
			}
		}
		return power;
	}

	/**
	 * Remove a user from all of their devices. We will then perform a house sync.
	 * @return When the sync is done
	 */
	public static Completable removeUserFromAllDevices(Lifecycle lifecycle, Context context, User user, House house, List<AugDevice> augDevices) {
		//Revoke the user's access on every device.
		return Single.just(augDevices)
		.flattenAsFlowable(devices -> devices)
		.doOnNext(augDevice -> LOG.debug("Removing user from {}", augDevice.getID()))
		.flatMapSingle(augDevice -> {
			// The enclosing flatMapSingle runs up to three removals at once. Because delayErrors
			// is set, the other removals finish before a failure is reported. Each successful
			// removal then starts its own house sync in flatMapCompletable.
			switch (augDevice.getDeviceType()) {
				case LOCK:
					return augDevice.getAsLock().removeUserFromLock(user);
				case DOORBELL:
					return AugustAPIClient.removeUserFromDoorbell(augDevice.getAsDoorbell(), user);
			}
			// A device that is neither a lock nor a doorbell fails only its own removal; with
			// errors delayed, the other devices are still processed.
			return Single.error(new IllegalArgumentException("you can't remove the user from a " + augDevice.getDeviceType()));
		}, true, 3)
		.flatMapCompletable(o -> DatabaseSyncService.performHouseSync(lifecycle, context, house.getHouseID()).toCompletable());
	}

  /**
   * Uses the rule's timezone only when four conditions all hold: the lock is not a Helios type,
   * the lock's zone equals the device default, and the rule has a zone that differs from the
   * lock's and is not UTC. Example: lock and phone share one zone and the rule names another
   * non-UTC zone, so the rule's zone wins. A UTC rule, or a lock zone that differs from the
   * default, returns the lock's zone.
   */
  public static DateTimeZone resolveTimezones(@NonNull Lock lock, @Nullable Rule rule) {
	  final DateTimeZone defaultTimezone = DateTimeZone.getDefault();
	  final DateTimeZone lockTimezone = lock.getLockTimezone();

    if (lock.getType() != LockInfo.LockType.Helios && lockTimezone.equals(defaultTimezone) && rule != null && rule.getTimezone() != null && !rule.getTimezone().equals(lockTimezone)) {
	    DateTimeZone timezone = rule.getTimezone();

	    //A UTC rule timezone falls back to the lock's timezone.
	    if(!timezone.equals(DateTimeZone.UTC)){
		    return timezone;
	    }
    }
    return lockTimezone;
  }

	/**
	 * Returns whether the runnable was handed to the activity. A null runnable, a null activity or
	 * a finishing activity returns false and nothing runs.
	 */
	public static boolean runOnUiThread(FragmentActivity activity, Runnable r) {
		boolean valid = false;
		//Skip if the activity is gone or finishing.
		if (activity != null && !activity.isFinishing() && r != null){
			activity.runOnUiThread(r);
			valid = true;
		}
		return valid;
	}

	/**
	 * Loads the image downsampled to at most 1920x1080 and writes it as a JPEG into the cache.
	 * @param path  Path to the image.
	 * @param context context
	 * @return the compressed file
	 */
	public static Single<File> safeCompressImage(final Uri path, final Context context) {
		// Glide decodes the image downsampled toward a 1920x1080 target without upscaling, and
		// disk caching is off so no cached copy is written. fromFuture blocks on the load, and
		// subscribeOn(io) keeps that wait off the caller's thread. The bitmap is then saved as a
		// JPEG at quality 80.
		return Single.fromFuture(GlideApp.with(context)
		                                 .asBitmap()
			.load(path)
			.downsample(DownsampleStrategy.AT_MOST)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.submit(1920, 1080))
		             .subscribeOn(Schedulers.io())
		             .flatMap(bitmap -> {
			             if (bitmap == null) {
				             LOG.error("error with image on path {}: {}", path);
				             return Single.error(new IllegalArgumentException("loaded image was null!"));
			             }
			             File file = new File(context.getCacheDir(), File.separator + "compressed");
			             if (!file.exists()) {
				             file.mkdir();
			             }

			             Injector.getBackground().provideDateFormat();
			             // The name comes from the current time, the same scheme getFileFromUri
			             // uses, and both write into the same "compressed" folder.
			             final File outputFile = new File(file, AugustDateFormat.getFileFormat(new DateTime()));
			             try (final FileOutputStream stream = new FileOutputStream(outputFile)) {
				             // compress returning false is turned into an IOException, so the
				             // catch below reports it as the Single's error instead of emitting
				             // the file.
				             if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
					             throw new IOException("could not write image to " + outputFile);
				             }
				             stream.flush();
				             LOG.debug("image at {}x{}", bitmap.getWidth(), bitmap.getHeight());
			             } catch (IOException e) {
				             e.printStackTrace();
				             return Single.error(e);
			             }

			             return Single.just(outputFile);
		             });
	}

	/**
	 * A null unbinder is ignored and any exception from unbind is swallowed, so calling this more
	 * than once does not throw.
	 */
	public static void safeUnbind(Unbinder unbinder){
		if(unbinder == null){
			return;
		}

		try {
			unbinder.unbind();
		} catch (Exception e) {
			//We can ignore this.
		}
	}

	/**
	 * Disposes one disposable and ignores null; unlike the varargs overload it cannot clear the
	 * caller's reference.
	 */
	public static void safeUnsubscribe(@Nullable Disposable disposable){
		if(disposable == null){
			return;
		}
		disposable.dispose();
	}

	/**
	 * @param firstName  Strip quotes; an empty name becomes the unknown name.
	 * @param lastName Strip quotes; an empty name becomes an empty string.
	 * @return a pair with sanitized names.
	 */
	public static Pair<ResOrString, ResOrString> sanitizeName(@NonNull final Editable firstName, @NonNull final Editable lastName) {

		// Emptiness is checked before quotes are stripped, so a first name made only of quotes
		// becomes an empty string rather than the unknown-name resource.
		final String first = firstName.toString();
		final String last  = lastName.toString();

		ResOrString firstname;
		if (!TextUtils.isEmpty(first)) {
			firstname = new ResOrString(PATTERN_QUOTE.matcher(first).replaceAll(""));
		} else {
			// The fallback is a string resource, so this ResOrString holds a resource id instead
			// of text.
			firstname = new ResOrString(R.string.unknown_name);
		}

		ResOrString lastname;
		if (!TextUtils.isEmpty(last)) {
			lastname = new ResOrString(PATTERN_QUOTE.matcher(last).replaceAll(""));
		} else {
			lastname = new ResOrString("");
		}

		return new Pair<>(firstname, lastname);
	}

	/**
	 * Measures every row the adapter supplies and sets the list's height to their total, so the
	 * list shows all rows without scrolling. A missing adapter leaves the height unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) return;

		// Rows are measured against the list's current width, so a call before the list is laid
		// out measures them at a width of 0.
		int desiredWidth  = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight   = 0;
		View mView        = null;
		int  dividerSize  = listView.getDividerHeight();
		for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
			mView = listAdapter.getView(i, null, listView);

			mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			// A divider is added after every row, the last included. Example: three 48 px rows
			// with a 1 px divider give 3 × (48 + 1) = 147 px.
			totalHeight += mView.getMeasuredHeight() + dividerSize;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Given the provided User object for the lock this function will perform all the necessary calls to update that user's permissions on a lock
	 *
	 * @param augDevice Device whose lock gets the permission change. Lock Info is updated on the lock afterwards.
	 * @param user User whose permissions change
	 */
	public static Single<Boolean> updateUserLockPermissions(AugDevice augDevice, User user, @Nullable Rule rule, @Nullable Lock.Role changeRole, @Nullable Doorbell doorbell) {
		// No device means no change: false is emitted without any request.
		if (augDevice == null) {
			return Single.just(false);
		}
		Lock lock = augDevice.getAsLock();
		// The user's current rules on the lock decide below whether a revoke must come first and
		// how that revoke is done.
		List<Rule> userRules = lock.getRulesForUser(user);

		Set<User> owners = lock.getOwners();
		Set<User> guests = lock.getGuests();

        
        
		//They have no account and no invite.
		if (user.getUserID() == null && !user.isInvitedToLock(lock)) {
			// A user with no account and no invite has nothing to revoke, so access is granted
			// directly and the chain emits true once the grant succeeds.
			LOG.debug("{} has no access or invite to {}", user, lock);
			Single<?> chain = grantUserAccess(user, lock, changeRole, rule);
			return chain.map(o -> true);
		} else {
            LOG.debug("User {} has a Hearth Account, revoking and re-adding permissions");

			//First we should see what the current permissions of the user on the lock are
			//This is a multi State function we will use the current state of the permissions to determine what functions we will call on the auth backend
			boolean loggedInOwner = owners.contains(user);
			// Membership in the owner and guest sets drives both the in-place role-change check
			// and the doorbell removal below.
			boolean loggedInGuest = guests.contains(user);

			// outcome_Failure stays true on the revoke path and is set false when only the role
			// changes in place; it decides whether a grant follows.
			boolean outcome_Failure = true;
			Single<?> deleteOutcome;

			//Either change the role directly or revoke the current access before adding more permissions
			if (!isPermissionChangeNeeded(loggedInOwner, loggedInGuest, lock, user, userRules, changeRole, rule)) {
                // In-place change: OWNER is sent as "superuser" and every other role, null
                // included, as "user"; no grant follows.
                deleteOutcome  = AugustAPIClient.changeUserPermissionForLock(lock, user, changeRole == Lock.Role.OWNER ? "superuser" : "user");
				outcome_Failure = false;
				LOG.debug("upgrading/downgrading permissions for {} on {}", user, lock);
			} else {
                //We revoke the user's current permissions
                deleteOutcome = revokeUserAccess(user, lock, loggedInOwner, userRules);
				LOG.debug("deleting lock permissions on {} for {}", lock, user);
			}


			//We remove the users from the doorbells.
			if (doorbell != null && loggedInOwner && changeRole == Lock.Role.GUEST) {
				// Only an owner moved to guest loses doorbell access. That removal runs beside the
				// revoke or role change, and the chain waits for both to succeed.
				deleteOutcome = deleteOutcome.zipWith(AugustAPIClient.removeUserFromDoorbell(doorbell, user), alwaysTrueCombiner);
				LOG.debug("removing doorbell permissions on {}", doorbell);
			}

			//If we didn't have any permissions we will chain the change user function after the delete.
			//Otherwise we will just return false cause the change role request wasn't needed
			Single<?> otherSingle;
			if (!outcome_Failure) {
				otherSingle = Single.just(false);
			} else {
                // On the revoke path a grant is chained only when there is a new role or rule;
                // with neither, the user simply ends up removed.
                if(changeRole == null && rule == null){
                    LOG.debug("{} is not being added to {}", user, lock);
                    otherSingle = Single.just(false);
                }else{
	                otherSingle = grantUserAccess(user, lock, changeRole, rule);
                }
			}

			// flatMap subscribes to otherSingle only after deleteOutcome succeeds, so the grant
			// never overlaps the revoke it follows. Any failure along the way skips the refresh
			// and reaches the subscriber as an error.
			return deleteOutcome.flatMap(o -> waitForOldPermissionsErased(user, otherSingle, o))
					.flatMap(o -> {
                        
                        LOG.debug("New permissions for {} set.", user.fullName());

						//We got back resolved which means the permissions were set.
						Single<Boolean> returnOutcome = lock.updateLockInfo().map(updated -> true);
						// With a doorbell, lock and doorbell info refresh together and both must
						// succeed before the chain emits true.
						if(doorbell != null){
							//We also have to make sure the doorbell gets the updates if it's configured.
							returnOutcome = returnOutcome.zipWith(doorbell.updateDoorbellInfo(), alwaysTrueCombiner);
						}
                        return returnOutcome;
					})
					.map(aBoolean -> {
                        LOG.debug("All permissions successfully updated.");
                        return true;
                    });
		}
	}

	/**
	 * Shifts ASCII letters 13 places within their case and leaves every other character as is, so
	 * applying it twice restores the text; "Hello" becomes "Uryyb". Null input returns null.
	 */
	public static String rot13(String text) {
		if (text != null) {
			StringBuilder sb = new StringBuilder(text.length());

			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);

				// 65–77 and 97–109 are 'A'–'M' and 'a'–'m', which move up 13; the next branch
				// covers 'N'–'Z' and 'n'–'z', which move down 13.
				if (((65 <= c) && (c <= 77)) || ((97 <= c) && (c <= 109))) {
					c += 13;
				} else if (((78 <= c) && (c <= 90)) || ((110 <= c) && (c <= 122))) {
					c -= 13;
				}

				sb.append(c);
			}

			return sb.toString();
		}
		return null;
	}

	/**
	 * Fades out with no end callback; the view is hidden only if the fade finishes without being
	 * cancelled.
	 */
	public static void animateOut(View v, int durationMillis) {
		animateOut(v, durationMillis, null);
	}

	/**
	 * Parses with defaultCountry as the region for numbers without "+", then returns "+", the
	 * calling code and the national number with no spaces. A number that fails
	 * isLikelyValidPhoneNumber throws a plain Exception, and text that cannot be parsed throws
	 * from parse.
	 */
	public static String formatPhoneNumberToAugust(String phoneNumber, String defaultCountry) throws Exception {
		PhoneNumberUtil    phoneUtil   = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber, defaultCountry);

		if (isLikelyValidPhoneNumber(numberProto)) {
			return ("+" + numberProto.getCountryCode() + numberProto.getNationalNumber());
		}
		throw new Exception("Phone number is invalid");
	}

	/**
	 * Returns def for a null object, a missing key or a non-object value (JSON null included).
	 * Otherwise it returns the stored object itself, so edits to it show in jsonObject.
	 */
	public static JsonObject jsonOptGetAsJsonObject(@NonNull JsonObject jsonObject, @NonNull String key, JsonObject def) {
		JsonObject o = def;
		if(jsonObject != null && jsonObject.has(key)){
			JsonElement obj   = jsonObject.get(key);
			if (obj.isJsonObject()) {
                o = obj.getAsJsonObject();
			}
		}
		return o;
	}

	/**
	 * Disposes each non-null entry and nulls its slot, so passing the same array again skips what
	 * was already disposed. A call with one argument resolves to the single-Disposable overload
	 * instead.
	 */
	public static void safeUnsubscribe(@Nullable Disposable... subscriptions) {
		if (subscriptions == null) {
			return;
		}

		for (int i = 0, size = subscriptions.length; i < size; ++i) {
			Disposable subscription = subscriptions[i];
			if (subscription == null) {
				continue;
			}

			subscription.dispose();
			subscriptions[i] = null;
		}
	}

	/**
	 * Fades the view to alpha 0, then sets it GONE and runs onEnd, both only when the fade was not
	 * cancelled. A null view is ignored.
	 */
	public static void animateOut(View v, int durationMillis, @Nullable final Runnable onEnd) {
		if (v == null) {
			return;
		}

		v.clearAnimation();
		v.animate()
		 .alpha(0)
		 .setDuration(durationMillis)
		 .setListener(new AnimatorListenerAdapter() {
			 // onAnimationEnd also runs after onAnimationCancel, so this flag keeps a cancelled
			 // fade from hiding the view or running onEnd.
			 public boolean cancelled = false;

			 @Override
			 public void onAnimationCancel(Animator animation) {
				 super.onAnimationCancel(animation);
				 cancelled = true;
			 }

			 @Override
			 public void onAnimationEnd(Animator animation) {
				 if (cancelled) {
					 return;
				 }

				 v.setVisibility(View.GONE);
				 // Removes this listener from the animator passed in once the fade has completed.
				 animation.removeListener(this);

				 if (null != onEnd) {
					 onEnd.run();
				 }
			 }
		 })
		 .start();
	}

	/**
	 * Writes each byte as two lowercase hex digits. Formatter prints a negative byte as its
	 * unsigned value, so {0x0a, -1} gives "0aff".
	 */
	public static String bytesToHex(byte[] bytes) {
		Formatter formatter = new Formatter();
		for (byte b : bytes) {
			formatter.format("%02x", b);
		}

		String ret = formatter.toString();
		formatter.close();
		return ret;
	}

	/**
	 * Returns the failed response's error body text, or null when the exception or its response is
	 * null.
	 */
	@Nullable
	public static String getStringFromResponse(HttpException e) {
		String s = null;

		if (e != null) {
			Response<?> response = e.response();
			if (response != null) {
				s = getStringFromResponse(response.errorBody());
			}
		}

		return s;
	}

	/**
	 * string() reads the whole body and closes it, so a body can be read this way only once. Any
	 * failure, including a null body, is logged and gives null.
	 */
	@Nullable
	public static String getStringFromResponse(ResponseBody body) {
		try {
			return body.string();
		} catch (Exception e) {
			LOG.error("Error getting string from response: {}", body, e);
		}
		return null;
	}

	/**
	 * True only when the key is present with a non-null value whose boolean form equals value; a
	 * missing key or JSON null gives false whichever value is asked for.
	 */
	public static boolean jsonHas(@NonNull JsonObject jsonObject, @NonNull String key, boolean value) {
		boolean has = false;
		if (jsonObject.has(key)) {
			JsonElement element = jsonObject.get(key);
			if (element == null || element.isJsonNull()) {
				has = false;
			} else {
				has = element.getAsBoolean() == value;
			}
		}
		return has;
	}

	/**
	 * No values, or a null array, means the key only has to be present. Otherwise the element's
	 * string form must equal at least one value, and JSON null never matches.
	 */
	public static boolean jsonHas(@NonNull JsonObject jsonObject, @NonNull String key, @Nullable String... values) {
		boolean has = false;
		if (jsonObject.has(key)) {
			if (values == null || values.length == 0) {
				has = true;
			} else {
				JsonElement element = jsonObject.get(key);
				if (element == null || element.isJsonNull()) {
					has = false;
				} else {
					String elementAsString = element.getAsString();
					// Stops at the first equal value; has keeps the last comparison, so it stays
					// false when none match.
					for (String value : values) {
						has = value.equals(elementAsString);
						if (has) {
							break;
						}
					}
				}
			}
		}
		return has;
	}

	/**
	 * No listener is passed, which also clears any listener left on the view's animator.
	 */
	public static void animateIn(@NonNull View v, int durationMillis) {
		animateIn(v, durationMillis, null);
	}

	/**
	 * Logs that the revoke step finished and hands back the grant step unchanged; o, the revoke
	 * result, is ignored. It is the flatMap target in updateUserLockPermissions.
	 */
	public static SingleSource waitForOldPermissionsErased(User user, Single<?> chained, Object o) throws Exception {
		LOG.debug("Old permissions for user {} erased", user.fullName());
		return chained;
	}

	public static void animateIn(@NonNull View v) {
		animateIn(v, 300, null);
	}

	/**
	 * @param loggedInOwner true if the current loggeed in user is an owner of the lock.
	 * @param loggedInGuest true if the loggedIn user is a guest on the lock
	 * @param lock          lock
	 * @param user          User we're trying to change permissions for
	 * @param userRules     The rule(s) the user currently has.
	 * @param changeRole    The user role we're changing them to
	 * @param rule          If we're changing the user to being restricted
	 * @return If we need to revoke the current users permissions to the changed permissions.
	 */
	public static boolean isPermissionChangeNeeded(boolean loggedInOwner, boolean loggedInGuest, Lock lock, User user, List<Rule> userRules, @Nullable final Lock.Role changeRole, @Nullable final Rule rule) {
		// Returns false, meaning change the role in place, only when every one of these holds: no
		// new rule, no existing rules, changeRole set, user not invited, user already an owner or
		// guest, and changeRole OWNER or GUEST. Example: a guest with no rules moving to OWNER
		// gives false, while the same guest getting a rule gives true.
		boolean deleteFirst = true;
		// Any rule, new or existing, forces the revoke first.
		if (rule != null || (userRules != null && !userRules.isEmpty())) {
			deleteFirst = true;
		} else if (changeRole != null) {
			//Invited users always need to be removed first.
			if (user.isInvitedToLock(lock)) {
				deleteFirst = true;
			} else {
				//Owners and guests switching between owner and guest only get their role changed.
				boolean configuredAlready = false;
				if (loggedInOwner || loggedInGuest) {
					configuredAlready = changeRole == Lock.Role.OWNER || changeRole == Lock.Role.GUEST;
				}

				if (configuredAlready) {
					deleteFirst = false;
				} else {
					deleteFirst = true;
				}
			}
		} else {
			// A null changeRole with no rules also revokes first.
			deleteFirst = true;
		}
		return deleteFirst;
	}

	/**
	 * A non-owner who has rules and is not an invitation loses each rule; those requests run
	 * together and the result is true once every one succeeds. Any other user is removed from the
	 * lock outright.
	 */
	public static Single<?> revokeUserAccess(User user, Lock lock, boolean loggedInOwner, List<Rule> userRules) {
		if (!loggedInOwner && !userRules.isEmpty() && (!user.isInvitation() || userRules.isEmpty())) {
			ArrayList<Single<?>> singles = new ArrayList<>(userRules.size());
			for (int i = 0, s = userRules.size(); i < s; ++i) {
				Rule rule = userRules.get(i);
				LOG.debug("Removing {} rule {}", user, rule);
				singles.add(AugustAPIClient.removeUserFromRule(user, rule));
			}
			return Single.zip(singles, objects -> (Boolean) true);
		}

		//Owners, users without rules and invited users are removed from the lock.
		return lock.removeUserFromLock(user);
	}

	/**
	 * A rule outranks a role: with a rule the user gets a new rule and role is ignored. With only
	 * a role, OWNER is sent as "superuser" and any other role as "user". With neither, nothing is
	 * sent and a placeholder object is emitted so the chain still completes.
	 */
	public static Single<?> grantUserAccess(User user, Lock lock, Lock.Role role, Rule rule) {
		Single<?> chained;
		if (rule != null) {
			LOG.debug("{} is being restricted by rule {} for {}", user, lock, rule);
			chained = AugustAPIClient.createRuleForLockUser(user, lock, rule);
		}else if(role != null){
			String roleString = role == Lock.Role.OWNER ? "superuser" : "user";
			LOG.debug("{} is being added to {} as a: {}", user, lock, roleString);
			chained = AugustAPIClient.addUserToLock(user, lock, roleString);
		}else{
			LOG.debug("{} is not being added to {}", user, lock);
			chained = Single.just(new Object());
		}
		return chained;
	}

	/**
	 * −65 and above passes, the same cut-off where formatRSSI moves from Poor to Good.
	 */
	public static boolean isAcceptableRSSI(@IntRange(from = -100, to = -20) int rssi) {
		return rssi >= -65;
	}

	/**
	 * Network helpers that read the active network from ConnectivityManager on each call, with no
	 * cached state.
	 */
	public static class Connectivity {

		/**
		 * Builds a JSON summary of the active network through the application context.
		 * networkReachabilityStatus is WiFi, WWAN, Unknown or NotReachable, and wifi is a boolean.
		 * carrier and connectionType are added only off WiFi.
		 */
		public static JsonObject getCarrierMetrics() {
			ConnectivityManager connectivityManager = (ConnectivityManager) Luna.getApp()
			                                                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo         activeNetwork       = connectivityManager.getActiveNetworkInfo();

			String networkReachability;
			boolean isWiFi            = false;
			String  carrier           = null;
			if (null != activeNetwork) {
				int type = activeNetwork.getType();
				switch (type) {
					case ConnectivityManager.TYPE_WIFI:
						isWiFi = true;
						networkReachability = "WiFi";
						break;

					case -1: // no network type
						networkReachability = "Unknown";
						break;

					default:
						networkReachability = "WWAN";
						break;
				}
			} else {
				networkReachability = "NotReachable";
			}

			String connectionType = null;
			// The carrier is only queried when there is an active, non WiFi network
			if (null != activeNetwork && !isWiFi) {
				TelephonyManager tm = (TelephonyManager)Luna.getApp().getSystemService(Context.TELEPHONY_SERVICE);

				carrier = tm.getNetworkOperatorName();

				// Several CDMA-family types collapse to "CDMA", and the raw values 16, 17 and 18
				// are matched as numbers and reported as GSM, TD_SCDMA and IWLAN. Anything
				// unlisted is UNKNOWN.
				switch (tm.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						connectionType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						connectionType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						connectionType = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						connectionType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						connectionType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						connectionType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						connectionType = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						connectionType = "HSDPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						connectionType = "HSPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						connectionType = "HSUPA";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						connectionType = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						connectionType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						connectionType = "HSPA+";
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						connectionType = "iDEN";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						connectionType = "LTE";
						break;
					case 16:
						connectionType = "GSM";
						break;
					case 17:
						connectionType = "TD_SCDMA";
						break;
					case 18:
						connectionType = "IWLAN";
						break;
					// Unknown
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					default:
						connectionType = "UNKNOWN";
						break;
				}
			}

			JsonObject networkMetrics = new JsonObject();
			networkMetrics.addProperty("networkReachabilityStatus", networkReachability);
			networkMetrics.addProperty("wifi", isWiFi);
			// With no active network isWiFi stays false, so carrier and connectionType are both
			// null and addProperty stores them as JSON null.
			if (!isWiFi) {
				networkMetrics.addProperty("carrier", carrier);
				networkMetrics.addProperty("connectionType", connectionType);
			}
			return networkMetrics;
		}

		/**
		 * True only for a connected active network of TYPE_MOBILE; WiFi or no network gives false.
		 */
		public static boolean isConnectedMobile(Context context) {
			ConnectivityManager cm   = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo         info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
		}

		/**
		 * Check if the connection is a WiFi connection or a strong MOBILE connection.
		 *
		 * @param networkType one of ConnectivityManager.TYPE_*
		 * @param subType    subtype of the connection. If the type is
		 *                       ConnectivityManager.TYPE_MOBILE, then subType is one of
		 *                       TelephonyManager.NETWORK_TYPE_*
		 * @return <code>true</code> if the connection is a WiFi connection or a strong MOBILE
		 * connection otherwise <code>false</code>
		 */
		public static boolean isConnectionFast(final int networkType, final int subType) {
			// WiFi is fast. Mobile is fast for the listed EVDO, eHRPD, HSPA-family, UMTS and LTE
			// subtypes and slow for the rest, unknown included, and every other network type is
			// slow. Example: TYPE_MOBILE with NETWORK_TYPE_EDGE gives false. Each mobile subtype
			// is logged at warn level.
			boolean result;
			switch (networkType) {
				case ConnectivityManager.TYPE_WIFI:
					result = true;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					switch (subType) {
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_LTE:
							result = true;
							getLogger().warn("User on network type: {}", subType);
							break;
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						default:
							result = false;
							getLogger().warn("User on network type: {}", subType);
							break;
					}
					break;
				default:
					result = false;
			}
			return result;
		}

		/**
		 * Check if the active network is connected and fast
		 *
		 * @param context context
		 * @return true if the active network is connected and is WiFi or a fast mobile connection, false if otherwise
		 */
		public static boolean isNetworkFast(Context context) {
			// A missing or unconnected active network gives false before the type and subtype
			// reach isConnectionFast.
			ConnectivityManager cm   = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo         info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
		}
	}
}
