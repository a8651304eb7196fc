/*
 * Turns UserProfile's app config callbacks into an Observable. It registers itself as a listener,
 * seeds a BehaviorSubject with the current config when one exists, and pushes each non-null config
 * on later updates. Subscribers attach to the subject through a KeepAliveDisposable wrapper that
 * is also given this object, so a new subscriber first receives the latest config.
 */
package fi.selbenix.maggio.library;

import fi.selbenix.common.rx.KeepAliveDisposable;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.Observer;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

import kotlin.jvm.internal.Intrinsics;

public final class AppConfigListenerObservable extends Observable<AppConfig> implements UserProfile.AppConfigListener {
  private final BehaviorSubject<AppConfig> subject;
  private final UserProfile userProfile;

  public AppConfigListenerObservable(UserProfile userProfile) {
    super();
    Intrinsics.checkNotNullParameter(userProfile, "userProfile");
    this.userProfile = userProfile;
    BehaviorSubject<AppConfig> create = BehaviorSubject.create();
    Intrinsics.checkNotNullExpressionValue(create, "create(...)");
    this.subject = create;
    // Registering before reading the current config means an update that arrives right after the
    // read is still delivered.
    userProfile.addAppConfigListener(this);
    AppConfig appConfig = userProfile.getAppConfig();
    if (appConfig != null) {
      this.subject.onNext(appConfig);
    }
  }

  public final AppConfig getAppConfig() {
    // This returns null until the profile has reported a non-null config.
    return this.subject.getValue();
  }

  @Override
  public void onAppConfigUpdated() {
    AppConfig appConfig = this.userProfile.getAppConfig();
    // A null config is skipped, so subscribers keep the last non-null one.
    if (appConfig != null) {
      this.subject.onNext(appConfig);
    }
  }

  @Override
  public void subscribeActual(Observer<? super AppConfig> observer) {
    // A null observer is ignored rather than rejected.
    if (observer == null) {
      return;
    }
    KeepAliveDisposable.WrappingObserver wrappingObserver = new KeepAliveDisposable.WrappingObserver(observer, this);
    this.subject.subscribe(wrappingObserver);
  }
}
