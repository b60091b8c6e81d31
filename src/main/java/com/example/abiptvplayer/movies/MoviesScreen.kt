/*
 * Renders a movie library screen with a search header, a sidebar of fixed filters and categories,
 * and a five-column poster grid. Movies, categories and credentials come from SessionManager,
 * favourites from MovieFavouriteStore, and continue-watching ids are loaded on a background
 * dispatcher. Screen state is a search string plus one filter string, which holds either a fixed
 * filter key or "category:" followed by a category id. Both feed one remembered computation that
 * yields the displayed list used by the grid, the counts and the fallback URLs. Tapping a poster
 * passes its stream id, its extension and URLs for up to ten neighbouring titles to onPlayMovie.
 */
package com.example.abiptvplayer.movies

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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.Search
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
import androidx.compose.runtime.produceState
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
import com.example.abiptvplayer.data.MovieItem
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.vod.MovieFavouriteStore
import com.example.abiptvplayer.vod.VodCategory
import com.example.abiptvplayer.vod.movieAddedTime
import com.example.abiptvplayer.vod.movieCategoryId
import com.example.abiptvplayer.vod.movieContainerExtension
import com.example.abiptvplayer.vod.movieDisplayName
import com.example.abiptvplayer.vod.moviePoster
import com.example.abiptvplayer.vod.movieStreamId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fixed filter keys share one string state with "category:<id>" values. The prefix keeps category
 * selections apart from these keys, and selectedMovieSectionTitle must match on the same strings.
 */
private const val FILTER_ALL = "all"
private const val FILTER_CONTINUE = "continue"
private const val FILTER_FAVOURITES = "favourites"
private const val FILTER_RECENT = "recent"

/**
 * Palette for this screen; Blue, Border and TextGray are internal, so the rest of the module can
 * see them, while the others stay private.
 */
internal val Blue = Color(0xFF0967E8)
private val DeepBlue = Color(0xFF064CB8)
private val Background = Color(0xFFF4F8FE)
private val PanelBackground = Color(0xFFFFFFFF)
private val SelectedBlue = Color(0xFFE7F0FF)
internal val Border = Color(0xFFDCE7F5)
private val TextDark = Color(0xFF111827)
internal val TextGray = Color(0xFF69778D)

/**
 * Owns all screen state. onBack is reached from both the toolbar arrow and system back, and
 * onPlayMovie receives an extension that is an empty string when the movie has none.
 */
