package com.lanlavel.futfly.ui.matchdetail

class LineupsTabPitchLambdaLambdaLambdaInlinedSortedByClosure34x33x32x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        ((a as Pair<*, *>).second as LineupsRules.Grid).column,
        ((b as Pair<*, *>).second as LineupsRules.Grid).column
    )
}
