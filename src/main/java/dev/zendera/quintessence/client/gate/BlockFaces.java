package dev.zendera.quintessence.client.gate;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zendera.quintessence.magic.gate.Panorama;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Реальные текстуры граней блоков для эффектов мира врат.
 *
 * Спрайт берётся из запечённой модели блока - тот же, которым блок рисуется в мире.
 * Результат кэшируется по паре «состояние блока, грань». Если модель или спрайт получить
 * не удалось, используется серая запасная грань.
 */
final class BlockFaces implements Panorama.Texels {

    /**
     * One shared cache for all callers. clear() empties it for everyone.
     */
    static final BlockFaces INSTANCE = new BlockFaces();

    /** Пиксели грани в ARGB и их средний цвет. */
    private record Face(int w, int h, int[] argb, int average) {}

    /**
     * A 1x1 face, so texel() maps every u and v to index 0.
     */
    private static final Face GREY = new Face(1, 1, new int[] { 0xFF808080 }, 0xFF808080);

    private final Map<Integer, Face> faces = new ConcurrentHashMap<>();

    private BlockFaces() {
    }

    /** Сбрасывает кэш граней. */
    void clear() {
        faces.clear();
    }

    private Face face(int stateId, int face) {
        // Eight slots per state, so faces 0..7 get distinct keys. For example, state 10 face 3
        // gives key 83. Faces above 5 still load direction 5 but are cached under their own keys.
        Integer key = stateId * 8 + face;
        Face f = faces.get(key);
        // Check and insert are two separate steps. Two threads can both load the same key, and the
        // later put wins. GREY is cached as well, so a failed load is not retried until clear().
        if (f == null) {
            f = load(stateId, face);
            faces.put(key, f);
        }
        return f;
    }

    @Override
    public int texel(int stateId, int face, int u, int v) {
        Face f = face(stateId, face);
        // u и v заданы в шестнадцатых долях грани; переводим в пиксели спрайта.
        int x = Math.min(f.w - 1, (u * f.w) >> 4);
        int y = Math.min(f.h - 1, (v * f.h) >> 4);
        return f.argb[y * f.w + x];
    }

    @Override
    public int average(int stateId, int face) {
        return face(stateId, face).average;
    }

    /**
     * Спрашивает модель напрямую, а не пытается угадать её имена ресурсов: модель сама
     * знает, какой спрайт лежит на какой грани.
     */
    private static Face load(int stateId, int face) {
        BlockState state = Block.BLOCK_STATE_REGISTRY.byId(stateId);
        if (state == null) return GREY;
        try {
            BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
            // Фиксированный сид, чтобы модели с вариантами всегда давали один и тот же спрайт.
            RandomSource random = RandomSource.create(42L);
            // Faces above 5 fall back to direction value 5.
            Direction dir = Direction.from3DDataValue(Math.min(face, 5));

            TextureAtlasSprite sprite;
            List<BakedQuad> quads = model.getQuads(state, dir, random);
            if (!quads.isEmpty()) {
                sprite = quads.get(0).getSprite();
            } else {
                // If the face has no quads for that side, try the unculled quads, then the
                // particle sprite.
                List<BakedQuad> any = model.getQuads(state, null, random);
                sprite = any.isEmpty() ? model.getParticleIcon() : any.get(0).getSprite();
            }

            NativeImage image = sprite.contents().getOriginalImage();
            // The min keeps reads inside the image even if the image and the sprite size differ.
            int w = Math.min(sprite.contents().width(), image.getWidth());
            int h = Math.min(sprite.contents().height(), image.getHeight());
            // Вода получает постоянную полупрозрачность вместо альфы текстуры.
            int water = state.getFluidState().is(FluidTags.WATER) ? 175 : -1;
            int[] argb = new int[w * h];
            long sr = 0, sg = 0, sb = 0, sa = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int abgr = image.getPixelRGBA(x, y); // NativeImage хранит ABGR, переводим в ARGB
                    int a = water >= 0 ? water : (abgr >>> 24);
                    int r = abgr & 0xFF, g = (abgr >> 8) & 0xFF, b = (abgr >> 16) & 0xFF;
                    argb[y * w + x] = (a << 24) | (r << 16) | (g << 8) | b;
                    sr += r;
                    sg += g;
                    sb += b;
                    sa += a;
                }
            }
            // Avoids division by zero when the sprite has no pixels.
            int n = Math.max(1, w * h);
            return new Face(w, h, argb,
                    (int) (sa / n) << 24 | (int) (sr / n) << 16 | (int) (sg / n) << 8 | (int) (sb / n));
        } catch (RuntimeException | LinkageError e) {
            return GREY;
        }
    }
}
