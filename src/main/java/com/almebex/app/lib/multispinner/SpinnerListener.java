package com.almebex.app.lib.multispinner;

import java.util.List;

/**
 * Gets the whole item list of a MultiSpinnerSearch, with the ticks set, when its dialog closes.
 */
public interface SpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> items);
}
