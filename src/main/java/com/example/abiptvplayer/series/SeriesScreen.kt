/*
 * Renders a two-pane web series browser: a header with a search field and counts, a sidebar of
 * filters, and a five-column poster grid. Screen state is the search text, one filter key string
 * and the favourite id set read from SeriesFavouriteStore. The visible list is rebuilt from those
 * plus SessionManager.series by first picking a source for the filter and then narrowing it by
 * name. Sidebar rows only write the filter key, and the header title is read back from that same
 * key. Favourite toggles replace the id set with what the store returns, so hearts, counts and the
 * favourites list refresh together.
 */
package com.example.abiptvplayer.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.abiptvplayer.R
import com.example.abiptvplayer.data.SeriesItem
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.vod.SeriesCategory
import com.example.abiptvplayer.vod.SeriesFavouriteStore
import com.example.abiptvplayer.vod.seriesCategoryIdValue
import com.example.abiptvplayer.vod.seriesAddedTimeValue
import com.example.abiptvplayer.vod.seriesIdValue
import com.example.abiptvplayer.vod.seriesNameValue
import com.example.abiptvplayer.vod.seriesCoverValue

/**
 * Filter keys held in selectedFilter; category filters are not listed here but use the "category:"
 * prefix, which the sidebar builds and both the filter and selectedSeriesSectionTitle parse, so
 * all three spellings must stay identical.
 */
private const val FILTER_ALL = "all"
private const val FILTER_FAVOURITES = "favourites"
private const val FILTER_RECENT = "recent"

/**
 * The internal colours are visible anywhere in the module, while the private ones are used only by
 * this file.
 */
internal val Blue = Color(0xFF0967E8)
private val DeepBlue = Color(0xFF064CB8)
internal val Background = Color(0xFFF4F8FE)
private val PanelBackground = Color(0xFFFFFFFF)
private val SelectedBlue = Color(0xFFE7F0FF)
internal val Border = Color(0xFFDCE7F5)
internal val TextDark = Color(0xFF111827)
internal val TextGray = Color(0xFF69778D)

