/*
 * Checks how QuillDeltaParser turns Quill delta JSON into an AnnotatedString. Each insert's
 * attributes become a SpanStyle, links also get a URL annotation, and malformed colours or JSON
 * fall back instead of failing.
 */
package com.brimedor.musawocare

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.brimedor.musawocare.ui.quill2annotatedstring.QuillDeltaParser
import org.junit.Assert.assertEquals
import org.junit.Test

class QuillDeltaParserTest {

    /**
     * Finds the one span that covers exactly the given piece; single fails the test if there is
     * none or more than one.
     */
    private fun styleOf(json: String, piece: String) = QuillDeltaParser.quillToAnnotatedString(json).let { text ->
        text.spanStyles.single { text.text.substring(it.start, it.end) == piece }.item
    }

    @Test
    fun attributesBecomeSpanStyles() {
        val json = """{"ops":[{"insert":"B","attributes":{"bold":true,"italic":true}},""" +
            """{"insert":"U","attributes":{"underline":true,"strike":true,"color":"#336699"}},{"insert":"P"}]}"""
        val bold = styleOf(json, "B")
        assertEquals(FontWeight.Bold, bold.fontWeight)
        assertEquals(FontStyle.Italic, bold.fontStyle)
        val underlined = styleOf(json, "U")
        assertEquals(TextDecoration.combine(listOf(TextDecoration.Underline, TextDecoration.LineThrough)), underlined.textDecoration)
        // A six-digit colour gets full alpha.
        assertEquals(Color(0xFF336699), underlined.color)
        // An insert without attributes still gets a span, with an empty style.
        assertEquals(SpanStyle(), styleOf(json, "P"))
    }

    @Test
    fun linksTakeTheLinkColourAnUnderlineAndTheirUrl() {
        val json = """{"ops":[{"insert":"see","attributes":{"link":"https://x.test/a","color":"#FF0000","strike":true}}]}"""
        val link = styleOf(json, "see")
        // A link's own colour is replaced by the fixed link colour, and an underline is added
        // after the strike.
        assertEquals(Color(0xFF4285F4), link.color)
        assertEquals(TextDecoration.combine(listOf(TextDecoration.LineThrough, TextDecoration.Underline)), link.textDecoration)
        // The URL is kept as a string annotation tagged URL, spanning the three characters.
        assertEquals("https://x.test/a", QuillDeltaParser.quillToAnnotatedString(json).getStringAnnotations("URL", 0, 3).single().item)
    }

    @Test
    fun badInputFallsBack() {
        // Five hex digits and non-hex characters both give Color.Unspecified, while eight digits
        // are read with the alpha first.
        assertEquals(Color.Unspecified, QuillDeltaParser.parseColorSafe("#12345"))
        assertEquals(Color.Unspecified, QuillDeltaParser.parseColorSafe("#GGHHII"))
        assertEquals(Color(0x80112233), QuillDeltaParser.parseColorSafe("#80112233"))
        assertEquals("", QuillDeltaParser.quillToAnnotatedString("{not json").text)
        assertEquals("", QuillDeltaParser.quillToAnnotatedString("").text)
        assertEquals("", QuillDeltaParser.quillToAnnotatedString("{}").text)
    }
}
