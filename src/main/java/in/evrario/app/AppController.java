package in.evrario.app;

/**
 * The app's Application class; the shared library's controller holds the request queue.
 */
public class AppController extends com.almebex.app.lib.app.AppController {
}
