/*
 * Lets the user buy ad removal once or by subscription. Each button passes its product id from
 * string resources to buy, which hands it to BillingStandIn and waits for the callback. Only a
 * paid answer writes "isPurchased" to the shared preferences; isPurchased reads it back for this
 * screen and the others.
 */
package south.africa.bible.siriodistri;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.bible.store.AppConfig;
import billing.BillingStandIn;

import south.africa.bible.BaseActivity;
import south.africa.bible.R;

/**
 * Remove-ads screen: offers the one-off product (jjzetPgvwn) and the subscription (lxrokDistanc).
 * A paid answer from billing stores "isPurchased", which the reader and the verse image read
 * before they try any ad.
 */
public class ProducWaters extends BaseActivity {

    private TextView statusView;

    /** Whether a purchase removed the ads: the state every screen's purchase check reads. */
    public static boolean isPurchased(Context context) {
        // Defaults to false, so a fresh install shows ads until billing answers paid.
        return AppConfig.INSTANCE.getPreferences(context).getBoolean("isPurchased", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The null checks keep the screen working when no analytics handle is set.
        if (analytics != null) {
            analytics.logScreen(this, "Remove ads");
        }

        statusView = findViewById(R.id.remove_ads_status);
        Button buyButton = findViewById(R.id.remove_ads_buy);
        Button subscribeButton = findViewById(R.id.remove_ads_subscribe);

        // A purchase made earlier shows as done as soon as the screen opens.
        if (isPurchased(context)) {
            statusView.setText(R.string.remove_ads_done);
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(getString(R.string.jjzetPgvwn));
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(getString(R.string.lxrokDistanc));
            }
        });
    }

    private void buy(String productId) {
        if (analytics != null) {
            analytics.logEvent(context, "Remove ads", "Buy", productId);
        }
        BillingStandIn.purchase(productId, new BillingStandIn.PurchaseListener() {
            @Override
            public void onPurchaseResult(String productId, boolean paid) {
                if (paid) {
                    // The flag is written with apply, which saves in the background; the in-memory
                    // preferences already return true to any later isPurchased call.
                    prefs.edit().putBoolean("isPurchased", true).apply();
                    statusView.setText(R.string.remove_ads_done);
                } else {
                    // An unpaid answer leaves "isPurchased" as it was, so an earlier purchase is
                    // kept.
                    statusView.setText(R.string.remove_ads_unpaid);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns to whichever screen opened it.
        finish();
        return true;
    }
}
