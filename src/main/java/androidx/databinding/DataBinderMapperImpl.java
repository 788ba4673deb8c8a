/*
 * Merges the meeting library's binding mapper into the one app-level mapper that data binding
 * uses.
 */
package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by name; it joins the meeting library's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zalrorex.meetinglibrary.DataBinderMapperImpl());
    }
}
