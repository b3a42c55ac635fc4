// Stand-in for the PayU CheckoutPro SDK's hash callback, which can't be had here; see PayUCheckoutPro.
package com.payu.ui.model.listeners;

import java.util.HashMap;

public interface PayUHashGenerationListener {
    void onHashGenerated(HashMap<String, String> map);
}
