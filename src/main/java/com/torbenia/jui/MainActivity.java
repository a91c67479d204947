/*
 * Shows one of three fragments in R.id.content, chosen by the bottom navigation, and starts with
 * the ads list on a fresh start. On each create it also stores the phone's position on the current
 * user, plus the city when the Geocoder finds one, and saves the user in the background.
 */
package com.torbenia.jui;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.parse.ParseGeoPoint;
import com.torbenia.jui.Gps.GPS;
import com.torbenia.jui.fragment.AdsFragment;
import com.torbenia.jui.fragment.MessageFragment;
import com.torbenia.jui.fragment.ProfileFragment;
import com.torbenia.jui.parseHelper.User;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: the ads, the conversations and the profile, one at a time in R.id.content,
 * chosen in the bottom navigation. The ads come first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true lets the navigation mark the item as selected; any other id
                // returns false and leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_ads:
                        show(new AdsFragment());
                        return true;
                    case R.id.navigation_messages:
                        show(new MessageFragment());
                        return true;
                    case R.id.navigation_profile:
                        show(new ProfileFragment());
                        return true;
                }
                return false;
            }
        });
        // This runs only on a fresh start. After a recreation the fragment manager puts back the
        // shown fragment itself, and a new ads list would replace it.
        if (savedInstanceState == null) {
            show(new AdsFragment());
        }
        storePosition();
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content, fragment)
                .commit();
    }

    /**
     * Stores the phone's position on the current user (AdsAdapter measures distances from it) and
     * the city, when the Geocoder names one.
     */
    private void storePosition() {
        // The cast expects the current user to exist and to be a User; StartActivity opens this
        // screen only once someone is signed in.
        User user = (User) User.getCurrentUser();
        GPS gps = new GPS(this);
        // With no fix or no location permission, GPS answers 0.0 for both values, so the stored
        // point is latitude 0, longitude 0.
        user.setGeoPoint(new ParseGeoPoint(gps.getLatitude(), gps.getLongitude()));
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(gps.getLatitude(), gps.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                user.setUserCity(addresses.get(0).getLocality());
            }
        } catch (IOException e) {
            // If the Geocoder fails, the city keeps its old value, but the new point is still
            // saved below.
            e.printStackTrace();
        }
        user.saveInBackground();
    }
}
