package data;

import k1.ConfigProvider;

import model.DeviceModel;

/**
 * Holds the remote config that MainActivity fetches, which the Application reads on every return
 * to the foreground to decide on ads.
 */
public class ConfigStore {

    public static final Object LOCK = new Object();

    public static ConfigStore instance;

    /**
     * The remote config, null until it is fetched.
     */
    public DeviceModel config;

    /**
     * The same object as config, read under this name; getInstance copies config into it.
     */
    public DeviceModel deviceModel;

    public ConfigProvider provider;

    /**
     * Gets the singleton ConfigStore instance.
     *
     * @return The singleton instance.
     */
    public static ConfigStore getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ConfigStore();
            }
            instance.deviceModel = instance.config;
            return instance;
        }
    }
}
