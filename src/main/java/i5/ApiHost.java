package i5;

import app.data.ListingRepository;

/**
 * The API host the Application creates once and hands to ListingRepository, which passes it to
 * the listing and user result handlers.
 */
public class ApiHost implements ListingRepository.ApiHost {

    public static final Object lock = new Object();

    public static ApiHost instance;
}
