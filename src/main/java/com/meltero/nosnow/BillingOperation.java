/*
 * Keeps the app-wide billing client and paid state for one in-app item behind an eager singleton.
 * init builds the client, with this object as purchase listener, and starts the connection.
 * querySkuList must then fill mySkuDetailsList before startPurchase can find ITEM_ID. Purchase
 * results come back through onPurchasesUpdated, which acknowledges new purchases. isPaid reports
 * is_paid, which only queryOwned sets, unless TEST_STATE forces a value. Results end in debug log
 * lines tagged with a numeric id for the call site.
 */
package com.meltero.nosnow;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingOperation implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Override for isPaid: DISABLE uses the real state, while FREE forces false and PAID forces
     * true.
     */
    enum TEST{
        DISABLE,
        FREE,
        PAID
    }

    // ---------------------------------- singleton  ----------------------------------
    private static BillingOperation singleton = new BillingOperation();
    // ---------------------------------- class members ----------------------------------
    final String ITEM_ID = "no_snow_paid";

    /**
     * Null until init runs, so init must come before querySkuList, startPurchase, queryOwned,
     * queryPurchaseHistory and destroy, which all dereference it.
     */
    private BillingClient billingClient;
    /**
     * Set only by an OK response in querySkuList; getSkuDetails searches it.
     */
    private List<SkuDetails> mySkuDetailsList;
    private final TEST TEST_STATE = TEST.DISABLE; // リリース前は必ずDISABLEに
    /**
     * Only checkPaid changes this, and it ORs each match in, so once true it stays true.
     */
    private boolean is_paid = false;

    public BillingOperation(){
    }

    public static BillingOperation getInstance(){
        return singleton;
    }

    public boolean isPaid(){
        // TEST_STATE is final DISABLE here, so the switch falls through to is_paid.
        switch(TEST_STATE){
            case FREE:
                return false;
            case PAID:
                return true;
            default:
                break;
        }
        return is_paid;
    }


    /**
     * The connection is asynchronous: this returns before setup finishes, and both callbacks only
     * log (ids 1 and 2), so no query starts from here.
     */
    public void init(Context context){
        // ビリングライブラリの初期化
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // ビリングライブラリとの接続<コネクション開始>
        billingClient.startConnection(new BillingClientStateListener() {
            /*
              ライブラリとPlayとの接続に成功すると、このメソッドが呼ばれる。
              つまり接続に成功した直後に実装すべき処理を記述しておく。
             */
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                showResponseCode(1, billingResult.getResponseCode());

            }

            /*
              ライブラリとPlayとの接続中に何らかの理由でクライントとPlayとの接続が切れた際に呼ばれる。
             */
            @Override
            public void onBillingServiceDisconnected() {
                showResponseCode(2, "Billing Servise Disconnected. Retry.");
            }
        });
    }

    /**
     * Needs init first; after endConnection this client is not used again until init builds a new
     * one.
     */
    public void destroy(){
        // ライブラリとの接続を破棄する
        // Call this method once you are done with this BillingClient reference.
        billingClient.endConnection();
    }

    /*
     * Playが管理しているアイテムの存在確認
     * 単にアイテムのリスト(TEST_STATE.DISABLEを使う事)
     */
    public void querySkuList(){
        // アイテムの指定は、Play ConsoleのProductIDをもとにする
        List<String> skuList = new ArrayList<> ();
        // ITEM_ID is the real product; the other four are the billing service's reserved test
        // product ids, each with a fixed response.
        skuList.add(ITEM_ID);
        skuList.add("android.test.purchased");
        skuList.add("android.test.canceled");
        skuList.add("android.test.refunded");
        skuList.add("android.test.item_unavailable");

        //  query new prices
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // INAPP asks for one-time products, the same type that queryOwned and queryPurchaseHistory
        // query.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        StringBuffer totalSkuInfo = new StringBuffer("");

                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {

                            // Stored on every OK response, even a null list, which getSkuDetails
                            // then reports as if no query had run.
                            mySkuDetailsList = skuDetailsList;
                            if (skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    String price = skuDetails.getPrice();

                                    String skuInfo;
                                    skuInfo = "Sku=" + sku + " Price=" + price + "\n";

                                    totalSkuInfo.append(skuInfo);
                                }
                            }else{
                                totalSkuInfo.append("No Sku");
                            }
                            // Logs one Sku/Price line per product under id 3, or No Sku for a null
                            // list; a non-OK response logs its code under id 4.
                            showResponseCode(3, totalSkuInfo.toString());
                        } else {
                            showResponseCode(4, responseCode);
                        }
                    }
                });
    }

    /*
       購入処理(PaidVersionを指定する)
     */
    public void startPurchase(Activity activity){

        // Without an earlier successful querySkuList this is null, and the purchase does nothing
        // beyond the log line from getSkuDetails.
        SkuDetails mySkuDetails = getSkuDetails(ITEM_ID);
        if (mySkuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mySkuDetails)
                    .build();
            // The returned code only tells whether the flow launched; the purchase outcome arrives
            // later in onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            showResponseCode(5, responseCode);
        }
    }

    /**
     * A linear search with no break, so with duplicate SKUs the last match wins. It returns null
     * after logging under id 6 (no list) or id 7 (not found).
     */
    SkuDetails getSkuDetails(String sku) {
        SkuDetails ret = null;
        if (mySkuDetailsList == null) {
            showResponseCode(6, "Exec [Get Skus] first");
        } else {
            for (SkuDetails skuDetails : mySkuDetailsList) {
                if (skuDetails.getSku().equals(sku)) {
                    ret = skuDetails;
                }
            }
            if (ret == null) {
                showResponseCode(7, sku + " is not found");
            }
        }
        return ret;
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        StringBuffer purchaseStatus = new StringBuffer("");
        int responseCode = billingResult.getResponseCode();
        // A user cancel or any error arrives here with a non-OK code and is only logged under id
        // 9; neither path changes is_paid.
        if ( responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {

                String status = handlePurchase(purchase);

                // Only the first SKU of each purchase is logged.
                purchaseStatus.append(purchase.getSkus().get(0)).append("\n");
                purchaseStatus.append(" State=").append(status).append("\n");
            }

            showResponseCode(8, purchaseStatus.toString());

        } else {
            showResponseCode(9, responseCode);
        }

    }

    /**
     * Returns a label for logging. A PURCHASED purchase that is not yet acknowledged gets an
     * asynchronous acknowledge, whose result goes to onAcknowledgePurchaseResponse. The label is
     * purchased whether or not that acknowledge succeeds.
     */
    String handlePurchase(Purchase purchase) {
        String ret;

        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            // 購入後の処理
            if (!purchase.isAcknowledged()) {
                //  Acknowledged状態でなければならない
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }

            ret = "purchased"; //  購入完了
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            ret = "pending";   // 精算待ち
        } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            ret = "unspecified state";
        }else{
            ret = "error";
        }

        return ret;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Success is silent; only a failed acknowledge is logged, under id 10.
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {

            showResponseCode(10, responseCode);
        }

    }

    private void checkPaid(String sku){
        // Example: sku no_snow_paid compares equal and sets is_paid true; any other sku ORs in
        // false and leaves it unchanged.
        is_paid |=(sku.compareTo(ITEM_ID) == 0);
    }

    /*
     * 課金状態(クエリによるトランザクション確認).
     */
    public void queryOwned() {
        StringBuffer ownedProducts = new StringBuffer("");

        // A synchronous query, unlike the callback-based SKU and history queries.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            ownedProducts.append("Query Success\n");

            List<Purchase> resultList = result.getPurchasesList();
            if(resultList.isEmpty()){
                ownedProducts.append("Owned Nothing");
            }else {
                // Only the first SKU of each purchase is checked; the purchase state is not looked
                // at.
                for (Purchase p : resultList) {
                    ownedProducts.append(p.getSkus().get(0)).append("\n");
                    checkPaid(p.getSkus().get(0));
                }
            }
            showResponseCode(11, ownedProducts.toString());
        }  else {
            showResponseCode(12, responseCode);
        }
    }

    /*
     * 課金状態(購入履歴クエリによる)
     */
    public void queryPurchaseHistory() {

        // The history arrives in a callback that only logs it; it never changes is_paid.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(
                            BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // process the result
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // Null and empty lists both log No History under id 13; otherwise each
                            // record gets its own log line under id 14.
                            if (purchaseHistoryRecordList == null || purchaseHistoryRecordList.size() == 0) {
                                showResponseCode(13, "No History");
                            } else {
                                for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                                    showResponseCode(14, "Purchase History=" + purchaseHistoryRecord.toString() + "\n");
                                }
                            }

                        } else {
                            showResponseCode(15, responseCode);
                        }
                    }
                }
        );
    }

    /*
        エラー報告(文字列)用
        第一引数
          各コードに対応する数字
        第二引数
          エラーコードに対するメッセージ
     */
    void showResponseCode(int id, String msg){
            // id labels the call site (1 to 15 in this class), so a log line can be traced to the
            // code that wrote it.
            Log.d("## BillingResponseCode", "id :"+ id + " : " + msg);
    }

    /*
        エラー報告(整数値)用
        第一引数
          各コードに対応する数字
        第二引数
          エラーコード
     */
    void showResponseCode(int id, int code) {
        String msg;
        // Maps a billing response code to its constant name; any code outside these cases logs as
        // unknown error. Example: USER_CANCELED logs Billing: USER CANCELED.
        switch (code) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                msg = "Billing: BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.OK:
                msg = "Billing: OK";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                msg = "Billing: ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                msg = "Billing: DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                msg = "Billing: ERROR";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                msg = "Billing: USER CANCELED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                msg = "Billing: SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                msg = "Billing: ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                msg = "Billing: ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                msg = "Billing: FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                msg = "Billing: SERVICE_DISCONNECTED";
                break;
            default:
                msg = "unknown error";
                break;
        }
        Log.d("## BillingResponseCode", "id :"+ id + " : " + msg);
    }
}