@Composable
fun SeriesScreen(
    onBack: () -> Unit,
    onSeriesClick: (seriesId: Int, title: String) -> Unit
) {
    // System back goes to the same onBack as the toolbar arrow, so both leave the screen the same
    // way.
    BackHandler(onBack = onBack)

    val context = LocalContext.current

    // Held with remember rather than rememberSaveable, so the search text and chosen filter reset
    // whenever the screen leaves composition or the activity is recreated.
    var search by remember { mutableStateOf("") }
    var selectedFilter by remember { mutableStateOf(FILTER_ALL) }

    // Read on every recomposition; the remember blocks below key on it, and remember compares keys
    // by equality, so grouping reruns only when the list's contents differ.
    val series = SessionManager.series
    // Remembered with no key, so the categories are read once and later changes to
    // SessionManager.seriesCategories are not shown while the screen stays composed.
    val categories = remember { SessionManager.seriesCategories }

    // Maps each category id to its series in their original order; it serves both the category
    // filter and the sidebar counts, so the list is grouped only once.
    val seriesByCategory = remember(series) {
        series.groupBy { it.seriesCategoryIdValue() }
    }

    // Categories with no series have no entry here, so their sidebar row gets a null count and
    // shows no number rather than zero.
    val seriesCategoryCounts = remember(seriesByCategory) {
        seriesByCategory.mapValues { it.value.size }
    }

    // The store is read only once, when the screen enters composition; after that the set changes
    // only through the value returned by toggle.
    var favouriteIds by remember { mutableStateOf(SeriesFavouriteStore.get(context)) }

    // Reruns when the list, filter, search text or favourites change. For example, filter
    // "category:12" with search "war" takes seriesByCategory["12"] and then keeps the names
    // containing "war" in any letter case.
    val filteredSeries = remember(series, selectedFilter, search, favouriteIds) {
        val source = when {
            selectedFilter == FILTER_FAVOURITES -> {
                series.filter { item ->
                    val id = item.seriesIdValue()

                    // A series without an id can never count as a favourite, because ids are what
                    // the store holds.
                    id != null && favouriteIds.contains(id)
                }
            }

            // Newest first by added time, capped at 150 entries; a library of 40 series simply
            // comes back whole, sorted.
            selectedFilter == FILTER_RECENT -> {
                series
                    .sortedByDescending(SeriesItem::seriesAddedTimeValue)
                    .take(150)
            }

            // Category filters are stored as "category:<id>"
            selectedFilter.startsWith("category:") -> {
                // Strips the prefix so "category:12" becomes "12", the same id form the sidebar
                // used to build the key and the map is grouped by.
                val categoryId = selectedFilter.removePrefix("category:")

                // An id with no grouped series gives an empty list, which the grid area shows as
                // the empty state.
                seriesByCategory[categoryId] ?: emptyList()
            }

            else -> {
                // Covers FILTER_ALL and any key none of the branches above recognises, both
                // showing the full list.
                series
            }
        }

        // Whitespace-only input counts as blank, so typing spaces alone does not empty the list.
        if (search.isBlank()) {
            source
        } else {
            // Plain case-insensitive substring match on the name, applied after the filter, so a
            // search never widens the chosen source.
            source.filter { item ->
                item.seriesNameValue().contains(search, ignoreCase = true)
            }
        }
    }

    // safeDrawing inset padding keeps the header and panes clear of system bars and display
    // cutouts.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .background(Color.White)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier.size(42.dp)
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = "Back",
                    tint = TextDark
                )
            }

            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(46.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.app_logo),
                    contentDescription = "AB IPTV Player",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(modifier = Modifier.width(7.dp))

            // Fixed width so the title block does not shrink or grow with the search field beside
            // it.
            Column(
                modifier = Modifier.width(165.dp)
            ) {
                Text(
                    text = "AB IPTV PLAYER",
                    color = TextDark,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = "Web Series Library",
                    color = Blue,
                    fontSize = 8.sp
                )
            }

            // Weight gives the field all width left in the header; each keystroke writes search,
            // which reruns the filtering above.
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                textStyle = TextStyle(
                    color = TextDark,
                    fontSize = 11.sp
                ),
                placeholder = {
                    Text(
                        text = "Search web series",
                        color = TextGray,
                        fontSize = 11.sp
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Outlined.Search,
                        contentDescription = null,
                        tint = TextGray
                    )
                },
                singleLine = true,
                shape = RoundedCornerShape(14.dp)
            )

            Spacer(modifier = Modifier.width(16.dp))

            Column(
                horizontalAlignment = Alignment.End
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Tv,
                        contentDescription = null,
                        tint = Blue,
                        modifier = Modifier.size(19.dp)
                    )

                    Spacer(modifier = Modifier.width(6.dp))

                    Text(
                        text = "WEB SERIES",
                        color = DeepBlue,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Compares what the current filter and search show against the whole session list.
                Text(
                    text = "${filteredSeries.size} of ${series.size}",
                    color = TextGray,
                    fontSize = 8.sp
                )
            }
        }

        HorizontalDivider(color = Border)

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Fixed-width sidebar; the content pane takes all the width left over.
            Card(
                modifier = Modifier
                    .width(232.dp)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(13.dp),
                colors = CardDefaults.cardColors(containerColor = PanelBackground),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 6.dp)
                ) {
                    // The three fixed filters come before the categories, which a spacer separates
                    // from them.
                    item {
                        SeriesSidebarRow(
                            icon = Icons.Outlined.GridView,
                            title = "ALL",
                            count = series.size,
                            selected = selectedFilter == FILTER_ALL,
                            onClick = {
                                selectedFilter = FILTER_ALL
                            }
                        )
                    }

                    item {
                        // Counts every stored id, including ids with no matching series in the
                        // session, so it can exceed the number of cards the favourites filter
                        // shows.
                        SeriesSidebarRow(
                            icon = Icons.Outlined.FavoriteBorder,
                            title = "FAVOURITES",
                            count = favouriteIds.size,
                            selected = selectedFilter == FILTER_FAVOURITES,
                            onClick = {
                                selectedFilter = FILTER_FAVOURITES
                            }
                        )
                    }

                    item {
                        // A null count hides the number on this row.
                        SeriesSidebarRow(
                            icon = Icons.Outlined.NewReleases,
                            title = "RECENTLY ADDED",
                            count = null,
                            selected = selectedFilter == FILTER_RECENT,
                            onClick = {
                                selectedFilter = FILTER_RECENT
                            }
                        )
                    }

                    item {
                        Spacer(
                            modifier = Modifier.height(8.dp)
                        )
                    }

                    // Category ids serve as lazy list keys, and Compose rejects duplicate keys
                    // within one list, so each category id must be unique.
                    items(
                        items = categories,
                        key = { category -> category.id }
                    ) { category: SeriesCategory ->
                        val categoryKey = "category:${category.id}"

                        // The count is absent for categories with no grouped series, and the row
                        // counts as selected only when the key built just above matches the stored
                        // filter exactly.
                        SeriesSidebarRow(
                            icon = Icons.Outlined.Tv,
                            title = category.name,
                            count = seriesCategoryCounts[category.id],
                            selected = selectedFilter == categoryKey,
                            onClick = {
                                selectedFilter = categoryKey
                            }
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(9.dp))

            // Weight makes the grid pane fill all width beside the sidebar.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(35.dp)
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Derived from the same filter key as the list, so the title and the content
                    // always describe the same selection.
                    Text(
                        text = selectedSeriesSectionTitle(selectedFilter, categories),
                        color = TextDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.weight(1f))

                    Text(
                        text = "${filteredSeries.size} Series",
                        color = TextGray,
                        fontSize = 9.sp
                    )
                }

                // Shown whenever the filter and search leave nothing, including a category key
                // whose id has no series.
                if (filteredSeries.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Tv,
                                contentDescription = null,
                                tint = Blue.copy(alpha = 0.60f),
                                modifier = Modifier.size(50.dp)
                            )

                            Spacer(modifier = Modifier.height(8.dp))

                            Text(
                                text = "No web series found",
                                color = TextGray,
                                fontSize = 12.sp
                            )
                        }
                    }
                } else {
                    // Always five columns whatever the screen width, so each card's width scales
                    // with the pane.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(5),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            start = 4.dp,
                            end = 4.dp,
                            bottom = 12.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keys must be unique within the grid; a series with an id uses it, and
                        // one without an id falls back to its name.
                        items(
                            items = filteredSeries,
                            key = { item ->
                                item.seriesIdValue()
                                    ?: item.seriesNameValue()
                            }
                        ) { item ->
                            val id = item.seriesIdValue()

                            // A series without an id shows an empty heart, ignores favourite taps,
                            // and opens with id 0.
                            SeriesPosterCard(
                                item = item,
                                favourite = id != null &&
                                        favouriteIds.contains(id),
                                onFavouriteClick = {
                                    if (id != null) {
                                        // toggle returns the new set, and assigning it reruns the
                                        // filtering, so under the favourites filter an
                                        // unfavourited card disappears at once.
                                        favouriteIds =
                                            SeriesFavouriteStore.toggle(
                                                context = context,
                                                seriesId = id
                                            )
                                    }
                                },
                                onClick = {
                                    onSeriesClick(
                                        id ?: 0,
                                        item.seriesNameValue()
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one selectable sidebar row with an icon, a one-line title and an optional count; colour
 * and weight switch on selected, and the caller owns the selection state.
 */
@Composable
private fun SeriesSidebarRow(
    icon: ImageVector,
    title: String,
    count: Int?,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Modifier order matters: the outer padding insets the highlight from the panel edge, clip
    // before background rounds it, clickable after clip keeps the ripple inside the rounded shape,
    // and the last padding spaces the content inside the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(43.dp)
            .padding(horizontal = 7.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(
                if (selected) SelectedBlue else Color.Transparent
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (selected) Blue else TextGray,
            modifier = Modifier.size(17.dp)
        )

        Spacer(modifier = Modifier.width(8.dp))

        // Weight pushes the count to the row's end, and one line with an ellipsis keeps long
        // category names from wrapping.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = if (selected) DeepBlue else TextDark,
            fontSize = 8.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // Only the fixed filter rows and categories that have series pass a number; a null hides
        // the count.
        if (count != null) {
            Text(
                text = count.toString(),
                color = if (selected) Blue else TextGray,
                fontSize = 8.sp
            )
        }
    }
}

/**
 * Draws one series poster with a cover or placeholder, a badge, a favourite toggle, a play glyph
 * and the name below; the card opens the series and the heart calls onFavouriteClick.
 */
@Composable
private fun SeriesPosterCard(
    item: SeriesItem,
    favourite: Boolean,
    onFavouriteClick: () -> Unit,
    onClick: () -> Unit
) {
    // The whole card opens the series, but the favourite IconButton inside handles its own taps,
    // so toggling a favourite does not also open it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(11.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column {
            // A 0.69 width-to-height box keeps every poster the same portrait shape whatever the
            // image size, and the overlays are aligned to its corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.69f)
                    .background(Color(0xFFE9F1FC))
            ) {
                val cover = item.seriesCoverValue()

                // Covers that are null or blank skip image loading and show the Tv icon on the
                // tinted background instead.
                if (!cover.isNullOrBlank()) {
                    AsyncImage(
                        model = cover,
                        contentDescription = item.seriesNameValue(),
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Tv,
                            contentDescription = null,
                            tint = Blue,
                            modifier = Modifier.size(42.dp)
                        )
                    }
                }

                // A small SERIES badge on a translucent black chip in the top-left corner,
                // readable over any cover.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .background(
                            color = Color.Black.copy(alpha = 0.72f),
                            shape = RoundedCornerShape(5.dp)
                        )
                        .padding(horizontal = 5.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = "SERIES",
                        color = Color.White,
                        fontSize = 7.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The favourite toggle sits top right; its translucent round background keeps the
                // heart visible on light covers.
                IconButton(
                    onClick = onFavouriteClick,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(3.dp)
                        .size(30.dp)
                        .background(
                            color = Color.Black.copy(alpha = 0.55f),
                            shape = RoundedCornerShape(20.dp)
                        )
                ) {
                    // A filled red heart for favourites and a white outline otherwise, decided
                    // only by the favourite flag from the caller.
                    Icon(
                        imageVector = if (favourite) {
                            Icons.Outlined.Favorite
                        } else {
                            Icons.Outlined.FavoriteBorder
                        },
                        contentDescription = "Favourite",
                        tint = if (favourite) {
                            Color(0xFFFF5252)
                        } else {
                            Color.White
                        },
                        modifier = Modifier.size(16.dp)
                    )
                }

                // A decorative play badge with no click handler of its own; taps on it fall
                // through to the card's onClick.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(7.dp)
                        .size(30.dp)
                        .background(
                            color = Blue,
                            shape = RoundedCornerShape(20.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Outlined.PlayCircleOutline,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }

            Column(
                modifier = Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 7.dp
                )
            ) {
                // Names take up to two lines and then end in an ellipsis, so every card's text
                // block stays about the same height.
                Text(
                    text = item.seriesNameValue(),
                    color = TextDark,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                Spacer(modifier = Modifier.height(3.dp))

                Text(
                    text = "WEB SERIES",
                    color = TextGray,
                    fontSize = 7.sp
                )
            }
        }
    }
}

/**
 * Turns a filter key into the grid header title using the same branches as the filtering.
 * "category:7", where category "7" is named "Drama", gives "Drama"; an id missing from categories,
 * or any unknown key, falls back to "Web Series".
 */
private fun selectedSeriesSectionTitle(
    filter: String,
    categories: List<SeriesCategory>
): String {
    return when {
        filter == FILTER_ALL -> {
            "All Web Series"
        }

        filter == FILTER_FAVOURITES -> {
            "Favourites"
        }

        filter == FILTER_RECENT -> {
            "Recently Added"
        }

        filter.startsWith("category:") -> {
            val categoryId = filter.removePrefix("category:")

            categories
                .firstOrNull { category -> category.id == categoryId }
                ?.name
                ?: "Web Series"
        }

        else -> {
            "Web Series"
        }
    }
}
