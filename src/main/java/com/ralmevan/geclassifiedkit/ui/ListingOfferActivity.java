/*
 * Lets the user enter an offer price and returns it to the caller as an activity result. onCreate
 * reads the currency symbol and any starting price from the intent, shows the symbol beside the
 * field and prefills the field. The Done key and the submit button both call submitOffer, which
 * parses the field, refuses bad input with an error on the field, or sets RESULT_OK with the
 * symbol-prefixed price and finishes.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui.callbacks.ErrorHandlingActivity;
import app.util.PriceFormatter;

import co.ralmevan.auassistant.R;

import java.math.BigDecimal;

/**
 * Entry of the price offered for a listing, starting from the listing's price or the current
 * offer. It returns the price as display text with the currency symbol, such as "$1,500".
 */
public class ListingOfferActivity extends ErrorHandlingActivity {

    /**
     * Never null after onCreate, because a missing extra becomes an empty string.
     */
    public String currencySymbol;
    public EditText priceEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_offer);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // With no symbol in the intent the empty string keeps the result from starting with
        // "null".
        currencySymbol = getIntent().getStringExtra("co.ralmevan.assistant.currency_symbol");
        if (currencySymbol == null) {
            currencySymbol = "";
        }
        // A missing extra gives 0, which leaves the field empty.
        double initialPrice = getIntent().getDoubleExtra("co.ralmevan.assistant.initial_offer_price", 0);

        ((TextView) findViewById(R.id.offer_currency_text_view)).setText(currencySymbol);
        priceEdit = (EditText) findViewById(R.id.offer_price_edit_text);
        // 1500.0 is shown as "1500" and 1500.5 as "1500.5"; no price leaves the field empty.
        if (initialPrice > 0) {
            // stripTrailingZeros alone would turn 1500.0 into 1.5E+3, so toPlainString is needed
            // to print "1500".
            priceEdit.setText(BigDecimal.valueOf(initialPrice).stripTrailingZeros().toPlainString());
        }
        priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard, which sends no IME action.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    submitOffer();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.offer_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOffer();
            }
        });
    }

    /**
     * A price that is empty, not a number or not above zero is refused on the field.
     */
    public void submitOffer() {
        double price;
        try {
            // Only surrounding spaces are removed, so "1,500" fails to parse and is refused
            // through the zero price.
            price = Double.parseDouble(priceEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            priceEdit.setError(getString(R.string.offer_error_price_is_empty));
            priceEdit.requestFocus();
            return;
        }
        hideKeyboard();
        Intent result = new Intent();
        // The caller reads the result under this key and gets text rather than a number.
        result.putExtra("co.ralmevan.assistant.offer_price", currencySymbol + PriceFormatter.format(price));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
