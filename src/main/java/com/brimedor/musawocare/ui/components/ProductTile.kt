/*
 * Renders one product as a fixed-width clickable card, with a cropped image on top and the product
 * name and price below it. The image URL is built from Constants.baseUrl, the "images/" path and
 * the first entry of the product's image list. A dark circular marker is drawn over the image when
 * the product has videos. A click anywhere on the card calls onClicked.
 */
package com.brimedor.musawocare.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.brimedor.musawocare.Constants
import com.brimedor.musawocare.formatCurrencyNoDecimals
import com.brimedor.musawocare.data.models.UiProduct

/**
 * The caller's modifier comes first in the Card's chain, so anything it sets is applied before
 * this tile's own width, padding and click handling.
 */
@Composable
fun ProductTile(product: UiProduct, onClicked: () -> Unit, modifier: Modifier = Modifier) {
    val baseUrl = Constants.baseUrl
    // imageUrls is a comma-separated list; the tile shows the first one
    val imageRelativeUrl = product.imageUrls.split(",").firstOrNull()
    // Trimming removes the space that follows a comma, so "a.jpg, b.jpg" becomes baseUrl +
    // "images/a.jpg". An empty imageUrls yields a URL ending in "images/".
    val imageUrl = baseUrl + "images/${imageRelativeUrl?.trim()}"

    // Width is set before padding, so the card itself is 160dp minus 8dp on each side, or 144dp
    // wide. Because padding comes before clickable, that outer 8dp margin does not respond to
    // clicks.
    Card(
        modifier = modifier
            .width(160.dp)
            .padding(8.dp)
            .clickable { onClicked() },
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column (
            verticalArrangement  = Arrangement.Top,
            horizontalAlignment  = Alignment.Start
        ){
            // clipToBounds stops the cropped image from drawing outside its 140dp frame. Center
            // alignment places the video marker in the middle of the image.
            Box(
                modifier = Modifier
                    .height(140.dp)
                    .fillMaxWidth()
                    .clipToBounds(),
                contentAlignment = Alignment.Center
            ) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = product.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // Box draws its children in order, so the marker is stacked above the image.
                if (product.videoUrls.isNotEmpty()) {
                    // A 40dp circle filled with half-transparent black.
                    Surface(
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        color = Color.Black.copy(alpha = 0.5f)
                    ) {

                    }
                }
            }

            Column (
                modifier = Modifier.padding(8.dp),
                verticalArrangement  = Arrangement.Top,
                horizontalAlignment  = Alignment.Start
            ){
                // Limiting the name to one line with an ellipsis keeps the text area the same
                // height whatever the name's length.
                Text(
                    text = product.name,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall
                )
                // The formatted price gets a fixed "UGX " prefix and is shown bold in the theme's
                // primary color.
                Text(
                    text = "UGX " + product.price.formatCurrencyNoDecimals() ,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

    }
}
