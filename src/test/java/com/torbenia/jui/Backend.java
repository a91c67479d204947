package com.torbenia.jui;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.User;

import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data on the local Parse Server, saved through the app's own classes, and the phone's
 * position. Each test works around a random point away from earlier runs' ads.
 */
public final class Backend {
    /**
     * One password for every user made here; logIn(User) relies on it.
     */
    public static final String PASSWORD = "secret";
    private static final Random RANDOM = new Random();

    /** A random point away from the poles, with no saved ad within 200 km (the app looks 100 km around). */
    public static ParseGeoPoint randomPlace() throws ParseException {
        ParseGeoPoint place;
        do {
            // Latitude falls in [-60, 60) and longitude in [-170, 170). Draws of 0.5 and 0.5 give
            // (0, 0).
            place = new ParseGeoPoint(RANDOM.nextDouble() * 120 - 60, RANDOM.nextDouble() * 340 - 170);
        } while (Ads.getAdsQuery().whereWithinKilometers(Ads.ADS_LOCATION, place, 200).count() > 0);
        return place;
    }

    /** Signs a new user up with this phone's installation, as StartActivity does; it stays the current user. */
    public static User signUp(String nickname, int age, int sex) throws ParseException {
        User user = new User();
        // The nanoTime suffix keeps usernames unique across runs, e.g. "anna" followed by digits.
        user.setUsername(nickname.toLowerCase() + System.nanoTime());
        user.setPassword(PASSWORD);
        user.setUserNickname(nickname);
        user.setAge(age);
        user.setSex(sex);
        // signUp makes this user the current one. The installation is then saved and set in
        // StartActivity's order.
        user.signUp();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.save();
        user.setInstallation(installation);
        user.save();
        return user;
    }

    /** The moderator that server/start.sh creates. */
    public static void logInModerator() throws ParseException {
        // Replaces the current user, so later ad() calls save under the moderator.
        ParseUser.logIn("moderator", "moderator");
    }

    public static void logIn(User user) throws ParseException {
        ParseUser.logIn(user.getUsername(), PASSWORD);
    }

    /** Saves an ad of the current user, as AddAdsFragment fills it. */
    public static Ads ad(String text, ParseGeoPoint where, int looking, int lookingFor, int approve) throws ParseException {
        // The cast needs User registered as a Parse subclass, as AnonimousApplication does.
        User user = (User) ParseUser.getCurrentUser();
        Ads ads = new Ads();
        ads.setAdsText(text);
        // Note the crossing: lookingFor goes to setAdsFor and looking to setAdsLooking.
        ads.setAdsFor(lookingFor);
        ads.setAdsLooking(looking);
        ads.setAdsUser(user);
        ads.setAdsLocation(where);
        // Copies the user's nickname, sex and age onto the ad as they are now. Later profile
        // changes do not reach it.
        ads.setAdsUserName(user.getUserNickname());
        ads.setAdsUserSex(user.getSex());
        ads.setAdsUserAge(user.getAge());
        ads.setAdsApprove(approve);
        ads.save();
        return ads;
    }

    /** Gives the app location permission and puts the phone at that point. */
    public static void phoneAt(ParseGeoPoint where) {
        Application app = RuntimeEnvironment.getApplication();
        // Only fine location is granted; GPS accepts either fine or coarse.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(where.getLatitude());
        location.setLongitude(where.getLongitude());
        // The current time makes this fix newer than any other provider's, so GPS picks it.
        location.setTime(System.currentTimeMillis());
        // The provider must be enabled, because GPS reads only getProviders(true).
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
