/*
 * Turns Quill Delta JSON into a Compose AnnotatedString. Gson first reads the JSON into a
 * QuillDelta. Each op that has insert text is then appended under a SpanStyle built from its
 * attributes, and ops with a link also get a "URL" string annotation over the text they appended.
 * Colour strings go through a hex parser that falls back to Color.Unspecified when they cannot be
 * read.
 */
package com.brimedor.musawocare.ui.quill2annotatedstring

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

import com.google.gson.Gson

object QuillDeltaParser {

    /**
     * Parse Quill Delta JSON and convert to Jetpack Compose AnnotatedString
     */
    fun quillToAnnotatedString(jsonString: String): AnnotatedString {
        val gson = Gson()

        val quillDelta = try {
            // The !! throws when Gson returns null, such as for empty input, so that case gets the
            // same empty result as malformed JSON.
            gson.fromJson(jsonString, QuillDelta::class.java)!!
        } catch (e: Exception) {
            // Handle parsing errors
            println("Error parsing Quill JSON: ${e.message}")
            return AnnotatedString("") // Return an empty string on error
        }

        return buildAnnotatedString {
            quillDelta.ops?.forEach { op ->
                op.insert?.let { text ->
                    val spanStyle = mapQuillAttributesToSpanStyle(op.attributes)

                    // pushStyle returns an index, and popping to that index in finally closes this
                    // op's style even if appending fails, so it never spreads to the next op.
                    val styleIndex = pushStyle(spanStyle)
                    try {
                        // After this append, length minus text.length is where this op's text
                        // starts. For example, 10 earlier chars plus "abc" gives an annotation
                        // range of 10 to 13.
                        append(text)

                        // Handle links with annotations
                        op.attributes?.link?.let { linkUrl ->
                            addStringAnnotation(
                                tag = "URL",
                                annotation = linkUrl,
                                start = length - text.length,
                                end = length
                            )
                        }
                    } finally {
                        pop(styleIndex)
                    }
                }
            }
        }
    }

    /**
     * Converts QuillAttributes into a Compose SpanStyle object.
     */
    fun mapQuillAttributesToSpanStyle(attributes: QuillAttributes?): SpanStyle {
        if (attributes == null) {
            return SpanStyle()
        }

        val decorations = mutableListOf<TextDecoration>()
        val fontWeight = if (attributes.bold == true) FontWeight.Bold else FontWeight.Normal
        val fontStyle = if (attributes.italic == true) FontStyle.Italic else FontStyle.Normal

        if (attributes.underline == true) {
            decorations.add(TextDecoration.Underline)
        }
        if (attributes.strike == true) {
            decorations.add(TextDecoration.LineThrough)
        }

        // When no decoration is set, null leaves the style's textDecoration unset.
        val textDecoration = if (decorations.isNotEmpty()) {
            TextDecoration.combine(decorations)
        } else {
            null
        }

        val textColor = attributes.color?.let { parseColorSafe(it) } ?: Color.Unspecified
        val backgroundColor = attributes.background?.let { parseColorSafe(it) } ?: Color.Unspecified

        // A link replaces any colour attribute with a fixed blue.
        val finalTextColor = if (attributes.link != null) {
            Color(0xFF4285F4)
        } else {
            textColor
        }

        // Links always end up underlined. With no decoration they get plain Underline, and with
        // strike but no underline they get strike plus Underline. When underline is already set,
        // the decoration is kept as it is.
        val finalDecoration = if (attributes.link != null && textDecoration == null) {
            TextDecoration.Underline
        } else if (attributes.link != null && attributes.underline != true) {
            textDecoration?.let { TextDecoration.combine(listOf(it, TextDecoration.Underline)) } ?: TextDecoration.Underline
        } else {
            textDecoration
        }

        return SpanStyle(
            color = finalTextColor,
            fontWeight = fontWeight,
            fontStyle = fontStyle,
            background = backgroundColor,
            textDecoration = finalDecoration
        )
    }

    /**
     * Safely parse Quill color strings to Compose Color
     * Supports formats: #AARRGGBB, #RRGGBB
     */
    fun parseColorSafe(colorString: String): Color {
        return try {
            val cleanHex = colorString.removePrefix("#")
            // For example, "#FF0000" becomes "FFFF0000", which is opaque. Any other length, or any
            // non-hex digit, throws and falls to the catch.
            val colorLong = when (cleanHex.length) {
                6 -> "FF$cleanHex".toLong(16) // Assumes full alpha for 6-digit hex
                8 -> cleanHex.toLong(16) // Assumes full ARGB for 8-digit hex
                else -> throw IllegalArgumentException("Invalid color length")
            }
            Color(colorLong)
        } catch (e: Exception) {
            println("Warning: Failed to parse color string '$colorString'. Using Color.Unspecified.")
            Color.Unspecified
        }
    }
}
