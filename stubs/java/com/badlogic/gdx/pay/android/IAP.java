// Stand-in for gdx-pay-android's IAP, the Android store's billing service, which can't be had here.
// On Android, gdx-pay's PurchaseSystem looks this class up by its name and calls its static setup(),
// which registers a PurchaseManager. This one installs, restores nothing, and answers every purchase
// as not paid (cancelled; an offer the game did not configure is an error). Only a test's own call
// to answerPaid(true) makes it answer paid.
package com.badlogic.gdx.pay.android;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class IAP {
	private static boolean paid = false;
	private static final List<String> asked = new ArrayList<>();

	private IAP() {
	}

	/** Called by PurchaseSystem through reflection. */
	public static void setup() {
		PurchaseSystem.setManager(new StandInManager());
	}

	/** For tests only: whether the purchases asked for from now on are answered as paid. */
	public static void answerPaid(boolean on) {
		paid = on;
	}

	/** The identifiers of the purchases asked for since the last reset, oldest first. */
	public static List<String> asked() {
		return new ArrayList<>(asked);
	}

	/** Back to answering not paid, with nothing asked. */
	public static void reset() {
		paid = false;
		asked.clear();
	}

	private static final class StandInManager implements PurchaseManager {
		private PurchaseObserver observer;
		private PurchaseManagerConfig config;

		@Override
		public String storeName() {
			return "stand-in store";
		}

		@Override
		public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
			this.observer = observer;
			this.config = config;
			observer.handleInstall();
		}

		@Override
		public boolean installed() {
			return observer != null;
		}

		@Override
		public void dispose() {
			observer = null;
			config = null;
		}

		@Override
		public void purchase(String identifier) {
			asked.add(identifier);
			if (observer == null) {
				return;
			}
			if (config.getOffer(identifier) == null) {
				observer.handlePurchaseError(new GdxPayException("unknown offer " + identifier));
			} else if (paid) {
				Transaction t = new Transaction();
				t.setIdentifier(identifier);
				t.setStoreName(storeName());
				t.setOrderId("stand-in-" + asked.size());
				t.setPurchaseTime(new Date());
				observer.handlePurchase(t);
			} else {
				observer.handlePurchaseCanceled();
			}
		}

		@Override
		public void purchaseRestore() {
			if (observer != null) {
				observer.handleRestore(new Transaction[0]);
			}
		}

		@Override
		public Information getInformation(String identifier) {
			return Information.UNAVAILABLE;
		}
	}
}
