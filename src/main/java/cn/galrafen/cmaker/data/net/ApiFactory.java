/*
 * Lazily creates one shared CMakerApi client on first request and returns that same instance to
 * every later caller, with creation guarded by a lock.
 */
package cn.galrafen.cmaker.data.net;

public class ApiFactory {
    protected static final Object      monitor = new Object();
    static                 CMakerApi sealApi;

    public static CMakerApi getCMakerApi() {
        synchronized (monitor) {
            if (sealApi == null) {
                sealApi = new ApiRetrofit<CMakerApi>(CMakerApi.class, "https://server.example/cmakerserver/")
                        .getSealApi();
            }
            return sealApi;
        }
    }
}
