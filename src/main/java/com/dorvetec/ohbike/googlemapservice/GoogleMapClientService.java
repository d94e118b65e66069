/*
 * Wraps Google Play services and the platform LocationManager to deliver the user's position and
 * place search results to two callbacks. The constructor builds a GoogleApiClient with the
 * location and Places APIs; connect must be called before the Places queries, and onConnected
 * records the connection in isConnected. startLocationUpdates either asks for permission or
 * registers locationListener on the GPS and network providers. The first fix reaches
 * onMyLocationCallback, while nowLocation keeps every later one. getPOIListFromWords returns
 * predictions whose place ids getLocationDetailInfoWithPlaceID can resolve, and stopUpdateLocation
 * unregisters the listener.
 */
package com.dorvetec.ohbike.googlemapservice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.dorvetec.ohbike.googlemapservice.delegate.OnMylocationCallback;
import com.dorvetec.ohbike.googlemapservice.delegate.OnPOISearchResultCallback;
import com.dorvetec.ohbike.util.FlurryUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapClientService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>
{
    private Context mContext;
    public OnMylocationCallback onMyLocationCallback;
    public OnPOISearchResultCallback onPOISearchResultCallback;
    public GoogleApiClient googleApiClient;
    public CameraUpdate cameraUpdate;
    private LocationManager locationManager;
    /**
     * Latest fix, written by both startLocationUpdates and locationListener; null until one
     * arrives.
     */
    public LatLng nowLocation;
    private LocationRequest locationRequest;
    /**
     * Shared by updateNowLocation and locationListener, so the first-fix callback and analytics
     * event happen once per instance; startLocationUpdates does not clear it.
     */
    private boolean isFirLoc = true;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Set only after permissions were granted and providers registered; a permission request
     * leaves it false.
     */
    public boolean isLocation = false;

    public Boolean isRequestPermissions = false;
    public boolean isConnected = false;

    public GoogleMapClientService(Context context)
    {
        mContext = context;
        // Registers this object for connection callbacks; the two Places APIs are needed by the
        // query methods below.
        googleApiClient = new GoogleApiClient.Builder(mContext)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)//addLocationService
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("","");
    }

    public void connect()
    {
        googleApiClient.connect();
    }

    public void disconnect()
    {
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // Only a flag is set; nothing here starts location updates.
        isConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("","");
    }

    public void startLocationUpdates()
    {
        // Both coarse and fine permissions must be granted; if either is missing, both are
        // requested. mContext must be an Activity for the cast, and the outcome arrives in that
        // Activity's permission result, not here.
        if(ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)mContext, new String[] {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1004);
        }
        else
        {
            Location GpsLastKnowLocation = null;
            Location NetLastKnowLocation = null;

            // The manager is fetched once and reused, and stopUpdateLocation relies on it being
            // non-null to know that updates were registered.
            if(locationManager == null)
            {
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }

            // getProviders(true) lists only enabled providers. Each registered provider reports to
            // the same listener no more often than every 7000 ms, and only after 1 m of movement.
            List<String> suppliers = locationManager.getProviders(true);
            if(suppliers.contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                String provider = LocationManager.GPS_PROVIDER;
                GpsLastKnowLocation = locationManager.getLastKnownLocation(provider);
                locationManager.requestLocationUpdates(provider, 7000, 1, locationListener);
            }
            if(suppliers.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                String provider = LocationManager.NETWORK_PROVIDER;
                NetLastKnowLocation = locationManager.getLastKnownLocation(provider);
                locationManager.requestLocationUpdates(provider, 7000, 1, locationListener);
            }

            // GPS's cached fix is preferred over the network one, so the callback gets a position
            // at once; onMyLocationCallback must be set beforehand whenever either exists. This
            // does not clear isFirLoc, so the first live fix notifies again.
            if(GpsLastKnowLocation != null)
            {
                nowLocation = new LatLng(GpsLastKnowLocation.getLatitude(), GpsLastKnowLocation.getLongitude());
                onMyLocationCallback.mylocationHaveChanged(nowLocation);
            }
            else if(NetLastKnowLocation != null)
            {
                nowLocation = new LatLng(NetLastKnowLocation.getLatitude(), NetLastKnowLocation.getLongitude());
                onMyLocationCallback.mylocationHaveChanged(nowLocation);
            }

            isLocation = true;
        }
    }

    /**
     * Stores every fix but notifies onMyLocationCallback only for the first, using the same
     * isFirLoc flag as locationListener.
     */
    private void updateNowLocation(Location location)
    {
        nowLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if(isFirLoc)
        {
            isFirLoc = false;
            onMyLocationCallback.mylocationHaveChanged(nowLocation);
        }
    }


    public void getPOIListFromWords(String words)
    {
        //定义查询的数据类型

        AutocompleteFilter autoFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE).build();
        // Null bounds and TYPE_FILTER_NONE request predictions of any place type with no area
        // bias; a result that does not arrive within 60 seconds comes back as a failure.
        PendingResult<AutocompletePredictionBuffer> result =
                Places.GeoDataApi.getAutocompletePredictions(googleApiClient, words, null, autoFilter);
        result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(@NonNull AutocompletePredictionBuffer buffer) {
                if(buffer != null)
                {
                    // On failure nothing is reported to onPOISearchResultCallback, but the buffer
                    // is still released below.
                    if(buffer.getStatus().isSuccess())
                    {
                        JSONArray finalDataArr = new JSONArray();
                        for (AutocompletePrediction prediction : buffer)
                        {
                            // Each entry is {address: secondary text, title: primary text,
                            // location: place id}; location holds the id that
                            // getLocationDetailInfoWithPlaceID takes, not coordinates. A
                            // JSONException skips only the remaining puts for that entry.
                            JSONObject finalData = new JSONObject();
                            try {
								finalData.put("address", prediction.getSecondaryText(null));
								finalData.put("title", prediction.getPrimaryText(null));
								finalData.put("location", prediction.getPlaceId());
							} catch (JSONException e)
							{
								e.printStackTrace();
							}

                            finalDataArr.put(finalData);
                        }

                        if(onPOISearchResultCallback != null)
                        {
                            onPOISearchResultCallback.OnPOIDetailInformationCallback(finalDataArr.toString());
                        }
                    }

                    // Releasing frees the buffer's data, so the predictions must be fully read
                    // before this line.
                    buffer.release();
                }
            }
        }, 60, TimeUnit.SECONDS);

    }

    public void getLocationDetailInfoWithPlaceID(String placeID)
    {
        Places.GeoDataApi.getPlaceById(googleApiClient, placeID).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places)
            {
                // Only the first place of a successful, non-empty result is passed on; otherwise
                // the callback stays silent.
                if(places.getStatus().isSuccess())
                {
                    if(places.getCount() > 0)
                    {
                        if(onPOISearchResultCallback != null)
                        {
                            onPOISearchResultCallback.OnLocationDetailInformationWithPlaceID(places.get(0));
                        }
                    }
                }
                places.release();
            }
        });
    }

    /**
     * Registered for both providers, so GPS and network fixes interleave into nowLocation in
     * whatever order they arrive.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location)
        {
            nowLocation = null;
            nowLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // Flurry 12 takes no location from the app: it reads the location itself once allowed.
            FlurryAgent.setReportLocation(true);
            // On the first fix only, the coordinates are logged as the flurryUserFirstLocation
            // event before the callback; onMyLocationCallback must be set by then.
            if(isFirLoc)
            {
                HashMap<String, String> locationMap = new HashMap<>();
                locationMap.put("latitude", String.valueOf(nowLocation.latitude));
                locationMap.put("longitude", String.valueOf(nowLocation.longitude));
                FlurryUtil.setLogEvent("flurryUserFirstLocation", locationMap);
                isFirLoc = false;

                onMyLocationCallback.mylocationHaveChanged(nowLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("","");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("","");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("","");
        }
    };

    public void stopUpdateLocation()
    {
        if(locationManager != null)
        {
            // removeUpdates is skipped unless both permissions are still granted.
            if(ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    @Override
    public void onResult(@NonNull Status status)
    {
        if (status.isSuccess())
        {
        }
    }

}
