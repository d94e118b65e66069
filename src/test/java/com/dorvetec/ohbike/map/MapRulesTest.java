/*
 * Robolectric tests for map logic: clustering rack items, building avatar URLs, turning map bounds
 * into 0.01-degree cell keys with BikeBackRackManager, and decoding encoded polylines. The cell
 * test also checks the manager's bookkeeping. A cell with a shown layer is not requested again,
 * and moving the view far away removes that layer's markers.
 */
package com.dorvetec.ohbike.map;

import static org.junit.Assert.*;

import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.googlemapservice.BikeBackRackManager;
import com.dorvetec.ohbike.googlemapservice.GoogleMapClusterMarkerService;
import com.dorvetec.ohbike.googlemapservice.data.OhBikeRackbackItem;
import com.dorvetec.ohbike.util.GoogleMapOverviewPolylineEncoder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geojson.GeoJsonLayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest
{
    // addItems clusters rack items on a map; the avatar address for an id.
    @Test
    public void libraryCalls()
    {
        GoogleMap map = new GoogleMap();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.03, 105.84)));
        map.moveCamera(CameraUpdateFactory.zoomTo(12));
        List<OhBikeRackbackItem> items = new ArrayList<>();
        for (int i = 0; i < 4; i++)
        {
            items.add(new OhBikeRackbackItem(new LatLng(21.03, 105.84), "r" + i));
        }
        // Four items share one point and the fifth lies about 0.07 degrees away. At zoom 12 the
        // test expects one cluster marker plus one single marker, two in all.
        items.add(new OhBikeRackbackItem(new LatLng(21.1, 105.9), "r4"));
        new GoogleMapClusterMarkerService(RuntimeEnvironment.getApplication(), map).addItems(items);
        assertEquals(2, map.getMarkers().size());
        NetworkAdressEnv.InitEnv();
        // The avatar URL is the base address with the id appended as digits.
        assertEquals(NetworkAdressEnv.AVATAR_SERVER_ADDRESS + "42", GameData.getUserAvatarUrlWithAvatarId(42));
    }

    // BikeBackRackManager: the 0.01-degree cells the view covers, inner ones too; shown cells not asked again, cells left behind removed.
    @Test
    public void regionKeys() throws Exception
    {
        // Keys multiply each coordinate by 100, so 21.03 becomes 2103, and join the south-west and
        // north-east corners with underscores. getRequestKey turns a key back into the
        // comma-and-semicolon form.
        assertEquals("2103_10584_2104_10585", BikeBackRackManager.convertBoundsToKey("21.03,105.84;21.04,105.85"));
        assertEquals("21.03,105.84;21.04,105.85", BikeBackRackManager.getRequestKey("2103_10584_2104_10585"));
        LatLng sydney = new LatLng(-33.875, 151.205);
        // This is a zero-size view in the southern hemisphere. -33.875 lies in the cell from
        // -33.88 to -33.87, so the latitude rounds down to -3388 rather than toward zero.
        assertEquals(Collections.singleton("-3388_15120_-3387_15121"), new BikeBackRackManager().getNeedAddRegionKeys(new LatLngBounds(sydney, sydney)));

        BikeBackRackManager m = new BikeBackRackManager();
        LatLngBounds view = new LatLngBounds(new LatLng(21.035, 105.845), new LatLng(21.045, 105.855));
        // The view spans 21.035..21.045 by 105.845..105.855 and crosses one cell line each way, so
        // it touches 2 x 2 = 4 cells.
        assertEquals(new HashSet<>(Arrays.asList("2103_10584_2104_10585", "2104_10585_2105_10586", "2104_10584_2105_10585", "2103_10585_2104_10586")),
                m.getNeedAddRegionKeys(view));
        // Either key form is accepted for a cell the view still needs. 21.05 lies outside the
        // view, so that cell is rejected.
        assertTrue(m.checkDataIsUseful("21.03,105.84;21.04,105.85"));
        assertTrue(m.checkDataIsUseful("2104_10585_2105_10586"));
        assertFalse(m.checkDataIsUseful("21.05,105.84;21.06,105.85"));
        HashSet<String> wide = new BikeBackRackManager().getNeedAddRegionKeys(new LatLngBounds(new LatLng(21.035, 105.845), new LatLng(21.055, 105.865)));
        // This view spans 21.035..21.055 and crosses two lines each way, giving 3 x 3 = 9 cells,
        // including the inner cell 2104_10585.
        assertEquals(9, wide.size());
        assertTrue(wide.contains("2104_10585_2105_10586"));

        GoogleMap map = new GoogleMap();
        GeoJsonLayer layer = new GeoJsonLayer(map, new JSONObject("{features:[{geometry:{type:Point,coordinates:[105.845,21.035]}}]}"));
        layer.addLayerToMap();
        // Marks one cell as shown, using a layer with one point. Only the three other cells remain
        // needed afterwards.
        m.setNowShowMarkerHashMap("2103_10584_2104_10585", layer);
        assertEquals(3, m.getNeedAddRegionKeys(view).size());
        assertFalse(m.checkDataIsUseful("2103_10584_2104_10585"));
        assertEquals(1, map.getMarkers().size());
        // A view near 21.1, 105.9 no longer touches the shown cell, so that layer's marker is
        // removed from the map.
        m.getNeedAddRegionKeys(new LatLngBounds(new LatLng(21.1, 105.9), new LatLng(21.101, 105.901)));
        assertTrue(map.getMarkers().isEmpty());
        // With the shown cell dropped, all four cells of the first view are needed again.
        assertEquals(4, m.getNeedAddRegionKeys(view).size());
    }

    // Encoded polyline decoding, negative values and multi-group numbers included.
    @Test
    public void polylineDecoding()
    {
        // Each point after the first is stored as a delta from the previous one. The expected
        // values cover negative longitudes and numbers spanning several 5-bit groups.
        List<LatLng> pts = GoogleMapOverviewPolylineEncoder.decodeOverviewPolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)), pts);
        // An empty string decodes to an empty list instead of throwing.
        assertTrue(GoogleMapOverviewPolylineEncoder.decodeOverviewPolyline("").isEmpty());
    }
}
