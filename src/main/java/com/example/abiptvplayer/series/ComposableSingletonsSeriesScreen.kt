/*
 * Keeps reusable composable lambdas for the series screen: back arrow, search icon, search
 * placeholder text and a categories header. As top-level vals, each is created once, so the same
 * lambda instance is reused wherever it is passed.
 */
package com.example.abiptvplayer.series

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val seriesBackIcon = @Composable {
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
        contentDescription = "Back",
        tint = Blue,
    )
}

/**
 * contentDescription is null, so accessibility services skip this icon as decorative.
 */
internal val seriesSearchIcon = @Composable {
    Icon(
        imageVector = Icons.Outlined.Search,
        contentDescription = null,
        modifier = Modifier.size(19.dp),
        tint = Blue,
    )
}

/**
 * Small 10sp gray text shown as the search hint.
 */
internal val seriesSearchPlaceholder = @Composable { 
    Text(
    text = "Search web series...",
    fontSize = 10.sp,
    color = TextGray,
) }

/**
 * Typed as a LazyItemScope extension so it can be passed straight to a lazy list's item block; it
 * draws a spacer, an inset divider, then a bold label.
 */
internal val seriesCategoriesHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(5.dp))
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 10.dp),
            color = Border,
        )
        Text(
            text = "CATEGORIES",
            modifier = Modifier.padding(start = 14.dp, top = 10.dp, bottom = 5.dp),
            color = TextGray,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
        )
}
