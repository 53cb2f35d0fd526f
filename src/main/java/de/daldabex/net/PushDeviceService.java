package de.daldabex.net;

import de.daldabex.push.PushDevice;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Registers a device for push messages with the spot backend.
 */
public interface PushDeviceService {

    /**
     * Registers the device or updates the one with the same token; the answer is the stored
     * device.
     */
    @POST("/pushdevices")
    void registerDevice(@Body PushDevice device, Callback<PushDevice> callback);
}
