package unnamed;

import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * The server addresses, all derived from one base URL (system property "exo.server.url"), and
 * values the screens hand to each other.
 */
public class AppConstants {

    public static final String BASE_URL = System.getProperty("exo.server.url", "http://127.0.0.1:8008/");
    public static final String CONFIG_URL = BASE_URL + "config.json";
    public static final String CHAT_URL = BASE_URL + "chat/";
    public static final String WALLPAPER_URL = BASE_URL + "wallpaper/";
    public static final String CATEGORY_URL = BASE_URL + "category/";
    public static final String FILE_BASE_URL = BASE_URL + "video/";

    /**
     * Path of the image CropImageActivity saved last.
     */
    public static String croppedImagePath;

    /**
     * The user AddUserActivity stored last; MainActivity appends it to its list once.
     */
    public static UserData currentUser;

    public static boolean downloadCompleted = false;

    /**
     * Reads the body at url as UTF-8 text. Throws on a connection failure or a status other than
     * 200.
     */
    public String getData(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
