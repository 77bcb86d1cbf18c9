package unnamed;

/**
 * State shared between screens.
 */
public class AppState {

    /**
     * Base URL of the profile images (exo_<id>_<n>.jpg).
     */
    public static String profileImageUrl = AppConstants.BASE_URL + "profile/";

    /**
     * Set when an image was downloaded, so ProfileActivity reloads its list on return.
     */
    public static boolean refreshNeeded = false;
}
