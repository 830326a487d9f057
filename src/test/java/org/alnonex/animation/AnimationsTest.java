/*
 * Unit tests of the animation classes on their own, without a server. They cover gradient,
 * rainbow, wave and pulsing colouring, typing and scrolling text, the smooth transition between
 * two animations, the boss bar colour cycle and the clickable component builder. Colour results
 * are read as character-plus-hex pairs, and text results by flattening the component tree.
 */
package org.alnonex.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import org.junit.jupiter.api.Test;

class AnimationsTest {

    private static final Color BASE = new Color(100, 50, 0);

    /**
     * Each character with its colour, e.g. "a#ff0000 b#0000ff".
     */
    private static String coloured(Component component) {
        // Expects one TextComponent child per character, each with a colour set.
        return component.children().stream()
                .map(child -> ((TextComponent) child).content() + child.color().asHexString())
                .collect(Collectors.joining(" "));
    }

    private static String text(Component component) {
        // Depth-first: each node's own content comes before its children, so nested parts read in
        // order.
        StringBuilder result = new StringBuilder(component instanceof TextComponent part ? part.content() : "");
        component.children().forEach(child -> result.append(text(child)));
        return result.toString();
    }

    @Test
    void gradientStripsCodesAndSpreadsTheColoursOverVisibleCharacters() {
        GradientAnimation gradient = new GradientAnimation(new Color[] {Color.RED, Color.BLUE}, 40, true, 1.0);
        // Both "&a" and "&#00ff00" are dropped, leaving four visible characters. Two colours
        // spread over four characters give red, red, blue, blue.
        assertEquals("a#ff0000 b#ff0000 c#0000ff d#0000ff", coloured(gradient.animate("&aab&#00ff00cd", 0)));
        // At tick 1 the colour sequence is shifted by one place and wraps around.
        assertEquals("a#ff0000 b#0000ff c#0000ff d#ff0000", coloured(gradient.animate("abcd", 1)));
    }

    @Test
    void rainbowHueFollowsTheRawPositionCodesIncluded() {
        // Codes are dropped from the output but still count toward position: "b" sits at raw
        // position 2 of "&ab", and this test expects that position to give a hue of 20 degrees.
        Color twentyDegrees = Color.getHSBColor(20 / 360f, 1f, 1f);
        // Masking with 0xFFFFFF drops the alpha byte, so the text matches asHexString.
        assertEquals(String.format("b#%06x", twentyDegrees.getRGB() & 0xFFFFFF), coloured(new RainbowAnimation(40, true, 1.0).animate("&ab", 0)));
    }

    @Test
    void waveShadesEachVisibleCharacterAlongASine() {
        // sin(0) keeps the base colour; sin(0.5) gives brightness 188 of 128.
        assertEquals("a#643200 b#924900", coloured(new WaveAnimation(BASE, 40, true, 1.0).animate("&a&#00ff00ab", 0)));
    }

    @Test
    void pulsingColoursTheWholeCleanTextAtOnce() {
        Component pulse = new PulsingAnimation(BASE, 40, true, 1.0).animate("&ahi", 0);
        // Pulsing returns one component for the whole text, not one per character, with the codes
        // stripped.
        assertEquals("hi", ((TextComponent) pulse).content());
        assertEquals("#643200", pulse.color().asHexString());
    }

    @Test
    void typingRevealsOneCharacterEveryTwoTicksKeepingCodes() {
        TypingAnimation typing = new TypingAnimation(40, true, 1.0);
        // At tick 0 one character is shown, with the "&a" before it kept as text. Two ticks later
        // a second character is shown.
        assertEquals("&aa", text(typing.animate("&aabc", 0)));
        assertEquals("&aab", text(typing.animate("&aabc", 2)));
        assertEquals("a&b", text(typing.animate("a&bb", 0)), "codes right after the last typed character come along");
    }

    @Test
    void scrollingRotatesTheCleanTextAndStopsAtItsDuration() {
        // Codes are removed before rotating. The second animation does not loop and has a 2-tick
        // duration, and at tick 5 it shows a rotation of two places.
        assertEquals("bcda", text(new ScrollingAnimation(40, true, 1.0).animate("&aabcd", 5)));
        assertEquals("cdab", text(new ScrollingAnimation(2, false, 1.0).animate("abcd", 5)));
    }

    @Test
    void smoothTransitionBlendsTheColoursAndShowsTheTextOnce() {
        SmoothTransition transition = new SmoothTransition(new GradientAnimation(new Color[] {Color.RED}, 40, true, 1.0),
                new GradientAnimation(new Color[] {Color.BLUE}, 40, true, 1.0), 10, 2.0);
        // Over the 10-tick transition, tick 0 is all first colour and tick 5 is half of each, 0x80
        // of red and of blue. Tick 12, past the end, is all second colour.
        assertEquals("a#ff0000 b#ff0000", coloured(transition.animate("ab", 0)));
        assertEquals("a#800080 b#800080", coloured(transition.animate("ab", 5)));
        assertEquals("a#0000ff b#0000ff", coloured(transition.animate("ab", 12)));
        SmoothTransition typingToScrolling = new SmoothTransition(new TypingAnimation(40, true, 1.0), new ScrollingAnimation(40, true, 1.0), 10, 2.0);
        // Text-only sides are not blended. At tick 5 the scrolling side's text is shown, without
        // colours.
        assertEquals("cab", text(typingToScrolling.animate("abc", 5)), "uncoloured text of the nearer side");
    }

    @Test
    void animatedBossBarColourStepsByTickMapsByHueAndEndsOnTheLast() {
        AnimatedBossBarColor color = new AnimatedBossBarColor(new Color[] {Color.RED, Color.ORANGE, Color.GREEN, Color.BLUE}, 80, false, 1.0);
        List<BossBar.Color> seen = new ArrayList<>();
        // Samples the colour every 20 ticks from 0 to 100. tick() advances the animation only
        // after each check.
        for (int tick = 0; tick <= 100; tick++, color.tick()) {
            if (tick % 20 == 0) {
                seen.add(color.getCurrentColor());
            }
        }
        // ORANGE maps to YELLOW, since BossBar.Color has no orange. Without looping, the bar stays
        // on BLUE after the 80-tick duration.
        assertEquals(List.of(BossBar.Color.RED, BossBar.Color.YELLOW, BossBar.Color.GREEN, BossBar.Color.BLUE, BossBar.Color.BLUE, BossBar.Color.BLUE), seen);
        // An empty colour array gives BLUE.
        assertEquals(BossBar.Color.BLUE, new AnimatedBossBarColor(new Color[0], 60, true, 1.0).getCurrentColor());
    }

    @Test
    void clickableComponentAttachesTheLastClickAndTheHover() {
        Component built = ClickableComponent.builder(Component.text("x"))
                .click(ClickEvent.Action.RUN_COMMAND, "/a")
                .click(ClickEvent.openUrl("https://example.com"))
                .hoverText("h")
                .build().build();
        assertEquals(ClickEvent.openUrl("https://example.com"), built.clickEvent());
        assertEquals(HoverEvent.showText(Component.text("h")), built.hoverEvent());
        // With no click or hover, the result equals the plain text component.
        assertEquals(Component.text("x"), ClickableComponent.builder(Component.text("x")).build().build());
    }
}