@Composable
fun MoviesScreen(
    onBack: () -> Unit,
    onPlayMovie: (streamId: Int, containerExtension: String, fallbackUrls: List<String>) -> Unit,
) {
    // Intercepts system back for as long as this screen is composed, so it leaves through the same
    // onBack as the toolbar arrow.
    BackHandler { onBack() }

    val context = LocalContext.current
    // Read on each recomposition; when it is null, no fallback URL can be built and onPlayMovie
    // gets an empty list.
    val credentials = SessionManager.credentials
    // Read on every recomposition and used as the key for the grouping, the continue-watching load
    // and the displayed list.
    val allMovies = SessionManager.movies
    var searchQuery by remember { mutableStateOf("") }
    var selectedFilter by remember { mutableStateOf(FILTER_ALL) }
    // The value read here is kept for the lifetime of this composition, unlike allMovies, which is
    // read again on every recomposition.
    val categories = remember { SessionManager.movieCategories }
    // Regrouped only when allMovies is no longer equal to the previous key; category filters and
    // sidebar counts both read this map.
    val moviesByCategory = remember(allMovies) { allMovies.groupBy { it.movieCategoryId() } }
    // Per-category sizes for the sidebar badges; a category with no movies has no entry here and
    // shows 0.
    val categoryCounts = remember(moviesByCategory) {
        moviesByCategory.mapValues { (_, items) -> items.size }
    }
    // Seeded from the store once, then replaced only by the set that MovieFavouriteStore.toggle
    // returns, so the hearts and the sidebar count follow the store's result.
    var favouriteIds by remember { mutableStateOf(MovieFavouriteStore.get(context)) }

    // Starts empty and restarts whenever allMovies changes, so the Continue Watching filter and
    // its count show nothing until the load completes.
    val continueWatchingIds by produceState(
        initialValue = emptySet<Int>(),
        allMovies,
    ) {
        // Runs on Dispatchers.IO; produceState cancels this block if allMovies changes before it
        // finishes.
        value = withContext(Dispatchers.IO) {
            loadContinueWatchingIds(allMovies, context)
        }
    }

    // Recomputed whenever any of the five keys changes; the grid, both counts and the fallback
    // list all read this single value.
    val displayedMovies = remember(
        allMovies,
        selectedFilter,
        searchQuery,
        favouriteIds,
        continueWatchingIds,
    ) {
        // Chooses the base list from the filter string. Favourites and Continue Watching drop
        // movies that have no stream id, because both sets hold stream ids.
        val filtered = when {
            selectedFilter == FILTER_FAVOURITES -> allMovies.filter { item ->
                val streamId = item.movieStreamId() ?: return@filter false
                streamId in favouriteIds
            }

            selectedFilter == FILTER_CONTINUE -> allMovies.filter { item ->
                val streamId = item.movieStreamId() ?: return@filter false
                streamId in continueWatchingIds
            }

            // Newest 150 by added time: with 400 movies only the top 150 remain, and search then
            // narrows those, so an older title cannot be found under this filter.
            selectedFilter == FILTER_RECENT -> allMovies
                .sortedByDescending { it.movieAddedTime() }
                .take(150)

            // For "category:12" the id "12" is looked up in the grouping; an unknown id gives an
            // empty list and therefore the empty state.
            selectedFilter.startsWith("category:") -> {
                val categoryId = selectedFilter.removePrefix("category:")
                moviesByCategory[categoryId].orEmpty()
            }

            else -> allMovies
        }

        // Search runs after the filter as a case-insensitive substring match on the display name,
        // so "mat" matches "The Matrix". A blank or whitespace-only query keeps the filtered list
        // unchanged.
        if (searchQuery.isBlank()) filtered else filtered.filter { item ->
            item.movieDisplayName().contains(searchQuery, ignoreCase = true)
        }
    }

    // Padding for safe-drawing insets keeps the header and panels clear of system bars and
    // cutouts.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // Fixed-height header. The search field takes whatever width the back button, logo, title
        // column and count block leave, through its weight.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .background(Color.White)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(42.dp)) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", tint = TextDark)
            }
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(46.dp),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.app_logo),
                    contentDescription = "AB IPTV Player",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
            Spacer(Modifier.width(7.dp))
            Column(modifier = Modifier.width(165.dp)) {
                Text(
                    text = "AB IPTV PLAYER",
                    color = TextDark,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "Movies Library",
                    color = Blue,
                    fontSize = 8.sp,
                )
            }
            // Each keystroke updates searchQuery, which is a key of displayedMovies, so the grid
            // refilters as the user types.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { query -> searchQuery = query },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                textStyle = TextStyle(
                    color = TextDark,
                    fontSize = 11.sp,
                ),
                placeholder = {
                    Text("Search movies", color = TextGray, fontSize = 11.sp)
                },
                leadingIcon = {
                    Icon(Icons.Outlined.Search, contentDescription = null, tint = TextGray)
                },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
            )
            Spacer(Modifier.width(16.dp))
            Column(horizontalAlignment = Alignment.End) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Movie, null, Modifier.size(19.dp), tint = Blue)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "MOVIES",
                        color = DeepBlue,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Shows the displayed count against the whole library, for example "12 of 840"
                // with a category selected and a query typed.
                Text(
                    "${displayedMovies.size} of ${allMovies.size}",
                    color = TextGray,
                    fontSize = 8.sp,
                )
            }
        }

        HorizontalDivider(color = Border)

        // Body splits into a fixed 232dp sidebar and a grid column that takes the remaining width.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Card(
                modifier = Modifier
                    .width(232.dp)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(13.dp),
                colors = CardDefaults.cardColors(containerColor = PanelBackground),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 6.dp),
                ) {
                    // Each sidebar row writes the single filter string; a row counts as selected
                    // when its key equals that string.
                    item {
                        MovieSidebarRow(
                            icon = Icons.Outlined.GridView,
                            title = "ALL",
                            count = allMovies.size,
                            selected = selectedFilter == FILTER_ALL,
                        ) { selectedFilter = FILTER_ALL }
                    }
                    item {
                        // Counts stored favourite ids. Ids with no matching movie in the current
                        // list are included, so this can exceed the number of cards shown under
                        // the filter.
                        MovieSidebarRow(
                            icon = Icons.Outlined.FavoriteBorder,
                            title = "FAVOURITES",
                            count = favouriteIds.size,
                            selected = selectedFilter == FILTER_FAVOURITES,
                        ) { selectedFilter = FILTER_FAVOURITES }
                    }
                    item {
                        MovieSidebarRow(
                            icon = Icons.Outlined.PlayCircleOutline,
                            title = "CONTINUE WATCHING",
                            count = continueWatchingIds.size,
                            selected = selectedFilter == FILTER_CONTINUE,
                        ) { selectedFilter = FILTER_CONTINUE }
                    }
                    item {
                        // A null count hides the badge for this row.
                        MovieSidebarRow(
                            icon = Icons.Outlined.NewReleases,
                            title = "RECENTLY ADDED",
                            count = null,
                            selected = selectedFilter == FILTER_RECENT,
                        ) { selectedFilter = FILTER_RECENT }
                    }
                    item {
                        Text(
                            text = "MOVIE CATEGORIES",
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                            color = TextDark,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // Lazy list keys are the category ids, which must be unique. Names are
                    // upper-cased for display only, while the filter string keeps the raw id.
                    items(categories, key = { category -> category.id }) { category ->
                        MovieSidebarRow(
                            icon = Icons.Outlined.Category,
                            title = category.name.uppercase(),
                            count = categoryCounts[category.id] ?: 0,
                            selected = selectedFilter == "category:${category.id}",
                        ) { selectedFilter = "category:${category.id}" }
                    }
                }
            }

            Spacer(Modifier.width(9.dp))

            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(35.dp)
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Derived from the same filter string, so a category id missing from the
                    // captured list shows "Movies".
                    Text(
                        text = selectedMovieSectionTitle(selectedFilter, categories),
                        color = TextDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = "${displayedMovies.size} Movies",
                        color = TextGray,
                        fontSize = 9.sp,
                    )
                }

                // Shown whenever filters and search leave nothing, including while
                // continue-watching ids are still loading.
                if (displayedMovies.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Outlined.Movie,
                                null,
                                Modifier.size(50.dp),
                                tint = Blue.copy(alpha = 0.6f),
                            )
                            Spacer(Modifier.height(8.dp))
                            Text("No movies found", color = TextGray, fontSize = 12.sp)
                        }
                    }
                } else {
                    // Five fixed columns at any width, so each card's width scales with the panel.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(5),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 4.dp, top = 0.dp, end = 4.dp, bottom = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Keys fall back to the display name when a movie has no stream id. Keys
                        // must be distinct, so two movies sharing a stream id, or two id-less
                        // movies sharing a name, would clash.
                        items(
                            displayedMovies,
                            key = { item -> item.movieStreamId() ?: item.movieDisplayName() },
                        ) { item ->
                            MoviePosterCard(
                                movie = item,
                                favourite = item.movieStreamId() in favouriteIds,
                                onFavouriteClick = {
                                    val streamId = item.movieStreamId() ?: return@MoviePosterCard
                                    favouriteIds = MovieFavouriteStore.toggle(context, streamId)
                                },
                                onClick = {
                                    val streamId = item.movieStreamId() ?: return@MoviePosterCard
                                    val ext = item.movieContainerExtension()
                                    val curIdx = displayedMovies.indexOf(item)
                                    // Neighbouring titles in the current list serve as fallback streams.
                                    val fallbacks = buildList<String> {
                                        // Collects up to five titles after the tapped one first,
                                        // then up to five before it. For curIdx 2 in a list of 10,
                                        // this loop visits 3..7 and the next visits -3..1;
                                        // getOrNull yields null below 0, so the order is
                                        // 3,4,5,6,7,0,1.
                                        for (i in (curIdx + 1)..(curIdx + 5)) {
                                            val m = displayedMovies.getOrNull(i)
                                            // The reference check skips the tapped item itself.
                                            // Movies without a stream id, or without a built URL,
                                            // are skipped and not replaced, so the list can hold
                                            // fewer than ten URLs.
                                            if (m != null && m !== item) m.movieStreamId()?.let { id ->
                                                credentials?.buildVodStreamUrl(id, m.movieContainerExtension())
                                                    ?.let { add(it) }
                                            }
                                        }
                                        // URLs for preceding titles are appended after those for
                                        // following titles, so the following titles sit at the
                                        // front of the list.
                                        for (i in (curIdx - 5)..(curIdx - 1)) {
                                            val m = displayedMovies.getOrNull(i)
                                            if (m != null && m !== item) m.movieStreamId()?.let { id ->
                                                credentials?.buildVodStreamUrl(id, m.movieContainerExtension())
                                                    ?.let { add(it) }
                                            }
                                        }
                                    }
                                    onPlayMovie(streamId, ext.orEmpty(), fallbacks)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One selectable sidebar entry. The outer padding comes before clip, background and clickable, so
 * the highlight and ripple form a rounded pill inset in the 43dp row, and the last padding only
 * spaces the content.
 */
@Composable
private fun MovieSidebarRow(
    icon: ImageVector,
    title: String,
    count: Int?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(43.dp)
            .padding(horizontal = 7.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) SelectedBlue else Color.Transparent)
            .clickable { onClick() }
            .padding(horizontal = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon, title and count all read the same selected flag, so they change colour together.
        Icon(icon, null, Modifier.size(17.dp), tint = if (selected) Blue else TextGray)
        Spacer(Modifier.width(8.dp))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = if (selected) DeepBlue else TextDark,
            fontSize = 8.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // A null count renders no badge, while zero still renders "0".
        if (count != null) {
            Text(
                text = count.toString(),
                color = if (selected) Blue else TextGray,
                fontSize = 8.sp,
            )
        }
    }
}

/**
 * Card for one movie. The card's clickable starts playback, but the heart button has its own click
 * handler that takes taps on it, so those toggle the favourite instead.
 */
@Composable
private fun MoviePosterCard(
    movie: MovieItem,
    favourite: Boolean,
    onFavouriteClick: () -> Unit,
    onClick: () -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(11.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column {
            // Poster area keeps a 0.69 width-to-height ratio, so a 120dp-wide card gets a poster
            // about 174dp tall; the overlays below are aligned inside this box.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.69f)
                    .background(Color(0xFFE9F1FC)),
            ) {
                val poster = movie.moviePoster()
                // A null or blank poster value shows a centred movie icon instead of requesting an
                // image.
                if (!poster.isNullOrBlank()) {
                    AsyncImage(
                        model = poster,
                        contentDescription = movie.movieDisplayName(),
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Outlined.Movie, null, Modifier.size(42.dp), tint = Blue)
                    }
                }

                // The HD badge is a fixed label on every card and is not derived from the movie.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.72f), RoundedCornerShape(5.dp))
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                ) {
                    Text(
                        text = "HD",
                        color = Color.White,
                        fontSize = 7.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                IconButton(
                    onClick = onFavouriteClick,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(3.dp)
                        .size(30.dp)
                        .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(20.dp)),
                ) {
                    Icon(
                        imageVector = if (favourite) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
                        contentDescription = "Favourite",
                        modifier = Modifier.size(16.dp),
                        tint = if (favourite) Color(0xFFFF5252) else Color.White,
                    )
                }

                // The play badge is decoration with no click handler, so taps on it fall through
                // to the card's onClick.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(7.dp)
                        .size(30.dp)
                        .background(Blue, RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Outlined.PlayCircleOutline,
                        null,
                        Modifier.size(20.dp),
                        tint = Color.White,
                    )
                }
            }

            // The title is clamped to two lines with an ellipsis, which keeps the cards in a row
            // close in height.
            Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 7.dp)) {
                Text(
                    text = movie.movieDisplayName(),
                    color = TextDark,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(Modifier.height(3.dp))
                // The extension is shown upper-cased, so "mkv" becomes "MKV"; a null extension
                // reads "VOD".
                Text(
                    text = movie.movieContainerExtension()?.uppercase() ?: "VOD",
                    color = TextGray,
                    fontSize = 7.sp,
                )
            }
        }
    }
}

/**
 * Maps the filter string back to a heading. A category filter whose id is not in the list, or any
 * unrecognised string, yields "Movies".
 */
private fun selectedMovieSectionTitle(filter: String, categories: List<VodCategory>): String =
    when {
        filter == FILTER_ALL -> "All Movies"
        filter == FILTER_FAVOURITES -> "Favourites"
        filter == FILTER_CONTINUE -> "Continue Watching"
        filter == FILTER_RECENT -> "Recently Added"
        filter.startsWith("category:") -> {
            val id = filter.removePrefix("category:")
            categories.firstOrNull { it.id == id }?.name ?: "Movies"
        }

        else -> "Movies"
    }
