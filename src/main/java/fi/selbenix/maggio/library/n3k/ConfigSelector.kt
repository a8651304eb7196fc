package fi.selbenix.maggio.library.n3k

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.ChildLayout
import fi.selbenix.common.appconfig.n3k.ChildLayoutDeserializer
import fi.selbenix.common.appconfig.n3k.ColorVariantsOrReference
import fi.selbenix.common.appconfig.n3k.ColorVariantsOrReferenceDeserializer
import fi.selbenix.common.appconfig.n3k.DataNode
import fi.selbenix.common.appconfig.n3k.DataNodeDeserializer
import fi.selbenix.common.appconfig.n3k.ElementPadding
import fi.selbenix.common.appconfig.n3k.ElementPaddingDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionOperator
import fi.selbenix.common.appconfig.n3k.ExpressionOperatorDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtom
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtomDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNodeDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifierDeserializer
import fi.selbenix.common.appconfig.n3k.FlowAlignment
import fi.selbenix.common.appconfig.n3k.FlowAlignmentDeserializer
import fi.selbenix.common.appconfig.n3k.LayoutNode
import fi.selbenix.common.appconfig.n3k.LayoutNodeDeserializer
import fi.selbenix.common.appconfig.n3k.LayoutSpecificationDeserializer
import fi.selbenix.common.appconfig.n3k.ParsedPadding
import fi.selbenix.common.appconfig.n3k.ParsedPaddingDeserializer
import fi.selbenix.common.appconfig.n3k.StackAlignment
import fi.selbenix.common.appconfig.n3k.StackAlignmentDeserializer
import fi.selbenix.common.appconfig.n3k.TemplateBody
import fi.selbenix.common.appconfig.n3k.TemplateBodyDeserializer
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextStyleDeserializer
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.rx.KeepAliveDisposable
import fi.selbenix.maggio.library.AppConfigListenerObservable
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.Provider
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Observer
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.BehaviorSubject

internal class ConfigSelector(
    appConfigObservable: Observable<N3KConfig>,
    assetAccessObservable: Observable<AssetAccess>
) : Observable<ConfigSelector.Selection>(), LayoutSpecProvider {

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

    override val layoutSpec: LayoutSpecification?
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
                // The app config names the layouts asset (news_layouts_asset) and carries no spec
                // of its own. Data class equality lets distinctUntilChanged skip identical configs.
                N3KConfig(null, it?.news3000Asset)
            }.distinctUntilChanged()
            // Only rebuild asset access when the asset directory actually changes
            val auxAssetAccessObservable = Provider.static.assetPackProvider.assetPackObservable
                .distinctUntilChanged { it.assetsDir }
                .map { AssetAccess.newWithAssetPack(it) }
            return ConfigSelector(
                clientConfigObservable,
                auxAssetAccessObservable
            )
        }
    }
}

private val n3kGson: Gson = GsonBuilder()
    .registerTypeAdapter(ChildLayout::class.java, ChildLayoutDeserializer())
    .registerTypeAdapter(ColorVariantsOrReference::class.java, ColorVariantsOrReferenceDeserializer())
    .registerTypeAdapter(DataNode::class.java, DataNodeDeserializer())
    .registerTypeAdapter(ElementPadding::class.java, ElementPaddingDeserializer())
    .registerTypeAdapter(ExpressionOperator::class.java, ExpressionOperatorDeserializer())
    .registerTypeAdapter(ExpressionTreeAtom::class.java, ExpressionTreeAtomDeserializer())
    .registerTypeAdapter(ExpressionTreeNode::class.java, ExpressionTreeNodeDeserializer())
    .registerTypeAdapter(ExpressionTreeReferenceSpecifier::class.java, ExpressionTreeReferenceSpecifierDeserializer())
    .registerTypeAdapter(FlowAlignment::class.java, FlowAlignmentDeserializer())
    .registerTypeAdapter(LayoutNode::class.java, LayoutNodeDeserializer())
    .registerTypeAdapter(LayoutSpecification::class.java, LayoutSpecificationDeserializer())
    .registerTypeAdapter(ParsedPadding::class.java, ParsedPaddingDeserializer())
    .registerTypeAdapter(StackAlignment::class.java, StackAlignmentDeserializer())
    .registerTypeAdapter(TemplateBody::class.java, TemplateBodyDeserializer())
    .registerTypeAdapter(TextStyle::class.java, TextStyleDeserializer())
    .create()

// Without an asset name, or when the asset can't be read, only the app config's own spec is left.
private fun loadConfigAsset(config: ConfigSelector.N3KConfig, assets: AssetAccess): AssetLoadResult =
    AssetLoadResult(config, config.assetName?.let { name ->
        try {
            assets.data(name)
        } catch (e: Exception) {
            Log.warn("Could not load layout asset $name", e)
            null
        }
    })

private fun processAsset(result: AssetLoadResult): AssetProcessingResult =
    AssetProcessingResult(result.config, result.asset?.let { bytes ->
        try {
            n3kGson.fromJson(String(bytes, Charsets.UTF_8), LayoutSpecification::class.java)
        } catch (e: Exception) {
            Log.warn("Could not parse layout asset ${result.config.assetName}", e)
            null
        }
    })

// A spec from the asset wins over the one carried in the app config.
private fun findSpecification(result: AssetProcessingResult): ConfigSelector.Selection =
    (result.spec ?: result.config.layoutSpec)?.let { ConfigSelector.Selection.Spec(it) }
        ?: ConfigSelector.Selection.NoSpecFound
