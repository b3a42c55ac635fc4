package in.evrario.app;

/**
 * The store this app is built for: where its backend lives and how it identifies itself.
 */
public class AppConfig {
    public static final String URL_MAIN = "https://www.shop.example/api/index.php";
    public static final String WEB_URL = "https://www.shop.example/";
    public static final String DOMAIN = "www.shop.example";
    public static final String STORE_ID = "1";
    public static final String TOKEN = "shop-app-token";
    public static final String PREF_NAME = "evrario_pref";
    public static final String DB_NAME = "evrario_db";
}
