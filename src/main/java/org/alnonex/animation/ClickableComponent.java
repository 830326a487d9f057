/*
 * Attaches an optional click event and an optional hover event to an existing Adventure component
 * through a builder. Each builder setter replaces any earlier click or hover value, so the last
 * call wins. Builder.build fixes the events, and build on the result returns the final component.
 */
package org.alnonex.animation;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

public final class ClickableComponent {

    private final Component component;
    private final ClickEvent clickEvent;
    private final HoverEvent<Component> hoverEvent;

    private ClickableComponent(Builder builder) {
        this.component = builder.component;
        this.clickEvent = builder.clickEvent;
        this.hoverEvent = builder.hoverEvent;
    }

    /**
     * Adventure components are immutable, so each step returns a new component and the stored one
     * is unchanged; build can be called again with the same result.
     */
    public Component build() {
        Component result = component;

        // An event left unset leaves whatever the component already carries.
        if (clickEvent != null) {
            result = result.clickEvent(clickEvent);
        }

        if (hoverEvent != null) {
            result = result.hoverEvent(hoverEvent);
        }

        return result;
    }

    public static Builder builder(Component component) {
        return new Builder(component);
    }

    public static final class Builder {
        private final Component component;
        private ClickEvent clickEvent;
        private HoverEvent<Component> hoverEvent;

        private Builder(Component component) {
            this.component = component;
        }

        public Builder click(ClickEvent.Action action, String value) {
            // For example, RUN_COMMAND with a command string runs it when the text is clicked.
            this.clickEvent = ClickEvent.clickEvent(action, value);
            return this;
        }

        public Builder click(ClickEvent clickEvent) {
            this.clickEvent = clickEvent;
            return this;
        }

        public Builder hover(HoverEvent<Component> hoverEvent) {
            this.hoverEvent = hoverEvent;
            return this;
        }

        public Builder hoverText(String text) {
            // The hover text is plain content, so an '&' code in it is shown as written.
            this.hoverEvent = HoverEvent.showText(Component.text(text));
            return this;
        }

        public Builder hoverComponent(Component component) {
            this.hoverEvent = HoverEvent.showText(component);
            return this;
        }

        public ClickableComponent build() {
            return new ClickableComponent(this);
        }
    }
}
