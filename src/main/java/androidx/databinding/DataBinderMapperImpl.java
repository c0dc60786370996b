package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, in the form the data binding compiler gives it: it adds the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new net.grandcentrix.iqairatem.DataBinderMapperImpl());
    }
}
