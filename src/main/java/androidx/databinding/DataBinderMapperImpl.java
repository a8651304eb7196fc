package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil creates: the data-binding compiler writes it into each app.
 * It hands each layout to the standalone module's mapper, which collects booklibraryui's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new fi.selbenix.maggio.library.standalone.DataBinderMapperImpl());
    }
}
