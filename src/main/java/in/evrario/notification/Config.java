package in.evrario.notification;

/**
 * Settings of the push notifications: the preference file the Firebase registration id is kept in.
 */
public class Config {
    public static final String SHARED_PREF = "evrario_firebase";
}
