/*
 * Robolectric tests of the map scene that drive the activity the way the system and its web page
 * would, then check the markers, polygons, polylines, camera and page calls that result. Every
 * test starts with located(), which simulates a GPS fix at P0 and waits for the first bike-list
 * signature request. sign() then answers the page's signature requests through setSignature. A
 * stub directions server runs around each test, and the Geo shadow returns a fixed address while
 * recording the position asked. Expected marker sets come from the city.json resource, kept to the
 * bounds of the last vehicle form the test server received.
 */
package com.dorvetec.ohbike.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.PageShadow;
import com.dorvetec.ohbike.SceneTestBase;
import com.dorvetec.ohbike.customthread.RefreshBikeListRunnable;
import com.dorvetec.ohbike.util.MarkerMemoryCache;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.DirectionsServer;

/**
 * PageShadow and Geo are installed for every test in this class, so the activity's own Geocoder
 * instances are answered by Geo.
 */
@Config(shadows = {PageShadow.class, MapSceneTest.Geo.class})
public class MapSceneTest extends SceneTestBase
{
    // Robolectric's geocoder answers per instance; the app makes its own.
    @Implements(Geocoder.class)
    public static class Geo
    {
        /**
         * Static so the test can read it after the activity's Geocoder has run; it holds the last
         * position passed to a reverse lookup, and is null until one happens.
         */
        static LatLng asked;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max)
        {
            // Records the query before answering, which is how placeSearch proves the address came
            // from the fix position.
            asked = new LatLng(lat, lng);
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "2 Hung Vuong, Ba Dinh");
            // The list always holds this one address, whatever max is.
            return Collections.singletonList(a);
        }
    }

    // Every test's GPS fix; its latitude text "21.03344" is what located() and myLocation look for
    // in page calls.
    static final LatLng P0 = new LatLng(21.03344, 105.841045);
    GoogleMap map;

    @Before
    public void directions() throws Exception
    {
        // The keystore path and its password come from the system properties directions.keystore
        // and directions.keystore.password.
        String k = "directions.keystore";
        DirectionsServer.start(System.getProperty(k), System.getProperty(k + ".password"));
    }

    @After
    public void stop() throws Exception
    {
        DirectionsServer.stop();
        // else a pending refresh signs into the next test's page
        RefreshBikeListRunnable r = activity == null ? null : field(activity, "refreshBikeListRunnable");
        if (r != null)
        {
            // Setting isStop on the activity's refresh runnable is how later refreshes are
            // prevented from running into the next test.
            r.isStop = true;
        }
    }

    // A GPS fix at P0; the first refresh (500 ms later) asks the page to sign the bike list.
    private void located() throws Exception
    {
        // Launches with the LOCATION permissions, so the activity can take the simulated fix
        // below.
        launch(LOCATION);
        // The activity's private GoogleMap is read by reflection; the zoom, marker, camera and
        // route helpers all use it.
        map = field(activity, "googleMap");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(P0.latitude);
        fix.setLongitude(P0.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits until one page call holds both the quoted request name and the fix latitude, which
        // shows the refresh used the fix.
        waitForPage("'getBikeListSignature'", "21.03344");
    }

    // What the page does on callH5Function('createSignature', query, type): setSignature(base64(query), type).
    private void sign(String type, String part) throws Exception
    {
        String[] parts = {"'createSignature'", "'" + type + "'", part};
        waitForPage(parts);
        // Several requests of the same type can pile up across refreshes, so the latest matching
        // call is the one answered.
        List<String> asks = pageCalls(parts);
        String js = asks.get(asks.size() - 1);
        // The query lies between the first and the last "','". For
        // "callH5Function('createSignature','Q','getBikeListSignature')" this yields Q, even if Q
        // itself contains "','".
        String query = js.substring(js.indexOf("','") + 3, js.lastIndexOf("','"));
        // NO_WRAP keeps the base64 on one line, so it fits inside the single-quoted JavaScript
        // argument.
        call("setSignature", Base64.encodeToString(query.getBytes(), Base64.NO_WRAP), type);
    }

    private void zoom(float z)
    {
        map.moveCamera(CameraUpdateFactory.zoomTo(z));
        // idle() runs the camera-change listeners that the zoom triggers, such as the rack and
        // tips handling.
        idle();
    }

    private static BitmapDescriptor icon(int res)
    {
        // The icon is looked up by its resource id as a string. assertSame in assertLayer only
        // passes if this cache hands back the same descriptor instance the activity used.
        return MarkerMemoryCache.get(String.valueOf(res));
    }

    private static JSONArray city(String name) throws Exception
    {
        // The whole resource is reread on each call; name picks one top-level array, such as
        // bikes, racks or fences.
        return new JSONObject(new String(MapSceneTest.class.getResourceAsStream("/stubserver/city.json").readAllBytes())).getJSONArray(name);
    }

    // The markers are the city.json items inside the last vehicle/ bounds, each with its icon.
    private void assertLayer(String name, String flag, int plain, int other) throws Exception
    {
        // The bounds are four numbers split on commas and semicolons. As used below, they are min
        // latitude, min longitude, max latitude and max longitude.
        String[] b = server.lastForm("vehicle").get("bounds").split("[,;]");
        JSONArray items = city(name);
        int n = 0;
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject it = items.getJSONObject(i);
            double lat = it.getDouble("latitude"), lng = it.getDouble("longitude");
            // Items outside the bounds are skipped; points exactly on an edge count as inside.
            if (lat < Double.parseDouble(b[0]) || lat > Double.parseDouble(b[2]) || lng < Double.parseDouble(b[1]) || lng > Double.parseDouble(b[3]))
            {
                continue;
            }
            n++;
            // A flag of 0 selects the plain icon and any other value the other one. For example, a
            // bike with outside 0 must carry icon_marka.
            assertSame(name + i, icon(it.getDouble(flag) == 0 ? plain : other), marker(new LatLng(lat, lng)).getIcon());
        }
        // The counts must match as well, so the map may hold no marker beyond the expected items.
        assertEquals(n, map.getMarkers().size());
    }

    private Marker marker(LatLng p)
    {
        // Positions must match exactly; get() throws if no marker is at p, which fails the test.
        return map.getMarkers().stream().filter(m -> m.getPosition().equals(p)).findFirst().get();
    }

    private void assertCamera(LatLng at)
    {
        assertEquals(at, map.getCameraPosition().target);
        // Every recentre in these tests is expected at zoom 18 exactly.
        assertEquals(18f, map.getCameraPosition().zoom, 0);
    }

    private Polyline route()
    {
        // The walking route is the first blue polyline; null means no route is drawn.
        return map.getPolylines().stream().filter(p -> p.getColor() == Color.BLUE).findFirst().orElse(null);
    }

    // A fix moves the camera to it at zoom 18; getNowPhoneLocation; relocmyposition recentres.
    @Test
    public void myLocation() throws Exception
    {
        located();
        // The fix alone moves the camera, with no other call.
        assertCamera(P0);
        activity.getNowPhoneLocation();
        // The third argument '1' is part of the expected call text.
        waitForPage("setNowPhoneLocation('21.03344','105.841045','1')");
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.0, 105.8)));
        // Moving to another point at zoom 13 first makes the recentre visible in both target and
        // zoom.
        zoom(13);
        activity.relocmyposition();
        idle();
        assertCamera(P0);
    }

    // A camera move lists the bikes in the visible region, icon by outside.
    @Test
    public void bikes() throws Exception
    {
        located();
        // Moving away from P0 shows that the request uses the camera target: the form's lat is
        // 21.03, not the fix.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.03, 105.84)));
        zoom(15);
        // The zoom travels as float text, so zoom 15 appears in the query as "15.0".
        sign("getBikeListSignature", "\"zoom\":\"15.0\"");
        waitFor("bikes", () -> !map.getMarkers().isEmpty());
        assertLayer("bikes", "outside", R.drawable.icon_marka, R.drawable.bike_marker_geofence_out);
        assertEquals("21.03", server.lastForm("vehicle").get("lat"));
        assertFalse(pageCalls("beginRefreshButton()").isEmpty());
    }

    // The first refresh draws each fence as a polygon and a closed dashed outline; later ones don't ask again.
    @Test
    public void geofence() throws Exception
    {
        located();
        sign("getGeofenceSignature", "fences");
        // The city data holds three fences, so three polygons mean every fence was drawn.
        waitFor("fences", () -> map.getPolygons().size() == 3);
        JSONArray fences = city("fences");
        for (int i = 0; i < 3; i++)
        {
            JSONArray pts = fences.getJSONObject(i).getJSONArray("bounds");
            // Outline i is paired with fence i, so the polylines are expected in the same order as
            // the polygons.
            List<LatLng> line = map.getPolylines().get(i).getPoints();
            assertEquals(pts.length(), map.getPolygons().get(i).getPoints().size());
            // The outline has one point more than the fence and ends where it began. A 4-point
            // fence gives a 5-point line with point 4 equal to point 0.
            assertEquals(line.get(0), line.get(pts.length()));
            // A non-null pattern is what marks the outline as dashed.
            assertNotNull(map.getPolylines().get(i).getPattern());
        }
        activity.refreshbikelist();
        idle();
        // Still one request after a further refresh, so fences are asked for once per scene.
        assertEquals(1, pageCalls("getGeofenceSignature").size());
    }

    // Above zoom 15 the racks show, reward or plain icon; back to 15 shows the tips and removes them.
    @Test
    public void racks() throws Exception
    {
        located();
        // Zoom 16 is above the rack threshold of 15, so the signature asked for is the rack
        // list's.
        zoom(16);
        sign("getBikeBackRackList", "\"zoom\":\"16.0\"");
        waitFor("racks", () -> map.getMarkers().size() == 2);
        // A discount of 0 gives cycleparking_good; any other value gives cycleparking_reward.
        assertLayer("racks", "discount", R.drawable.cycleparking_good, R.drawable.cycleparking_reward);
        // Tips are counted before zooming out, so the check is for exactly one new call.
        int tips = pageCalls("showTipsBike").size();
        zoom(15);
        assertEquals(tips + 1, pageCalls("showTipsBike").size());
        // No idle is needed: the markers are gone as soon as the zoom step returns.
        assertTrue(map.getMarkers().isEmpty());
    }

    // A rack tap shows the picker, a bike tap its id panel and the walking route; a map tap clears it.
    @Test
    public void markerTaps() throws Exception
    {
        located();
        // An empty part matches any query, so whichever bike-list request is pending gets
        // answered.
        sign("getBikeListSignature", "");
        sign("getBikeBackRackList", "");
        waitFor("bike and rack", () -> map.getMarkers().size() == 2);
        map.clickMarker(marker(new LatLng(21.03286, 105.84071)));
        waitForPage("showPicker", "\"id\":516");
        // A rack tap also draws a walking route, not only the picker.
        waitFor("rack route", () -> route() != null);
        LatLng bike = new LatLng(21.03402, 105.84138);
        map.clickMarker(marker(bike));
        waitForPage("showIdPanel", "\"id\":10005");
        // Waiting on point 4 being the bike shows the rack route was replaced by a route to the
        // bike.
        waitFor("bike route", () -> route().getPoints().get(4).equals(bike));
        List<LatLng> pts = route().getPoints();
        assertEquals(P0, pts.get(0));
        // The route's third point takes the bike's latitude and P0's longitude, within 1e-5.
        assertEquals(bike.latitude, pts.get(2).latitude, 1e-5);
        assertEquals(P0.longitude, pts.get(2).longitude, 1e-5);
        // Counted before the tap, so exactly one hidePicker must follow it.
        int hides = pageCalls("hidePicker").size();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart, inside the map fragment's view, act as a
        // plain map tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 450, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 450, 0));
        idle();
        assertNull(route());
        assertEquals(hides + 1, pageCalls("hidePicker").size());
    }

    // Place search lists predictions; a chosen place moves the camera; the search page gets my address.
    @Test
    public void placeSearch() throws Exception
    {
        located();
        activity.locationsearchwithword("hoan kiem");
        waitForPage("setlocationsearchresult(");
        String js = pageCalls("setlocationsearchresult(").get(0);
        // The result array is the text between the first and last single quote of the call.
        JSONArray found = new JSONArray(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')));
        assertEquals(6, found.length());
        assertEquals("HAN-01", found.getJSONObject(0).getString("location"));
        assertEquals("Hoan Kiem Lake", found.getJSONObject(0).getString("title"));
        // HAN-05 is chosen from the six predictions; the camera must then move to its place at
        // zoom 18.
        activity.setsearchlocationfinaldata("HAN-05");
        idle();
        assertCamera(new LatLng(21.0245, 105.8575));
        activity.redicttosearchpage();
        waitForPage("setSearchLocation('2 Hung Vuong, Ba Dinh')");
        // Shows the address was looked up for the GPS fix, not for the camera target.
        assertEquals(P0, Geo.asked);
    }

    // Standby rules: during a ride the bikes go, refreshbikelist asks nothing and a late tag 8 draws nothing.
    @Test
    public void standbyChecks() throws Exception
    {
        located();
        sign("getBikeListSignature", "");
        waitFor("bike", () -> map.getMarkers().size() == 1);
        // Status 2 removes the bike markers at once, without an idle.
        call("setOrderStatus", 2);
        assertTrue(map.getMarkers().isEmpty());
        // Counted after the status change, so the refresh below must add no request.
        int asks = pageCalls("'getBikeListSignature'").size();
        activity.refreshbikelist();
        idle();
        assertEquals(asks, pageCalls("'getBikeListSignature'").size());
        // The last vehicle form is kept to detect, by identity, when a newer request reaches the
        // server.
        Object form = server.lastForm("vehicle");
        // Answers the request already pending, so a bike list still goes out and comes back during
        // the ride.
        sign("getBikeListSignature", "");
        waitFor("vehicle/", () -> server.lastForm("vehicle") != form);
        // For about a second the looper is drained repeatedly, and no marker may appear from the
        // late reply.
        for (int i = 0; i < 20; i++)
        {
            Thread.sleep(50);
            idle();
            assertTrue(map.getMarkers().isEmpty());
        }
        call("setOrderStatus", 1);
        // Returning to status 1 asks for the bike list again, exactly once and at once.
        assertEquals(asks + 1, pageCalls("'getBikeListSignature'").size());
    }
}
