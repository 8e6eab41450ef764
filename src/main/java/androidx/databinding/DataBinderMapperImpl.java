package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil loads by this name; the data-binding compiler would
 * generate it. The app's mapper brings in its dependencies (the adapters' and the sign-in
 * library's mappers) through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new cz.obrirel.sbazar.DataBinderMapperImpl());
    }
}
