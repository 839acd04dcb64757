/*
 * Stand-in for MultiSpinnerFilter (not served by any registry here): told of the items after
 * each pick.
 */
package com.androidbuts.multispinnerfilter;

import java.util.List;

public interface SpinnerListener {

    void onItemsSelected(List<KeyPairBoolData> items);
}
