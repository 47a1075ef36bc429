/*
 * Draws the store header: a first row with the delivery location, a search button and a cart
 * button, and below it a row of category entries that scrolls sideways. All behaviour comes from
 * the caller's lambdas and the CategoryItem list; the bar keeps no state of its own. Each
 * CategoryItem sets its own shape, its highlight and its click action. The location text is cut to
 * one line so that it never pushes the two buttons out of the row.
 */
package com.brimedor.musawocare.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The store's top bar: the delivery location, search and cart, and the category row below them.
 */
@Composable
fun CustomAppBar(
    onLocationClick: () -> Unit,
    onSearchClick: () -> Unit,
    onCartClick: () -> Unit,
    location: String,
    categoryItems: List<CategoryItem>
) {
    // Read once here, so every colour below follows whatever MaterialTheme scheme is active.
    val colors = MaterialTheme.colorScheme
    // The background comes before statusBarsPadding, so the primary colour also fills the area
    // behind the status bar while the content starts below it.
    Column(modifier = Modifier.fillMaxWidth().background(colors.primary).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the location part all the width that the two icon buttons leave.
            // Because clickable comes before padding, the 12.dp padding is tappable too.
            Row(
                modifier = Modifier.weight(1f).clickable { onLocationClick() }.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.LocationOn, contentDescription = "Delivery location", tint = colors.onPrimary)
                // maxLines = 1 with an ellipsis keeps a long location to one line inside its
                // weighted width.
                Text(location, color = colors.onPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = onSearchClick) {
                Icon(Icons.Filled.Search, contentDescription = "Search", tint = colors.onPrimary)
            }
            IconButton(onClick = onCartClick) {
                Icon(Icons.Filled.ShoppingCart, contentDescription = "Cart", tint = colors.onPrimary)
            }
        }
        // LazyRow composes only the entries that are visible, so a long category list simply
        // scrolls sideways.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // cornerRadius picks a 12.dp rounded clip or a square one. Because the clip comes
            // before background and clickable, the colour and the touch ripple follow that shape.
            // isSelected swaps both the background and the label colour to the primaryContainer
            // pair.
            items(categoryItems) { item ->
                Column(
                    modifier = Modifier
                        .clip(if (item.cornerRadius) RoundedCornerShape(12.dp) else RectangleShape)
                        .background(if (item.isSelected) colors.primaryContainer else colors.primary)
                        .clickable { item.onClick() }
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The image has no content description because the title text below already
                    // names the entry.
                    Image(painterResource(item.icon), contentDescription = null, modifier = Modifier.size(28.dp))
                    Text(
                        item.title,
                        style = MaterialTheme.typography.labelMedium,
                        color = if (item.isSelected) colors.onPrimaryContainer else colors.onPrimary
                    )
                }
            }
        }
    }
}
