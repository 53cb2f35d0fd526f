package de.daldabex.net;

import de.daldabex.utils.Utils;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit adapters for the spot backend. The backend address is read from the system
 * property spot.backend.url on every call, so tests can point the app at their own server.
 */
public class RestAdapterHelper {

    public static final String BACKEND_URL_PROPERTY = "spot.backend.url";
    public static final String DEFAULT_BACKEND_URL = "http://localhost:8080";

    /**
     * A new adapter whose JSON goes through the app's Gson (date format yyyy-MM-dd'T'HH:mm:ss).
     */
    public static RestAdapter create() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty(BACKEND_URL_PROPERTY, DEFAULT_BACKEND_URL))
                .setConverter(new GsonConverter(Utils.getGson()))
                .build();
    }

    public static PushDeviceService getPushDeviceService() {
        return create().create(PushDeviceService.class);
    }
}
