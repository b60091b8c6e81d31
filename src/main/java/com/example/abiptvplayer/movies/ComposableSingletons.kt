/*
 * Holds fixed composable lambdas for a back arrow, a search field's placeholder and leading icon,
 * and a header above a category list. Each is stored as a field of one object, and @JvmField
 * exposes it as a plain static field.
 */
package com.example.abiptvplayer.movies

import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The lambdas capture nothing, so each is built once, and the same instance is passed on every
 * recomposition.
 */
internal object ComposableSingletons {
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "Back",
            tint = Blue
        )
    }

    /**
     * Placeholder text for a search field, drawn in TextGray at 10 sp.
     */
    @JvmField
    val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Search movies...",
            color = TextGray,
            fontSize = 10.sp
        )
    }

    /**
     * contentDescription is null, so accessibility services skip this icon, while the back arrow
     * is announced as "Back".
     */
    @JvmField
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Search,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = Blue
        )
    }

    /**
     * Its LazyItemScope receiver limits it to lazy list item content; it draws a spacer, an inset
     * divider, then the bold "CATEGORIES" label.
     */
    @JvmField
    val categoriesHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(5.dp))
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 10.dp),
            color = Border
        )
        Text(
            text = "CATEGORIES",
            color = TextGray,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(start = 14.dp, top = 10.dp, bottom = 5.dp)
        )
    }

}
