package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.rx.KeepAliveDisposable
import fi.selbenix.maggio.library.AppConfigListenerObservable
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Observer
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.BehaviorSubject

internal class ConfigSelector(
    appConfigObservable: Observable<N3KConfig>,
    assetAccessObservable: Observable<AssetAccess>
) : Observable<ConfigSelector.Selection>() {

    private val specSubject = BehaviorSubject.create<Selection>()

    init {
        // combineLatest waits until both a config and an asset access have arrived, then reruns
        // the load for every change in either. Loading runs on the io scheduler and processing on
        // computation.
        val loadedAppConfigObervable = Observable.combineLatest(
            appConfigObservable,
            assetAccessObservable
        ) { appConfigN3k: N3KConfig, assets: AssetAccess ->
            appConfigN3k to assets
        }
            .observeOn(Schedulers.io())
            .map { (n3kConfig, assets) ->
                loadConfigAsset(n3kConfig, assets)
            }
            .observeOn(Schedulers.computation())
            .map { asset ->
                processAsset(asset)
            }
        // Selections are delivered on the UI executor, so specSubject and layoutSpec change only
        // on that thread.
        loadedAppConfigObervable.map { configStructure ->
            findSpecification(configStructure)
        }.observeOn(Schedulers.from(ExecutorPool.uiExecutor))
            .subscribe(specSubject)
    }

    val layoutSpec: LayoutSpecification?
        get() = when (val spec = specSubject.value) {
            is Selection.Spec -> spec.specification
            is Selection.NoSpecFound -> null
            // Nothing has been selected yet, because both sources have not produced a value.
            null -> null
        }

    override fun subscribeActual(observer: Observer<in Selection>?) {
        if (observer == null) return
        KeepAliveDisposable.WrappingObserver(observer, this).let {
            specSubject.subscribe(it)
        }
    }

    data class N3KConfig(val layoutSpec: LayoutSpecification?, val assetName: String?)

    sealed class Selection {
        abstract val specification: LayoutSpecification?

        object NoSpecFound : Selection() {
            override val specification: LayoutSpecification?
                get() = null
        }

        data class Spec(override val specification: LayoutSpecification) : Selection()
    }

    companion object {
        fun makeLive(userProfile: UserProfile): ConfigSelector {
            val clientConfigObservable = AppConfigListenerObservable(userProfile).map {
                // A missing config, n3k section or asset name becomes null. Data class equality
                // lets distinctUntilChanged skip identical configs.
                N3KConfig(
                    it?.config?.n3k?.data,
                    it?.config?.n3k?.additionalParams?.get(N3K_ASSET_NAME_KEY)
                )
            }.distinctUntilChanged()
            // Only rebuild asset access when the asset directory actually changes
            val auxAssetAccessObservable = AssetPackHolder.assetPackObservable
                .distinctUntilChanged { it.assetsDir }
                .map { AssetAccess.newWithAssetPack(it) }
            return ConfigSelector(
                clientConfigObservable,
                auxAssetAccessObservable
            )
        }
    }
}
