/*
 * Checks that the offer screen rejects a price of zero with an error on the price field and stays
 * open, so nothing is submitted.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.ralmevan.auassistant.R;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class ListingOfferActivityTest {

    @Rule
    public final AppRule appRule = new AppRule();

    @Test
    public void noPriceIsRefusedOnTheField() {
        // The screen is started with the currency symbol extra that it is given when opened for an
        // offer.
        Intent intent = new Intent(appRule.application, ListingOfferActivity.class)
                .putExtra("co.ralmevan.assistant.currency_symbol", "$");
        ListingOfferActivity activity = Robolectric.buildActivity(ListingOfferActivity.class, intent).setup().get();
        activity.priceEdit.setText("0");
        activity.findViewById(R.id.offer_submit_button).performClick();

        // The error on the field, together with the screen not finishing, shows that the click
        // stopped at validation.
        assertNotNull(activity.priceEdit.getError());
        assertFalse(activity.isFinishing());
    }
}
