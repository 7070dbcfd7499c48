// Stand-in for the data-binding mapper of the NIM UIKit (not served): the library binds no layouts of its own.
package com.netease.nim.uikit;

/** Binds no layouts, like the other libraries' mappers (see com.chad.library.DataBinderMapperImpl). */
public class DataBinderMapperImpl extends com.chad.library.DataBinderMapperImpl {
}
