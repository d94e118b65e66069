// Stand-in for Google Play services' GeoDataApi (Google's place data can't be reached here): answers from a small list of
// places in Hanoi. A prediction matches when every word given occurs in its name or address, ignoring case.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {
    /** The API was not added to the client, or the client is not connected. */
    public static final int API_NOT_CONNECTED = 17;
    private static final List<Place> PLACES = Arrays.asList(
            new Place("HAN-01", "Hoan Kiem Lake", "Dinh Tien Hoang, Hoan Kiem, Hanoi", 21.0287, 105.8524),
            new Place("HAN-02", "Temple of Literature", "58 Quoc Tu Giam, Dong Da, Hanoi", 21.0277, 105.8355),
            new Place("HAN-03", "Ho Chi Minh Mausoleum", "2 Hung Vuong, Ba Dinh, Hanoi", 21.0368, 105.8346),
            new Place("HAN-04", "One Pillar Pagoda", "Chua Mot Cot, Ba Dinh, Hanoi", 21.0359, 105.8336),
            new Place("HAN-05", "Hanoi Opera House", "1 Trang Tien, Hoan Kiem, Hanoi", 21.0245, 105.8575),
            new Place("HAN-06", "St. Joseph's Cathedral", "40 Nha Chung, Hoan Kiem, Hanoi", 21.0288, 105.8490),
            new Place("HAN-07", "Dong Xuan Market", "Dong Xuan, Hoan Kiem, Hanoi", 21.0383, 105.8497),
            new Place("HAN-08", "Long Bien Bridge", "Long Bien, Hanoi", 21.0430, 105.8590),
            new Place("HAN-09", "Tran Quoc Pagoda", "Thanh Nien, Tay Ho, Hanoi", 21.0479, 105.8368),
            new Place("HAN-10", "Hanoi Railway Station", "120 Le Duan, Hoan Kiem, Hanoi", 21.0245, 105.8412),
            new Place("HAN-11", "Hoa Lo Prison", "1 Hoa Lo, Hoan Kiem, Hanoi", 21.0253, 105.8465),
            new Place("HAN-12", "Imperial Citadel of Thang Long", "19C Hoang Dieu, Ba Dinh, Hanoi", 21.0352, 105.8403));

    GeoDataApi() {
    }

    /**
     * The bounds argument is ignored in this stub, whereas the real API uses it to bias
     * predictions toward that area.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        if (!client.hasConnectedApi(Places.GEO_DATA_API)) {
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(API_NOT_CONNECTED), new ArrayList<Place>()));
        }
        List<Place> found = new ArrayList<>();
        int type = filter == null ? AutocompleteFilter.TYPE_FILTER_NONE : filter.getTypeFilter();
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Place place : PLACES) {
            String text = (place.getName() + " " + place.getAddress()).toLowerCase(Locale.ROOT);
            // Any type filter other than none or establishment leaves match false, so no place is
            // returned here, while the real API checks each place's own types.
            boolean match = type == AutocompleteFilter.TYPE_FILTER_NONE || type == AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) {
                found.add(place);
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(Status.SUCCESS, found));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        if (!client.hasConnectedApi(Places.GEO_DATA_API)) {
            return new PendingResult<>(new PlaceBuffer(new Status(API_NOT_CONNECTED), new ArrayList<Place>()));
        }
        List<Place> found = new ArrayList<>();
        for (Place place : PLACES) {
            if (Arrays.asList(placeIds).contains(place.getId())) {
                found.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(Status.SUCCESS, found));
    }
}
