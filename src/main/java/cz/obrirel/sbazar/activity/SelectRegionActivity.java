/*
 * Lets the user pick the locality saved on their profile, either by tapping a row or by resolving
 * the device position. The list comes from the local Location table: every ALL-type entry first,
 * then each region followed by its districts, and a check mark follows mActualLocation. The header
 * button runs getLocationWrapper, then a permission request if one is needed, then getLocation and
 * the fused location client, and finally the WhereAmI loader, which turns coordinates into a
 * Location. Both ways of choosing end in refreshRegion, which saves the choice on the User, and
 * the screen then closes with RESULT_OK.
 */
package cz.obrirel.sbazar.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.CoordParams;
import cz.obrirel.sbazar.model.Location;
import cz.obrirel.sbazar.model.User;

import eu.janmuller.android.dao.api.LongId;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.select_region)
public class SelectRegionActivity extends RoboActionBarActivity {

    @InjectView(R.id.list)
    private ListView mListView;
    /**
     * Stored profile. onCreate closes the screen when there is none, so later methods use it
     * without a null check.
     */
    private User mUser;
    private View mHeaderView;
    /**
     * The user's current locality. getView compares each row to it with equals to place the check
     * mark, and refreshRegion replaces it.
     */
    private Location mActualLocation;
    private RegionsAdapter mRegionsAdapter;
    /**
     * Built on the first lookup and reused afterwards. Its callbacks keep the ILocation and
     * LocationRequest of that first call.
     */
    private GoogleApiClient mLocationClient;
    private Button mAcquireLocation;
    /**
     * Tags the permission request so that onRequestPermissionsResult can recognise its answer.
     */
    private final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 1234;
    private boolean mAcceptedLocationPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.manageRotation(this);
        super.onCreate(savedInstanceState);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.back_to_list);

        // Inflated without a parent because ListView.addHeaderView attaches it later.
        mHeaderView = getLayoutInflater().inflate(R.layout.header_acquire_location, null);
        mAcquireLocation = mHeaderView.findViewById(R.id.acquire_location);
        mAcquireLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label shows that a lookup is running. Most outcomes of the lookup set it
                // back to place_where_i_am.
                mAcquireLocation.setText(getString(R.string.looking_for_location));
                getLocationWrapper();
            }
        });

        mUser = User.getUser();

        // Without a stored user there is no locationId to read or save, so the screen closes at
        // once. The return keeps the rest of onCreate from running.
        if (mUser == null) {
            finish();
            return;
        }

        // The id saved on the profile selects the row that carries the check mark.
        mActualLocation = Location.findObjectById(Location.class, new LongId(mUser.locationId));

        mRegionsAdapter = new RegionsAdapter(this);

        // The order in which rows are added is the order they appear: ALL-type entries first, then
        // each region directly followed by its districts. The district indent in getView therefore
        // reads as nesting. Example: region A with districts a1 and a2 gives rows A, a1, a2, then
        // region B.
        List<Location> locations = Location.getByQuery(Location.class, "type='" + Location.LocationType.ALL.ordinal() + "' ORDER BY creationDate ASC");

        for (Location l : locations) {
            mRegionsAdapter.add(l);
        }

        locations = Location.getByQuery(Location.class, "type='" + Location.LocationType.REGION.ordinal() + "' ORDER BY creationDate ASC");

        for (Location l : locations) {
            mRegionsAdapter.add(l);

            for (Location d : getAllDistricts(l)) {
                mRegionsAdapter.add(d);
            }
        }

        // The header has to be added before setAdapter, which older ListView versions require, and
        // it becomes list row 0.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mRegionsAdapter);

        // Adapter positions do not count the header. getPosition returns -1 when the current
        // location is not in the list.
        int position = mRegionsAdapter.getPosition(mActualLocation);

        // Positions 0 to 5 and -1 leave the list at the top. From 6 on, list row position is
        // scrolled to the top, and because the header is row 0, that row is the entry just above
        // the current one.
        if (position > 5) {
            mListView.setSelection(position);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A lookup still waiting for its first fix ends with the screen.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Connects the fused location client and reports one fix to act. It uses the last known
     * location if one is cached, otherwise the first update from a balanced-power request. The
     * client and its callbacks are created only on the first call, so they always use the act and
     * request of that call. A found location disconnects the client, and a later call connects it
     * again.
     */
    private void getLocation(final ILocation act) {
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates come every 5000 ms and are accepted as often as every 1000 ms. Only the first
        // one is used before the client disconnects.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);

        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            mHeaderView.setVisibility(View.VISIBLE);

                            // The lookup needs at least one of fine or coarse permission. With
                            // neither, the system dialog is shown, and its answer reaches
                            // onRequestPermissionsResult, which calls getLocation again.
                            if (ActivityCompat.checkSelfPermission(SelectRegionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SelectRegionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestLocationPermission();
                                return;
                            }

                            // Cached last fix, or null when none is cached.
                            android.location.Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

                            if (location == null) {
                                // Disconnecting after the first callback ends the update stream,
                                // so act receives one location per connection.
                                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, locationRequest, new LocationListener() {
                                    @Override
                                    public void onLocationChanged(android.location.Location location) {
                                        act.onLocationFound(location);
                                        mLocationClient.disconnect();
                                    }
                                });
                            } else {
                                act.onLocationFound(location);
                                mLocationClient.disconnect();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // A failed connection is reported to act as a location that was not
                            // found.
                            act.onLocationNotFound();
                        }
                    })
                    .build();
        }

        // Skips a second connect while one is already under way, for example when the button is
        // pressed twice quickly.
        if (!mLocationClient.isConnecting()) {
            mLocationClient.connect();
        }

    }

    /**
     * Districts share the regionId of their region and come back in creation order. The regionId
     * value is concatenated into the query text.
     */
    private List<Location> getAllDistricts(Location l) {
        return Location.getByQuery(Location.class, "regionId='" + l.regionId + "' AND type='" + Location.LocationType.DISTRICT.ordinal() + "' ORDER BY creationDate ASC");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the action bar also reports RESULT_OK, without changing the region.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the choice on the profile first, then updates mActualLocation and redraws the list so
     * the check mark moves. Every caller finishes the screen right after.
     */
    private void refreshRegion(Location l) {
        // The cast assumes that the Location id wraps a Long.
        mUser.locationId = (Long) l.id.getId();
        mUser.save();

        mActualLocation = l;

        mRegionsAdapter.notifyDataSetChanged();
    }

    /**
     * Rows hold Location objects in the order onCreate adds them. One layout serves both regions
     * and districts, which are told apart by typeface and indent.
     */
    private class RegionsAdapter extends ArrayAdapter<Location> {

        private RegionsAdapter(Context context) {
            super(context, R.layout.regionslistview, new ArrayList<Location>());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Location regionInfo = getItem(position);

            // Rows are recycled, so every field and listener below is set again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.regionslistview, null);
            }

            TextView regionName = convertView.findViewById(R.id.region);
            ImageView regionSelected = convertView.findViewById(R.id.region_selected);

            if (regionName != null) {
                String indent = "";

                // Anything that is neither a region nor ALL is shown as a nested entry, with two
                // leading spaces and normal weight. Example: a district X is shown as two spaces
                // followed by X.
                if (regionInfo.type != Location.LocationType.REGION && regionInfo.type != Location.LocationType.ALL) {
                    indent += "  ";
                    regionName.setTypeface(null, Typeface.NORMAL);
                } else {
                    regionName.setTypeface(null, Typeface.BOLD);
                }

                regionName.setText(indent + regionInfo.localityName);
            }

            // Highlighting is left to Helper. Returning true marks the touch event as consumed by
            // this listener.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Helper.manageHighlightingWhileTouching(getContext(), motionEvent, view);
                    return true;
                }
            });

            // A new listener on each bind captures the current position, so a recycled row never
            // opens the item it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Location l = mRegionsAdapter.getItem(position);
                    refreshRegion(l);
                    setResult(RESULT_OK);
                    finish();
                }
            });

            if (regionSelected != null) {
                // Visible only on the row equal to mActualLocation. INVISIBLE keeps the icon's
                // space in the row layout.
                regionSelected.setVisibility(mActualLocation.equals(regionInfo) ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }

    }

    /**
     * Outcome of one lookup started by getLocation(ILocation).
     */
    private interface ILocation {
        void onLocationFound(android.location.Location l);
        void onLocationNotFound();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the answer to requestLocationPermission is handled here. Other codes go straight to
        // super.
        if (requestCode == REQUEST_CODE_ASK_LOCATION_PERMISSIONS) {
            // Both permissions are asked in one request, so two results are expected, and index 0
            // is fine location, the first one requested. Example: fine denied and coarse granted
            // goes to the else branch.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
                mAcceptedLocationPermission = true;
            } else {
                // A denial ends the lookup: the toast reports it, and the button label returns to
                // its idle text.
                Toast.makeText(this, getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
                mAcquireLocation.setText(R.string.place_where_i_am);
                mAcceptedLocationPermission = false;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs a lookup and sends any location found, as latitude and longitude, to the WhereAmI
     * loader, which returns the matching Location.
     */
    private void getLocation() {
        getLocation(new ILocation() {
            @Override
            public void onLocationFound(android.location.Location l) {
                ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.WhereAmI_Loader);
                loader.setParams(new CoordParams(l.getLatitude(), l.getLongitude()));
                loader.setLoaderCallback(new IAdvanceLoaderCallback<Location>() {
                    @Override
                    public void onSuccessLoad(Location loadedData) {
                        if (loadedData != null) {
                            // A result is accepted only if it is already in the list, and
                            // getPosition matches it with equals. Any other result leaves the
                            // choice unchanged and the screen open.
                            if (mRegionsAdapter.getPosition(loadedData) != -1) {
                                refreshRegion(loadedData);
                                setResult(RESULT_OK);
                                finish();
                            }

                            // The result is logged whether or not it was accepted.
                            Ln.i(loadedData.toString());
                        }

                        mAcquireLocation.setText(R.string.place_where_i_am);
                    }
                });
                loader.setFailLoaderCallback(new IFailLoaderCallback() {
                    @Override
                    public void onFailLoad(Throwable err) {
                        mAcquireLocation.setText(getString(R.string.not_found));

                        // Shows the failure text for 2000 ms, then goes back to the idle label.
                        mAcquireLocation.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAcquireLocation.setText(R.string.place_where_i_am);
                            }
                        }, 2000);
                    }
                });
                loader.run();
            }

            @Override
            public void onLocationNotFound() {
                Toast.makeText(SelectRegionActivity.this, getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
                mAcquireLocation.setText(R.string.place_where_i_am);
            }
        });
    }

    /**
     * Entry point for the header button. The lookup starts directly only when both permissions are
     * already granted. Otherwise permission is requested, with an explanation dialog first when
     * the system asks for a rationale on both.
     */
    private void getLocationWrapper() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mAcceptedLocationPermission = true;
            getLocation();
        } else {
            mAcceptedLocationPermission = false;

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // One listener serves both buttons and tells them apart by which.
                showMessageOKCancel((getResources().getString(R.string.no_location_permission)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            requestLocationPermission();
                        } else if (which == Dialog.BUTTON_NEGATIVE) {
                            Toast.makeText(SelectRegionActivity.this, getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
                            mAcquireLocation.setText(R.string.place_where_i_am);
                        }
                    }
                });
            } else
                requestLocationPermission();
        }
    }


    /**
     * Asks for fine and coarse location together, in that order. onRequestPermissionsResult relies
     * on fine being at index 0.
     */
    public void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
    }

    /**
     * OK and Cancel both call listener, so the caller checks which button was pressed.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }
}
