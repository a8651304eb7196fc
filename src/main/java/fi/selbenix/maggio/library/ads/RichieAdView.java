/*
 * Wraps an ads-library AdView as an AdViewContainer. load and preload both go through loadAdView,
 * which creates the view lazily and parks a callback; the view reports back through the
 * AdView.Listener hook onAdLoaded, which marks the ad loaded and fires the parked callback once.
 * getView withholds the view until then, and didAppear and didDisappear are forwarded only while a
 * view exists. dispose tears the view down and clears the loaded flag and callback, so a later
 * load starts from scratch.
 */
package fi.selbenix.maggio.library.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import fi.selbenix.ads.Ad;
import fi.selbenix.ads.AdView;
import fi.selbenix.ads.SlotAdFlight;
import fi.selbenix.common.AdViewContainer;
import fi.selbenix.common.Helpers;

import kotlin.jvm.functions.Function0;

public final class RichieAdView implements AdViewContainer,
  AdView.Listener {

  public static final int $stable = 8;
  private final Context context;
  private final int width;
  private final int height;
  private final SlotAdFlight slotAdFlight;

  private Function0 callback;
  private AdView richieAdView;
  private boolean isAdLoaded;

  public RichieAdView(Context context, int width, int height, SlotAdFlight slotAdFlight) {
    this.context = context;
    this.width = width;
    this.height = height;
    this.slotAdFlight = slotAdFlight;
  }

  private void createAdView() {
    if (this.richieAdView != null) {
      return;
    }
    // Width and height are in dp and converted to pixels, with the view centered in its
    // FrameLayout parent.
    AdView view = new AdView(this.context);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Helpers.convertDpToPixels(this.context, this.width),
                                                                   (int) Helpers.convertDpToPixels(this.context, this.height));
    params.gravity = Gravity.CENTER;
    view.setLayoutParams(params);
    // Registers this object as listener, so onAdLoaded for this view arrives here.
    view.configure(this.slotAdFlight, this);
    this.richieAdView = view;
  }

  /**
   * When already loaded the callback runs at once; otherwise it replaces any callback still
   * waiting, so only the latest caller is notified.
   */
  private void loadAdView(Function0 callback) {
    if (this.isAdLoaded) {
      callback.invoke();
    } else {
      this.callback = callback;
      this.createAdView();
    }
  }

  @Override
  public void didAppear() {
    AdView adView = this.richieAdView;
    if (adView != null) {
      adView.didAppear();
    }
  }

  @Override
  public void didDisappear() {
    AdView adView = this.richieAdView;
    if (adView != null) {
      adView.didDisappear();
    }
  }

  @Override
  public void dispose() {
    AdView adView = this.richieAdView;
    if (adView != null) {
      adView.dispose();
    }
    this.richieAdView = null;
    this.isAdLoaded = false;
    this.callback = null;
  }

  @Override
  public View getView() {
    // Returns null until onAdLoaded has run, so callers get no view before the ad has loaded.
    return this.isAdLoaded ? this.richieAdView : null;
  }

  @Override
  public void load(Function0 callback) {
    this.loadAdView(callback);
  }

  @Override
  public void onAdLoaded(Ad ad) {
    this.isAdLoaded = true;
    Function0 callback = this.callback;
    if (callback != null) {
      callback.invoke();
    }
    this.callback = null;
  }

  @Override
  public void preload(Function0 callback) {
    this.loadAdView(callback);
  }
}
