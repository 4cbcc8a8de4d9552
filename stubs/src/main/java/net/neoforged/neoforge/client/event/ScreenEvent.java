// Stand-in for NeoForge's ScreenEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        /**
         * Only add is kept. The listener list and remove are dropped, so there is no
         * getListenersList or removeListener as in NeoForge's Init.
         */
        protected Init(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
            super(screen);
            this.add = add;
        }

        public void addListener(GuiEventListener listener) { add.accept(listener); }

        public static class Post extends Init {
            public Post(Screen s, List<GuiEventListener> l, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) { super(s, l, add, remove); }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final int mouseX;
        private final int mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = g;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics() { return guiGraphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }
        public float getPartialTick() { return partialTick; }

        public static class Pre extends Render implements ICancellableEvent {
            public Pre(Screen s, GuiGraphics g, int mx, int my, float pt) { super(s, g, mx, my, pt); }
        }

        public static class Post extends Render {
            public Post(Screen s, GuiGraphics g, int mx, int my, float pt) { super(s, g, mx, my, pt); }
        }
    }

    public abstract static class MouseInput extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;

        protected MouseInput(Screen screen, double mouseX, double mouseY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        private final int button;

        protected MouseButtonPressed(Screen screen, double mx, double my, int button) {
            super(screen, mx, my);
            this.button = button;
        }

        public int getButton() { return button; }

        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen s, double mx, double my, int button) { super(s, mx, my, button); }
        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        /**
         * button is dropped here, so there is no getButton as NeoForge's event has.
         */
        protected MouseButtonReleased(Screen screen, double mx, double my, int button) { super(screen, mx, my); }

        public static class Pre extends MouseButtonReleased implements ICancellableEvent {
            public Pre(Screen s, double mx, double my, int button) { super(s, mx, my, button); }
        }
    }

    public abstract static class MouseDragged extends MouseInput {
        /**
         * button and drag deltas are dropped, unlike NeoForge's getMouseButton, getDragX and
         * getDragY.
         */
        protected MouseDragged(Screen screen, double mx, double my, int button, double dragX, double dragY) { super(screen, mx, my); }

        public static class Pre extends MouseDragged implements ICancellableEvent {
            public Pre(Screen s, double mx, double my, int button, double dx, double dy) { super(s, mx, my, button, dx, dy); }
        }
    }

    public abstract static class KeyInput extends ScreenEvent {
        private final int keyCode;

        /**
         * scanCode and modifiers are dropped. NeoForge returns them from getScanCode and
         * getModifiers.
         */
        protected KeyInput(Screen screen, int keyCode, int scanCode, int modifiers) {
            super(screen);
            this.keyCode = keyCode;
        }

        public int getKeyCode() { return keyCode; }
    }

    public abstract static class KeyPressed extends KeyInput {
        protected KeyPressed(Screen screen, int key, int scan, int mods) { super(screen, key, scan, mods); }

        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(Screen s, int key, int scan, int mods) { super(s, key, scan, mods); }
        }
    }

    public static class Opening extends ScreenEvent implements ICancellableEvent {
        /**
         * currentScreen is dropped and the new screen can't be replaced, unlike NeoForge's
         * getCurrentScreen, getNewScreen and setNewScreen.
         */
        public Opening(Screen currentScreen, Screen screen) { super(screen); }
    }

    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }
}
