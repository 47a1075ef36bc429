package com.brimedor.musawocare.ui.components

import androidx.annotation.DrawableRes
import com.brimedor.musawocare.R

/**
 * One entry of the app bar's category row. isHome marks the store's own start screen, isSelected
 * the screen now shown, and cornerRadius rounds the entry's background.
 */
data class CategoryItem(
    val title: String,
    @DrawableRes val icon: Int,
    val isHome: Boolean = false,
    val isSelected: Boolean = false,
    val cornerRadius: Boolean = false,
    val onClick: () -> Unit
)

/**
 * The partner websites every category row ends with.
 */
fun websiteCategoryItems(
    onInsurance: () -> Unit,
    onHomeCare: () -> Unit,
    onCosmetics: () -> Unit,
    onHerbal: () -> Unit
) = listOf(
    CategoryItem("Insurance", R.drawable.insurance, onClick = onInsurance),
    CategoryItem("Home Care", R.drawable.home_care, onClick = onHomeCare),
    CategoryItem("Cosmetics", R.drawable.cosmetics, onClick = onCosmetics),
    CategoryItem("Herbal", R.drawable.herbal, onClick = onHerbal),
)
