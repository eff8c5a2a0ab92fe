package i5;

/**
 * The device's id, sent with sign-ups, and the push token that arrived while signed out.
 * Application.onCreate sets uniqueId from the stored value, ANDROID_ID or a random UUID.
 */
public class DeviceIdentity {

    public static final Object LOCK = new Object();

    public static DeviceIdentity instance;

    public String uniqueId;

    /**
     * The same value as uniqueId, sent as the "device_id" form field; getInstance copies uniqueId
     * into it.
     */
    public String deviceId;

    /**
     * A push token received while signed out, to be sent after sign-in.
     */
    public String pendingToken;

    /**
     * Gets the singleton DeviceIdentity instance.
     *
     * @return The singleton instance.
     */
    public static DeviceIdentity getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new DeviceIdentity();
            }
            instance.deviceId = instance.uniqueId;
            return instance;
        }
    }
}
