/*
 * Wraps the gdx-pay PurchaseSystem behind one setup call and one purchase call. setup installs an
 * observer that logs each store event and, once the install succeeds, immediately requests a
 * restore; only a successful restore marks the wrapper as set up. purchase stores a single result
 * callback and starts the store purchase, and the observer later calls onComplete, onError or
 * onCancel on it and then drops it. shutdown disposes the purchase system only when that restore
 * succeeded, and message sends all log output to Gdx.app.log under the tag "IAP".
 */
package iap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;

public class IAPWrapperGdxPay {
    
    public static interface IPurchaseResultCB {
        public void onComplete();
        public void onError();
        public void onCancel();
    }
    
    private boolean isSetup = false;
    /**
     * Callback of the purchase in flight. Only one is kept at a time, and the observer clears it
     * after invoking it, so each callback fires at most once.
     */
    private IPurchaseResultCB currentCB = null;
    
    public boolean isSetup() {
        return isSetup;
    }
    
    /**
     * Does nothing when PurchaseSystem has no manager for this platform, so isSetup stays false.
     */
    public void setup(final PurchaseManagerConfig config) {
        if(PurchaseSystem.hasManager()) {
            PurchaseSystem.install(new PurchaseObserver() {

                @Override
                public void handleRestore(Transaction[] transactions) {
                    message(" - totally "+transactions.length+" purchased products\n");
                    for(int i=0; i < transactions.length; i++) {
                        message("   . "+transactions[i].getIdentifier()+"\n");
                    }
                    // Set only here, so a failed install or a failed restore leaves the wrapper
                    // marked as not set up and shutdown will not dispose.
                    isSetup = true;
                }

                @Override
                public void handleRestoreError(Throwable e) {
                    message(" - error during purchase manager restore: "+e+"\n");
                }

                @Override
                public void handleInstall() {
                    message(" - purchase manager installed: "+PurchaseSystem.storeName()+".\n");
                    message(" - do a restore to check inventory\n");
                    // The restore result arrives later through handleRestore or
                    // handleRestoreError.
                    PurchaseSystem.purchaseRestore();
                }

                @Override
                public void handleInstallError(Throwable e) {
                    message(" - error installing purchase manager: "+e+"\n");
                }

                @Override
                public void handlePurchase(Transaction transaction) {
                    message(" - purchased: "+transaction.getIdentifier()+"\n");
                    if(currentCB != null) {
                        currentCB.onComplete();
                        currentCB = null;
                    }
                }

                @Override
                public void handlePurchaseError(Throwable e) {
                    message(" - error purchasing: "+e+"\n");
                    if(currentCB != null) {
                        currentCB.onError();
                        currentCB = null;
                    }
                }

                @Override
                public void handlePurchaseCanceled() {
                    message(" - purchase cancelled.\n");
                    if(currentCB != null) {
                        currentCB.onCancel();
                        currentCB = null;
                    }
                }

            }, config);
        }
    }
    
    protected void message(String msg) {
        Gdx.app.log("IAP", msg);
    }
    
    /**
     * Replaces any callback still pending from an earlier purchase, so that earlier caller is not
     * notified of the outcome.
     */
    public void purchase(String sku, IPurchaseResultCB resultCB) {
        currentCB = resultCB;
        PurchaseSystem.purchase(sku);
    }

    public void shutdown() {
        if(isSetup) {
            PurchaseSystem.dispose();
        }
    }
}
