package i5;

import app.data.PlaceholderStore;

/**
 * The resource provider the Application creates once and hands to PlaceholderStore.
 */
public class ChatTheme implements PlaceholderStore.ResourceProvider {

    public static final Object lock = new Object();

    public static ChatTheme instance;
}
