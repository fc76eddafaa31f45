/*
 * Runs the shop screen: it draws fixed shop items, then starts the in-app billing helper and, once
 * setup succeeds, asks for owned items and prices for the four product IDs. The setup and query
 * callbacks both store their result in mResult, and every purchase button checks it, so nothing
 * can be bought until both have succeeded. A purchase result comes back through onActivityResult
 * to the helper, which calls mPurchaseFinishedListener. The pro upgrade is applied there at once,
 * while answer packs are consumed first and only credited in mConsumeFinishedListener. Several
 * callbacks then call setupUI to redraw the items from Settings.
 */
package com.prisavia;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syvonor.davinci2.BaseActivity;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.Settings;
import com.syvonor.davinci2.utils.ShopItemView;
import com.prisavia.util.IabHelper;
import com.prisavia.util.IabResult;
import com.prisavia.util.Inventory;
import com.prisavia.util.Purchase;
import com.prisavia.util.Security;
import com.prisavia.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PurchaseActivity extends BaseActivity {

    // Request code for purchases
    static final int RC_REQUEST = 10001;

    /**
     * Last result from billing setup or from the inventory query, null until setup reports. The
     * purchase handlers act only when it is a success, so a failed query after a good setup still
     * blocks purchases.
     */
    private IabResult mResult;
    /**
     * Localized price strings keyed by product ID, filled by memorizePrices; an ID that came back
     * without details has no entry.
     */
    private Map<String, String> mProductPrices = new HashMap<String, String>();

    static final String TAG = PurchaseActivity.class.getName();

    // The helper object
    IabHelper mHelper;

    // Product IDs
    static final String SKU_PRO_VERSION = "com.syvonor.davinci2_pro";
    static final String SKU_MORE_ANSWERS_SMALL = "com.syvonor.davinci2_answers_small";
    static final String SKU_MORE_ANSWERS_MEDIUM = "com.syvonor.davinci2_answers_medium";
    static final String SKU_MORE_ANSWERS_BIG = "com.syvonor.davinci2_answers_big";

    /**
     * The double-brace initializer builds an anonymous ArrayList subclass holding all four IDs. It
     * is used both as the query list and as the loop in memorizePrices.
     */
    private final ArrayList<String> mSkuList = new ArrayList<String>() {
        {
            add(SKU_PRO_VERSION);
            add(SKU_MORE_ANSWERS_SMALL);
            add(SKU_MORE_ANSWERS_MEDIUM);
            add(SKU_MORE_ANSWERS_BIG);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this and the fullscreen flag
        // come ahead of setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_view);
        setTitle(R.string.shop);
        showAdvertise();
        // The shop is drawn from Settings before billing answers; prices are filled in later by
        // memorizePrices.
        setupUI();
        // Load in-app purchases price
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, Security.encodePublicKey());
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                // Stored even on failure, so the purchase buttons see the failure and do nothing.
                mResult = result;
                if (!result.isSuccess()) {
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Passing true also asks for product details for the IDs in mSkuList; the price
                // lookups in memorizePrices depend on them.
                mHelper.queryInventoryAsync(true, mSkuList, mGotInventoryListener);
            }
        });
    }

    // A listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            mResult = result;
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            Log.v(TAG, "Inventory -> " + inventory.toString());
            // Prices are recorded before the ownership checks, so they show even when a pack is
            // consumed below.
            memorizePrices(inventory);
            // Do we have the premium upgrade?
            if (inventory.hasPurchase(SKU_PRO_VERSION)) {
                // Called on every successful query in which the pro item is owned, so the local
                // pro flag follows the store record.
                Settings.instance().upgradeToPro();
            }

            // Check if the user purchased more answers
            if (inventory.hasPurchase(SKU_MORE_ANSWERS_SMALL)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_MORE_ANSWERS_SMALL),
                        mConsumeFinishedListener);
            } else if (inventory.hasPurchase(SKU_MORE_ANSWERS_MEDIUM)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_MORE_ANSWERS_MEDIUM),
                        mConsumeFinishedListener);
            } else if (inventory.hasPurchase(SKU_MORE_ANSWERS_BIG)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_MORE_ANSWERS_BIG),
                        mConsumeFinishedListener);
            } else {
                Log.d(TAG, "User is " + (Settings.instance().isProVersion()
                        ? "FULL VERSION" : "NOT FULL VERSION"));
                Log.d(TAG, "User is " + (Settings.instance().isAllLevels()
                        ? "ALL LEVELS" : "NOT ALL LEVELS"));
                // Only this branch redraws here; the consume branches leave the redraw to
                // mConsumeFinishedListener.
                setupUI();
            }
        }
    };

    /**
     * Silently does nothing unless the last setup or query succeeded. All four purchase handlers
     * share this guard and the RC_REQUEST code, and differ only in the product ID.
     */
    private void onProVersionButtonClicked() {
        Log.d(TAG, "Upgrade to pro button clicked; launching purchase flow for upgrade.");
        if (mResult != null && mResult.isSuccess()) {
            mHelper.launchPurchaseFlow(this, SKU_PRO_VERSION, RC_REQUEST, mPurchaseFinishedListener);
        }
    }

    private void onSmallAnswersPackButtonClicked() {
        Log.d(TAG, "Launching purchase flow for answers.");
        if (mResult != null && mResult.isSuccess()) {
            mHelper.launchPurchaseFlow(this, SKU_MORE_ANSWERS_SMALL, RC_REQUEST,
                    mPurchaseFinishedListener);
        }
    }

    private void onMediumAnswersPackButtonClicked() {
        Log.d(TAG, "Launching purchase flow for answers.");
        if (mResult != null && mResult.isSuccess()) {
            mHelper.launchPurchaseFlow(this, SKU_MORE_ANSWERS_MEDIUM, RC_REQUEST,
                    mPurchaseFinishedListener);
        }
    }

    private void onBigAnswersPackButtonClicked() {
        Log.d(TAG, "Launching purchase flow for answers.");
        if (mResult != null && mResult.isSuccess()) {
            mHelper.launchPurchaseFlow(this, SKU_MORE_ANSWERS_BIG, RC_REQUEST,
                    mPurchaseFinishedListener);
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reached through the helper from onActivityResult.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                // Failures, a cancelled flow among them, end here with no message to the user.
                return;
            }
            // The pro item is never consumed, so it stays owned and later inventory queries find
            // it again.
            if (purchase.getSku().equals(SKU_PRO_VERSION)) {
                alert(Settings.instance().getLocalizedString(R.string.thanksPro));
                Settings.instance().upgradeToPro();
                setupUI();
            }
            // Consume these answers
            String isConsumeSKU = purchase.getSku();
            // Answer packs are credited only after consumption succeeds. A failed consume leaves
            // the pack owned, and the next inventory query consumes it.
            if (isConsumeSKU.equals(SKU_MORE_ANSWERS_SMALL)
                    || isConsumeSKU.equals(SKU_MORE_ANSWERS_MEDIUM)
                    || isConsumeSKU.equals(SKU_MORE_ANSWERS_BIG)) {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Handles consumes started both after a fresh purchase and from the inventory query.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                if (purchase.getSku().equals(SKU_MORE_ANSWERS_SMALL)) {
                    // Credits 10, 30 or 70 hints for the small, medium and big packs. These
                    // literals are separate from the Settings pack constants shown in the shop
                    // texts, so both must be changed together.
                    Settings.instance().addHintAnswers(10);
                }
                if (purchase.getSku().equals(SKU_MORE_ANSWERS_MEDIUM)) {
                    Settings.instance().addHintAnswers(30);
                }
                if (purchase.getSku().equals(SKU_MORE_ANSWERS_BIG)) {
                    Settings.instance().addHintAnswers(70);
                }
                // Disable advertising
                Settings.instance().disableAds();
                // Save it
                ProfilesManager.sharedInstance().savePlayer(Game.game().player());
                // The thanks text formats in the new total from hintAnswersCount, not the amount
                // just added.
                alert(Settings.instance().getContext()
                        .getString(R.string.thanksAnswers, Settings.instance().hintAnswersCount()));
            } else {
                complain(Settings.instance().getLocalizedString(R.string.error) + result);
            }
            // Redraws whether the consume succeeded or failed.
            setupUI();
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * The helper claims results from its own purchase flow; any other result goes to the base
     * class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Rebuilds each shop item from Settings and string resources and reattaches its click
     * listener. Calling it again only overwrites the title, text, icon and listener. Prices are
     * not touched here; updateShopPrices sets them.
     */
    private void setupUI() {
        // Pro version shop item
        ShopItemView proVersionShopItem = (ShopItemView)findViewById(R.id.pro_version);
        // Hiding the pro button once the pro flag is set is how a completed upgrade shows on
        // screen.
        if (Settings.instance().isProVersion()) {
            proVersionShopItem.getButton().setVisibility(View.GONE);
        } else {
            proVersionShopItem.getButton().setVisibility(View.VISIBLE);
        }
        setupShopItemWithIcon(proVersionShopItem, getString(R.string.buyProTitle),
                getString(R.string.buyProMsg), R.drawable.pro_icon);
        proVersionShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onProVersionButtonClicked();
            }
        });
        // Big answers pack
        ShopItemView bigAnswersShopItem = (ShopItemView)findViewById(R.id.big_answers);
        setupShopItemWithIcon(bigAnswersShopItem, getString(R.string.bigAnswersPackTitle),
                getString(R.string.moreAnswersMsg, Settings.BIG_ANSWERS_PACK), R.drawable.big_answers_icon);
        bigAnswersShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBigAnswersPackButtonClicked();
            }
        });
        // Medium answers pack
        ShopItemView mediumAnswersShopItem = (ShopItemView)findViewById(R.id.medium_answers);
        setupShopItemWithIcon(mediumAnswersShopItem, getString(R.string.mediumAnswersPackTitle),
                getString(R.string.moreAnswersMsg, Settings.MEDIUM_ANSWERS_PACK), R.drawable.medium_answers_icon);
        mediumAnswersShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onMediumAnswersPackButtonClicked();
            }
        });
        // Small answers pack
        ShopItemView smallAnswersShopItem = (ShopItemView)findViewById(R.id.small_answers);
        setupShopItemWithIcon(smallAnswersShopItem, getString(R.string.smallAnswersPackTitle),
                getString(R.string.moreAnswersMsg, Settings.SMALL_ANSWERS_PACK), R.drawable.small_answers_icon);
        smallAnswersShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSmallAnswersPackButtonClicked();
            }
        });
        // Share social for hints
        ShopItemView sharePurchaseShopItem = (ShopItemView)findViewById(R.id.sharePurchase);
        setupShopItemWithIcon(sharePurchaseShopItem,
                getString(R.string.socialShareTitleForHints),
                getString(R.string.socialShareForHintsMessage),
                R.drawable.share_answers_icon);
        sharePurchaseShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hints are granted by shareSocialForHints right after share is called, without
                // waiting for any outcome of the share.
                share(getString(R.string.socialShareTitle), getString(R.string.socialShare), null);
                Settings.instance().shareSocialForHints();
            }
        });

        // Buy Dv3
        ShopItemView buyDv3ShopItem = (ShopItemView)findViewById(R.id.davinci_3);
        setupShopItemWithIcon(buyDv3ShopItem, getString(R.string.davinci_3_title),
                getString(R.string.davinci_3_Msg), R.drawable.davinci_3_icon);
        buyDv3ShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the download page of another app by package name; the three items below do
                // the same with other package names.
                final String packageName = "com.syvonor.davinciquiz";
                launchAppDownload(packageName);
            }
        });
        // Buy dv1
        ShopItemView buyDv1ShopItem = (ShopItemView)findViewById(R.id.davinci_1);
        setupShopItemWithIcon(buyDv1ShopItem, getString(R.string.davinci_1_title),
                getString(R.string.davinci_1_Msg), R.drawable.davinci_icon);
        buyDv1ShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final String packageName = "com.syvonor.daVinciRu";
                launchAppDownload(packageName);
            }
        });
        // Buy squares
        ShopItemView buySquaresShopItem = (ShopItemView)findViewById(R.id.squares);
        setupShopItemWithIcon(buySquaresShopItem, getString(R.string.squaresTitle),
                getString(R.string.squaresMsg), R.drawable.squares_icon);
        buySquaresShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final String packageName = "com.syvonor.squares";
                launchAppDownload(packageName);
            }
        });
        // buy pave the way
        ShopItemView buyPaveTheWayShopItem = (ShopItemView)findViewById(R.id.pavetheway);
        setupShopItemWithIcon(buyPaveTheWayShopItem, getString(R.string.pavethewaytitle),
                getString(R.string.pavethewayMsg), R.drawable.pave_the_way_icon);
        buyPaveTheWayShopItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final String packageName = "com.syvonor.PaveTheWay";
                launchAppDownload(packageName);
            }
        });
    }

    private void setupShopItemWithIcon(ShopItemView pShopItem, String pTitle, String pMsg,
            int pIconID) {
        pShopItem.setTitle(pTitle);
        pShopItem.setText(pMsg);
        pShopItem.setIcon(pIconID);
    }

    /**
     * Puts the localized error word in front of the message before showing it through alert.
     */
    private void complain(final String message) {
        alert(Settings.instance().getLocalizedString(R.string.error) + message);
    }

    /**
     * Shows a dialog with a single OK button, which only dismisses it.
     */
    private void alert(final String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(Settings.instance().getContext().getString(R.string.ok), null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Disposes the billing helper so its service connection is released before the activity goes
     * away.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies the price string into mProductPrices for each ID that has details, then pushes the
     * prices to the shop items. A null inventory leaves the stored prices unchanged.
     */
    private void memorizePrices(Inventory pInventory) {
        if (pInventory == null) {
            return;
        }
        for (String sku : mSkuList) {
            SkuDetails skuDetail = pInventory.getSkuDetails(sku);
            if (skuDetail != null) {
                mProductPrices.put(sku, skuDetail.getPrice());
                Log.v(TAG, "Product: " + sku + ", Price: "
                        + skuDetail.getPrice());
            }
        }
        updateShopPrices();
    }

    /**
     * Show the memorized prices on the shop items.
     */
    private void updateShopPrices() {
        if (mProductPrices == null) return;
        ShopItemView shopItemProduct = (ShopItemView)findViewById(R.id.pro_version);
        // An ID with no stored price passes null to setPrice.
        shopItemProduct.setPrice(mProductPrices.get(SKU_PRO_VERSION));
        shopItemProduct = (ShopItemView)findViewById(R.id.small_answers);
        shopItemProduct.setPrice(mProductPrices.get(SKU_MORE_ANSWERS_SMALL));
        shopItemProduct = (ShopItemView)findViewById(R.id.medium_answers);
        shopItemProduct.setPrice(mProductPrices.get(SKU_MORE_ANSWERS_MEDIUM));
        shopItemProduct = (ShopItemView)findViewById(R.id.big_answers);
        shopItemProduct.setPrice(mProductPrices.get(SKU_MORE_ANSWERS_BIG));
    }
}
