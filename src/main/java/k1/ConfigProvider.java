package k1;

/**
 * The config provider the Application creates once and hands to ConfigStore; it has no members
 * of its own.
 */
public class ConfigProvider {

    public static final Object lock = new Object();

    public static ConfigProvider instance;
}
