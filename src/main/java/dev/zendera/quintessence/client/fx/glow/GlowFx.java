package dev.zendera.quintessence.client.fx.glow;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.client.fx.FxBudget;
import dev.zendera.quintessence.client.fx.Motion;
import dev.zendera.quintessence.client.gate.ViewSafety;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.SpellLook;
import dev.zendera.quintessence.network.FxPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Glow-style sprite effects, tinted from the source colour and shaped by the spell's look and motion.
 * Routing per effect:
 *
 * <ul>
 *   <li>{@link #trail} — every projectile per tick;</li>
 *   <li>{@link #play} — bursts, rings, cast circles and beams, plus the look's stamp;</li>
 *   <li>{@link #world} — events handed on to {@link GlowWorld};</li>
 *   <li>the helpers below — small single effects for other callers.</li>
 * </ul>
 */
public final class GlowFx {

  /**
   * Static helpers only; never instantiated.
   */
  private GlowFx() {}

  // === RENDER POLICY ===

  /**
   * Whether the additive render type may be used: off only when the shader-safe option is enabled and a
   * shader pack is active.
   */
  public static boolean additive() {
    return !QClientConfig.get(QClientConfig.EFFECT_SHADER_SAFE) || !ViewSafety.shaderPack();
  }

  /** Scale an emission count by the configured quality tier. */
  static double amount(double density) {
    return density * QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
  }

  /** Blend of two 0xRRGGBB colours, each channel interpolated independently. */
  public static int mixed(int a, int b, float t) { return mix(a, b, t); }

  /**
   * Each channel is cut to 8 bits, interpolated and truncated toward zero, so mix(0xFF0000,
   * 0x000000, 0.5f) gives 0x7F0000 (127.5 → 127). Any alpha byte of a or b is ignored and the
   * result has none. t = 0 gives a and t = 1 gives b.
   */
  static int mix(int a, int b, float t) {
    int r = (int) Mth.lerp(t, a >> 16 & 0xff, b >> 16 & 0xff);
    int g = (int) Mth.lerp(t, a >> 8 & 0xff, b >> 8 & 0xff);
    int bl = (int) Mth.lerp(t, a & 0xff, b & 0xff);
    return r << 16 | g << 8 | bl;
  }

  /** hot = near-white, base = the colour, deep = its gradient's dark end. */
  record Pal(int hot, int base, int deep) {
    static Pal of(int rgb) {
      // Drops any alpha byte so base and the mixes carry only RGB. Example: 0xFF0000 gives hot
      // 0xFF9999 (0.6·255 = 153).
      rgb &= 0xFFFFFF;
      return new Pal(mix(rgb, 0xFFFFFF, 0.6f), rgb, mix(rgb, 0x10081C, 0.55f));
    }

    /** As {@link #of(int)}, but for non-classic looks the deep end is taken from the look's accent. */
    static Pal of(int rgb, SpellLook look) {
      if (look.classic()) return of(rgb);
      rgb &= 0xFFFFFF;
      // The deep end moves only 30% toward the dark tone here, against 55% in of(int), so more of
      // the accent hue shows.
      return new Pal(mix(rgb, 0xFFFFFF, 0.6f), rgb, mix(accent(rgb, look), 0x10081C, 0.3f));
    }
  }

  /**
   * A spell look's accent for a source colour: the hue rotated by ±45° depending on the look's lean, with
   * saturation and brightness lifted. Classic looks get the darkened deep tone instead.
   */
  public static int accent(int rgb, SpellLook look) {
    rgb &= 0xFFFFFF;
    if (look.classic()) return mix(rgb, 0x10081C, 0.55f);
    float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
    float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), d = max - min;
    // Hue is in fractions of a full turn. For a red maximum it can come out negative, which the
    // floor below wraps. A grey source (d near 0) gets hue 0.
    float h = d < 1e-5f ? 0 : (max == r ? ((g - b) / d) / 6 : max == g ? ((b - r) / d) / 6 + 1 / 3f : ((r - g) / d) / 6 + 2 / 3f);
    float s = max <= 0 ? 0 : d / max;
    h += look.lean() ? 0.125f : -0.125f; // HSV rotation of ±45°
    // Wraps the hue into [0, 1): −0.125 becomes 0.875.
    h -= (float) Math.floor(h);
    // Lift both so a muted source still gives a visible tint
    float saturation = Math.min(1f, s * 0.9f + 0.1f), value = Math.min(1f, max * 0.9f + 0.1f);
    // The mask keeps only the RGB bits of hsvToRgb before mixing.
    return mix(Mth.hsvToRgb(h, saturation, value) & 0xFFFFFF, 0xFFFFFF, 0.12f); // a touch of white
  }

  /** The spell look from the style bits, or classic when spell looks are turned off. */
  public static SpellLook look(int style) {
    return QClientConfig.get(QClientConfig.SPELL_LOOKS) ? SpellLook.ofStyle(style) : SpellLook.CLASSIC;
  }

  // === PARTICLE BUILDER ===

  /** Fluent builder for one {@link QParticle}. */
  static final class B {
    final ClientLevel level;
    final QParticle p;

    /**
     * A missing sprite set still yields a particle, just with no sprite picked.
     */
    B(ClientLevel level, String sprite, double x, double y, double z) {
      var set = GlowSprites.get(sprite);
      this.level = level;
      this.p = new QParticle(level, x, y, z, set);
      if (set != null) p.pickSprite(set);
    }

    B vel(double vx, double vy, double vz) { p.motion(vx, vy, vz); return this; }

    /**
     * Lifetime is floored at one tick, so a zero or negative life still gives a positive lifetime.
     */
    B life(int ticks) { p.setLifetime(Math.max(1, ticks)); return this; }

    B size(float from, float to) { p.size0 = from; p.size1 = to; return this; }

    B tint(int from, int to) { p.colour(from, to); return this; }

    B tint(int both) { p.colour(both, both); return this; }

    B alpha(float a) { p.alpha0 = a; return this; }

    B fade(float in, float out) { p.fadeIn = in; p.fadeOut = out; return this; }

    B spin(float perTick) { p.spin = perTick; return this; }

    B drag(float d) { p.drag = d; return this; }

    B gravity(double g) { p.gravityY = g; return this; }

    B wobble(float amp, float freq) { p.wobbleAmp = amp; p.wobbleFreq = freq; return this; }

    B flicker(float f) { p.flicker = f; return this; }

    B pulse(float amp, float freq) { p.pulseAmp = amp; p.pulseFreq = freq; return this; }

    /** Lie flat instead of billboarding. */
    B flat() { p.flat = true; return this; }

    /** Standard alpha compositing instead of additive: smoke, rock. */
    B solid() { p.additive = false; return this; }

    /** Use world lighting instead of full brightness. */
    B lit() { p.glows = false; return this; }

    /** Stretch along travel by the given factor. */
    B streak(float length) { p.streak = true; p.streakLength = length; return this; }

    /** Animate through the sprite set over its life. */
    B animate() { p.animate = true; return this; }

    /** Pull toward a fixed point with the given strength. */
    B pullTo(double cx, double cy, double cz, float strength) {
      p.cx = cx; p.cy = cy; p.cz = cz; p.hasCentre = true; p.pull = strength; return this;
    }

    void spawn() {
      // The particle is already built when this runs. When the glow sprite set is missing it is
      // dropped without consulting the budget, since the second test is short-circuited.
      if (GlowSprites.get("glow") == null || !FxBudget.admit()) return;
      // The budget factor scales whatever alpha the chain set earlier, or the particle's own
      // starting alpha when alpha() was never called.
      p.alpha0 *= FxBudget.alphaMul(); // scaled down by the budget
      Minecraft.getInstance().particleEngine.add(p);
    }
  }

  static B sprite(ClientLevel level, String name, double x, double y, double z) {
    return new B(level, name, x, y, z);
  }

  /** True with the given chance; a chance of 1 or more always passes. */
  static boolean roll(RandomSource r, double chance) { return chance >= 1 || r.nextDouble() < chance; }

  // === MOTION ACCENTS ===

  /**
   * One themed accent at a point. The motion weights above 0.25 form a weighted pool from which one accent
   * kind is picked; when none qualify, a generic mix of runes, sparks and motes is used.
   */
  static void accent(ClientLevel level, Motion m, Pal pal, double x, double y, double z, double vx, double vy, double vz, float k) {
    var r = level.random;
    // The array order is the case order of the switch below: index 0 is rise through index 7
    // drift. Reordering either side changes which effect a motion produces.
    float[] w = {m.rise(), m.wave(), m.fall(), m.spiral(), m.jitter(), m.implode(), m.pulse(), m.drift()};
    float sum = 0;
    // Only weights strictly above 0.25 enter the pool, and the pick loop repeats the same test.
    // The two tests must stay identical, or the draw can land outside the pooled weights.
    for (float v : w) if (v > 0.25f) sum += v;
    int pick = -1;
    if (sum > 0) {
      float t = r.nextFloat() * sum;
      for (int i = 0; i < w.length; i++) {
        if (w[i] <= 0.25f) continue;
        // Worked example: rise 0.5 and fall 0.3, with the rest at or below 0.25, give sum 0.8. A t
        // below 0.5 picks rise, otherwise fall. If the loop ends without a pick, pick stays -1 and
        // the generic mix is used.
        if ((t -= w[i]) <= 0) { pick = i; break; }
      }
    }
    switch (pick) {
      case 0 -> { // rise: flames, or climbing embers
        // Two in three are flames, one in three embers; wave, fall and drift split the same way.
        if (r.nextInt(3) > 0) sprite(level, "flame", x, y, z)
          .vel(vx * 0.4, vy * 0.4 + 0.03, vz * 0.4).life(10 + r.nextInt(6))
          .size(0.11f * k, 0.03f * k).tint(pal.hot(), pal.base()).alpha(0.95f).animate().drag(0.95f).spawn();
        else sprite(level, "ember", x, y, z)
          .vel(vx, vy + 0.05, vz).life(16 + r.nextInt(10))
          .size(0.06f * k, 0.02f * k).tint(pal.hot(), pal.deep()).gravity(-0.002).wobble(0.012f, 0.6f).animate().spawn();
      }
      case 1 -> { // wave: falling drops, or swaying bubbles
        if (r.nextInt(3) > 0) sprite(level, "drop", x, y, z)
          .vel(vx * 0.8, vy * 0.6 + 0.05, vz * 0.8).life(14 + r.nextInt(8))
          .size(0.075f * k, 0.05f * k).tint(pal.hot(), pal.base()).alpha(0.9f).gravity(0.03).drag(0.98f).spawn();
        else sprite(level, "bubble", x, y, z)
          .vel(vx * 0.3, 0.03 + vy * 0.3, vz * 0.3).life(18 + r.nextInt(10))
          .size(0.07f * k, 0.09f * k).tint(pal.hot(), pal.base()).alpha(0.8f).wobble(0.015f, 0.5f).spawn();
      }
      case 2 -> { // fall: tumbling rock, or sinking motes
        if (r.nextInt(3) > 0) sprite(level, "rock", x, y, z)
          .vel(vx, vy + 0.03, vz).life(14 + r.nextInt(8))
          .size(0.065f * k, 0.04f * k).tint(mix(pal.base(), 0x6B5A48, 0.55f), pal.deep())
          .solid().lit().alpha(1f).fade(0f, 0.25f).gravity(0.035).drag(0.97f).spin(0.25f).spawn();
        else sprite(level, "mote", x, y, z)
          .vel(vx * 0.6, vy * 0.3, vz * 0.6).life(16 + r.nextInt(8))
          .size(0.06f * k, 0.03f * k).tint(pal.base(), pal.deep()).gravity(0.012).spawn();
      }
      case 3 -> { // spiral: spinning wind wisps
        sprite(level, "wind", x, y, z)
          .vel(vx * 0.7, vy * 0.5, vz * 0.7).life(9 + r.nextInt(5))
          .size(0.09f * k, 0.15f * k).tint(pal.hot(), pal.base()).alpha(0.75f)
          .spin((r.nextBoolean() ? 1 : -1) * 0.3f).animate().drag(0.92f).spawn();
      }
      case 4 -> { // jitter: sparks, with an occasional bolt
        // One in three is a bolt, the rest sparks.
        if (r.nextInt(3) == 0) sprite(level, "bolt", x, y, z)
          .vel(0, 0, 0).life(3 + r.nextInt(2))
          .size(0.2f * k, 0.22f * k).tint(pal.hot())
          .spin(r.nextFloat() * 6.28f).flicker(0.4f).spawn();
        else sprite(level, "spark", x, y, z)
          .vel(vx * 1.4 + r.nextGaussian() * 0.04, vy * 1.4 + r.nextGaussian() * 0.04, vz * 1.4 + r.nextGaussian() * 0.04)
          .life(6 + r.nextInt(5))
          .size(0.09f * k, 0.03f * k).tint(pal.hot()).animate().drag(0.88f).flicker(0.5f).spawn();
      }
      case 5 -> { // implode: motes pulled back toward where they came from
        sprite(level, "mote", x, y, z)
          .vel(vx * 0.3, vy * 0.3, vz * 0.3).life(14 + r.nextInt(8))
          .size(0.07f * k, 0.02f * k).tint(pal.hot(), pal.deep())
          .pullTo(x - vx * 6, y - vy * 6, z - vz * 6, 0.004f).drag(0.94f).spawn();
      }
      case 6 -> { // pulse: a pulsing flare
        sprite(level, "flare", x, y, z)
          .vel(vx * 0.3, vy * 0.3 + 0.01, vz * 0.3).life(8 + r.nextInt(6))
          .size(0.12f * k, 0.06f * k).tint(pal.hot(), pal.base())
          .pulse(0.35f, 0.6f).spin(0.05f).spawn();
      }
      case 7 -> { // drift: rising smoke, or slowly falling snow
        if (r.nextInt(3) > 0) sprite(level, "smoke", x, y, z)
          .vel(vx * 0.3, vy * 0.3 + 0.012, vz * 0.3).life(18 + r.nextInt(10))
          .size(0.06f * k, 0.17f * k).tint(mix(pal.base(), 0xC8C4D8, 0.45f), mix(pal.deep(), 0x7A7490, 0.4f))
          .solid().alpha(0.4f).animate().drag(0.96f).spawn();
        else sprite(level, "snow", x, y, z)
          .vel(vx * 0.3, -0.004, vz * 0.3).life(20 + r.nextInt(10))
          .size(0.06f * k, 0.05f * k).tint(pal.hot(), pal.base()).wobble(0.012f, 0.4f).spin(0.06f).spawn();
      }
      default -> { // no dominant motion: a mix of rune, spark and mote
        // c of 0 gives a rune (1 in 6), 1 to 3 a spark (1 in 2), and 4 or 5 a mote (1 in 3).
        int c = r.nextInt(6);
        if (c == 0) sprite(level, "rune", x, y, z)
          .vel(vx * 0.2, vy * 0.2 + 0.01, vz * 0.2).life(18 + r.nextInt(10))
          .size(0.07f * k, 0.09f * k).tint(pal.hot(), pal.base()).alpha(0.85f).flicker(0.3f).spawn();
        else if (c < 4) sprite(level, "spark", x, y, z)
          .vel(vx, vy + 0.01, vz).life(10 + r.nextInt(6))
          .size(0.08f * k, 0.03f * k).tint(pal.hot(), pal.base()).animate().drag(0.92f).flicker(0.3f).spawn();
        else sprite(level, "mote", x, y, z)
          .vel(vx * 0.6, vy * 0.6 + 0.01, vz * 0.6).life(16 + r.nextInt(8))
          .size(0.06f * k, 0.03f * k).tint(pal.hot(), pal.base()).spawn();
      }
    }
  }

  // === BLASTS AND RINGS ===

  /** Plays a burst, ring, cast circle or beam; false when the sprites are not ready or the kind is not handled here. */
  public static boolean play(ClientLevel level, FxPayload fx, double density) {
    // Returns false before any colour or motion is worked out, and nothing spawns.
    if (!GlowSprites.ready()) {
      return false;
    }
    double amount = amount(density);
    var look = look(fx.style());
    Pal pal = Pal.of(fx.rgb(), look);
    Motion m = Motion.of(fx.style());
    switch (fx.fxKind()) {
      case BURST -> {
        burst(level, fx.x(), fx.y(), fx.z(), pal, m, fx.scale(), amount);
        stamp(level, fx.x(), fx.y(), fx.z(), pal, look, fx.scale(), amount);
      }
      case RING, CAST_CIRCLE -> {
        ring(level, fx.x(), fx.y(), fx.z(), pal, m, fx.scale(), amount, fx.fxKind() == FxKind.CAST_CIRCLE);
        // plus the ground rim; cast circles keep theirs longer
        rim(level, fx.x(), fx.y() + 0.045, fx.z(),
          (fx.fxKind() == FxKind.CAST_CIRCLE ? 1.0f : 1.5f) * Math.max(0.4f, fx.scale()) / 0.875f,
          fx.fxKind() == FxKind.CAST_CIRCLE ? 20 : 14);
      }
      case BEAM -> beam(level, fx, pal, m, amount);
      // Any other kind reports false, so handles() must list exactly the kinds that have a case
      // here.
      default -> { return false; }
    }
    return true;
  }

  /** A flat ground ring in the budget's rim colour, when the budget allows one. */
  static void rim(ClientLevel level, double x, double y, double z, float radius, int life) {
    if (!FxBudget.rim()) return;
    int c = FxBudget.rimColour();
    sprite(level, "ring", x, y, z).flat().life(life)
      .size(radius * 0.98f, radius * 1.04f).tint(mix(c, 0xFFFFFF, 0.15f), c)
      .alpha(0.9f).fade(0.1f, 0.6f).spawn();
  }

  /**
   * A blast: a near-white flash and coloured glow at the core, ground rings that are added as the blast grows,
   * then a shell of sparks and themed accents, inward motes for imploding motions and runes for the largest.
   */
  static void burst(ClientLevel level, double x, double y, double z, Pal pal, Motion m, float scale, double amount) {
    var r = level.random;
    // The floor of 0.35 keeps the core visible at tiny scales. The ring thresholds below (0.7,
    // 1.0, 1.3) and the rune threshold of 1.4 use this floored value, so a burst under 0.7 has no
    // ring.
    float F = Math.max(0.35f, scale);

    // 1) core: flash, flare and two glows
    sprite(level, "shine", x, y, z).life(10).size(0.7f * F, 3.4f * F).tint(0xFFFFFF, pal.hot()).alpha(1f).fade(0, 0.8f).spin(0.05f).spawn();
    sprite(level, "flare", x, y, z).life(13).size(0.6f * F, 2.6f * F).tint(pal.hot(), pal.base()).alpha(1f).fade(0, 0.85f).spin(0.03f).spawn();
    sprite(level, "glow", x, y, z).life(18).size(1.0f * F, 2.8f * F).tint(pal.base(), pal.deep()).alpha(0.9f).fade(0.05f, 0.9f).spawn();
    sprite(level, "glow", x, y, z).life(10).size(0.4f * F, 1.2f * F).tint(0xFFFFFF, pal.hot()).alpha(1f).fade(0, 0.8f).spawn();

    // 2) rings, more of them the larger the blast
    if (F >= 0.7f) sprite(level, "ring", x, y - 0.05, z).flat().life(12).size(0.15f * F, 1.6f * F).tint(pal.hot(), pal.base()).alpha(0.9f).fade(0, 0.75f).spin(0.05f).spawn();
    if (F >= 1.3f) sprite(level, "ring", x, y + 0.05, z).flat().life(17).size(0.1f * F, 2.3f * F).tint(pal.base(), pal.deep()).alpha(0.7f).fade(0, 0.8f).spin(-0.04f).spawn();
    if (F >= 1.0f) sprite(level, "ring", x, y, z).life(9).size(0.3f * F, 1.9f * F).tint(0xFFFFFF, pal.hot()).alpha(0.6f).fade(0, 0.8f).spawn();

    // 3) the shell: every third a plain spark, the rest themed accents
    int sparks = (int) Math.round(34f * F * amount);
    for (int i = 0; i < sparks; i++) {
      // The speed factor grows with size: 2.2 at F = 1, 2.8 at F = 2.
      var v = m.burst(r, i); double k = 1.6 + 0.6 * F;
      int pick = i % 3;
      if (pick == 0) sprite(level, "spark", x, y, z).vel(v[0] * k, v[1] * k, v[2] * k).life(10 + r.nextInt(10)).size(0.16f, 0.04f).tint(pal.hot(), pal.base()).animate().drag(0.90f).gravity(0.004).flicker(0.3f).spawn();
      else accent(level, m, pal, x, y, z, v[0] * k, v[1] * k, v[2] * k, 1.7f);
    }

    // 3b) imploding motions also draw motes in toward the centre
    if (m.implode() > 0.25f) {
      int pull = (int) Math.round(10f * F * amount);
      for (int i = 0; i < pull; i++) {
        // implodeStart receives the raw scale, not F. A null result skips that mote, so fewer than
        // pull motes may appear.
        double[] s = m.implodeStart(r, scale);            // offset in s[0..2], velocity in s[3..5]
        if (s != null) sprite(level, "mote", x + s[0], y + s[1], z + s[2]).vel(s[3], s[4], s[5]).life(11).size(0.07f, 0.02f).tint(pal.hot(), pal.deep()).spawn();
      }
    }

    // 4) runes lifting off the largest blasts
    if (F >= 1.4f) {
      int runes = (int) Math.round(3 * amount);
      for (int i = 0; i < runes; i++)
        sprite(level, "rune", x + r.nextGaussian() * 0.4, y + 0.2, z + r.nextGaussian() * 0.4).vel(0, 0.03, 0).life(28).size(0.09f, 0.11f).tint(pal.hot(), pal.base()).alpha(0.9f).flicker(0.3f).spawn();
    }
  }

  /** The look's set piece on arrival: rays, streaks or a sigil. A stamp of 0 has none. */
  static void stamp(ClientLevel level, double x, double y, double z, Pal pal, SpellLook look, float scale, double amount) {
    if (look.stamp() == 0) return;
    var r = level.random;
    // Floor of 0.5 for all three stamps.
    float F = Math.max(0.5f, scale);
    switch (look.stamp()) {
      case 1 -> { // rays: flares fanning up and out
        // Never fewer than five rays, even when density rounds to zero. The random start turn of
        // up to half a circle varies the fan between hits.
        int n = Math.max(5, (int) Math.round(8 * amount));
        double turn = r.nextDouble() * Math.PI;
        for (int i = 0; i < n; i++) {
          double a = turn + 2 * Math.PI * i / n;
          // The square root makes speed grow more slowly than size: F = 4 doubles the outward
          // speed while the flare starts four times larger.
          double out = 0.085 * Math.sqrt(F);
          sprite(level, "flare", x, y + 0.1, z).vel(Math.cos(a) * out, 0.11, Math.sin(a) * out)
            .gravity(0.0075).drag(0.95f)
            .life(20 + r.nextInt(5)).size(0.34f * F, 0.06f)
            .tint(pal.hot(), pal.deep()).alpha(0.95f).fade(0, 0.7f).spin(0.05f).spawn();
        }
      }
      case 2 -> { // lightning bloom: white-hot streaks out and up
        // At least six streaks, each angle jittered by up to 0.2 rad.
        int n = Math.max(6, (int) Math.round(10 * amount));
        for (int i = 0; i < n; i++) {
          double a = 2 * Math.PI * i / n + r.nextDouble() * 0.2;
          double up = 0.15 + r.nextDouble() * 0.5, k = 0.5 * Math.sqrt(F);
          sprite(level, "streak", x, y + 0.1, z).vel(Math.cos(a) * k, up * k * 0.8, Math.sin(a) * k)
            .drag(0.82f).life(9 + r.nextInt(3)).size(0.12f * F, 0.02f).tint(0xFFFFFF, pal.base())
            .alpha(0.95f).fade(0, 0.6f).streak(5).spawn();
        }
      }
      case 3 -> { // sigil: a flat rune and ring under the hit
        sprite(level, "rune", x, y + 0.06, z).flat().life(34).size(0.9f * F, 1.2f * F).tint(pal.hot(), pal.base()).alpha(0.95f).fade(0.1f, 0.6f).spin(0.03f).flicker(0.15f).spawn();
        sprite(level, "ring", x, y + 0.05, z).flat().life(34).size(0.9f * F, 1.5f * F).tint(pal.base(), pal.deep()).alpha(0.6f).fade(0.1f, 0.7f).spin(-0.03f).spawn();
      }
      default -> { }
    }
  }

  // === SEALS AND FINALES ===

  /**
   * A pentagram seal on the floor: a rim and a ring, the linked edges drawn as motes, and a flare at each of
   * the five points, brighter where the point is filled.
   */
  public static void seal(ClientLevel level, FxPayload fx, double density) {
    if (!GlowSprites.ready()) return;
    double amount = amount(density);
    var look = look(fx.style());
    Pal pal = Pal.of(fx.rgb(), look);
    // Edge e is drawn only when bit e of the low ten style bits is set; higher bits are never read
    // as edges.
    int links = fx.style() & 0x3FF;         // bit mask of edges to draw
    // Bits 10 to 14 of the style flag the five points, bit i for point i as numbered below.
    int filled = fx.style() >>> 10 & 0x1F;  // bit mask of filled points
    float R = Math.max(0.8f, fx.scale());
    double x = fx.x(), y = fx.y(), z = fx.z();
    // Five points on a circle of radius R, the first toward -z
    double[][] pt = new double[5][2];           // absolute (x, z) per point
    for (int i = 0; i < 5; i++) {
      // The first angle, -π/2, puts point 0 at (x, z - R); each following point is a fifth of a
      // turn further on.
      double a = -Math.PI / 2 + 2 * Math.PI * i / 5;
      pt[i][0] = x + Math.cos(a) * R;
      pt[i][1] = z + Math.sin(a) * R;
    }
    int life = 30;
    // Sized a little outside the main ring (1.08 against 0.96–1.04), so the rim circles the star's
    // points.
    rim(level, x, y + 0.01, z, R / 0.875f * 1.08f, life); // slightly outside the star's points
    sprite(level, "ring", x, y, z).flat().life(life).size(R / 0.875f * 0.96f, R / 0.875f * 1.04f)
      .tint(pal.base(), pal.deep()).alpha(0.8f).fade(0.15f, 0.6f).spawn();
    for (int e = 0; e < Pentagram.EDGES.length; e++) {
      if ((links & 1 << e) == 0) continue;
      int[] ends = Pentagram.EDGES[e];
      double dx = pt[ends[1]][0] - pt[ends[0]][0], dz = pt[ends[1]][1] - pt[ends[0]][1];
      double len = Math.sqrt(dx * dx + dz * dz);
      // At least four steps, so at least five motes. Example with R = 1 and amount 1: a segment
      // between neighbouring points is 2·sin 36° ≈ 1.18 long and gets round(8.2) = 8 steps. One
      // between alternate points is 2·sin 72° ≈ 1.90 long and gets 13.
      int n = Math.max(4, (int) Math.round(len * 7 * amount));
      boolean star = e >= 5;                     // edges from index 5 on are drawn hotter
      // The inclusive bound gives both end points a mote, so a point shared by several drawn edges
      // gets one from each.
      for (int i = 0; i <= n; i++) {
        double t = (double) i / n;
        sprite(level, "mote", pt[ends[0]][0] + dx * t, y, pt[ends[0]][1] + dz * t).flat()
          .life(life - 4 + level.random.nextInt(8)).size(0.1f * (star ? 1.3f : 1), 0.06f)
          .tint(star ? pal.hot() : pal.base(), pal.deep()).alpha(star ? 0.95f : 0.75f).fade(0.15f, 0.55f).flicker(0.2f)
          .spawn();
      }
    }
    for (int i = 0; i < 5; i++) {               // one flare per point, brighter when filled
      boolean has = (filled & 1 << i) != 0;
      sprite(level, "flare", pt[i][0], y, pt[i][1]).flat().life(life)
        .size(has ? 0.5f : 0.3f, has ? 0.35f : 0.22f).tint(has ? 0xFFFFFF : pal.base(), has ? pal.base() : pal.deep())
        .alpha(has ? 1f : 0.7f).fade(0.1f, 0.6f).spin(0.04f).spawn();
    }
  }

  /** A finale around a point, shaped by the look's stamp. */
  public static void finale(ClientLevel level, FxPayload fx, double density) {
    if (!GlowSprites.ready()) return;
    double amount = amount(density);
    var look = look(fx.style());
    Pal pal = Pal.of(fx.rgb(), look);
    var r = level.random;
    double x = fx.x(), y = fx.y(), z = fx.z();
    // Reach is floored at 2, so spreads and sigil sizes stay at least that wide for small scales.
    float R = Math.max(2, fx.scale()); // horizontal reach, at least 2
    switch (look.stamp()) {
      case 1 -> { // rays: flares drifting down from above
        // Unlike the other finales, there is no minimum here: a density that rounds to zero gives
        // no flares.
        int n = (int) Math.round(44 * amount);
        for (int i = 0; i < n; i++) {
          // The square root of a uniform draw spreads the points evenly over the disc's area
          // instead of bunching them at the centre.
          double a = r.nextDouble() * Math.PI * 2, d = Math.sqrt(r.nextDouble()) * R * 1.3;
          sprite(level, "flare", x + Math.cos(a) * d, y + 6 + r.nextDouble() * 4, z + Math.sin(a) * d)
            .vel(r.nextGaussian() * 0.02, -0.14 - r.nextDouble() * 0.08, r.nextGaussian() * 0.02).wobble(0.04f, 0.3f)
            .life(48 + r.nextInt(14)).size(0.3f, 0.09f)
            .tint(pal.hot(), pal.deep()).alpha(0.9f).fade(0.1f, 0.35f).spin(0.05f).spawn();
        }
      }
      case 2 -> { // streaks shooting up from a ring around the centre
        int n = Math.max(8, (int) Math.round(12 * amount));
        for (int i = 0; i < n; i++) {
          double a = 2 * Math.PI * i / n + r.nextDouble() * 0.15, d = R * (0.5 + 0.5 * r.nextDouble());
          double sx = x + Math.cos(a) * d, sz = z + Math.sin(a) * d;
          sprite(level, "streak", sx, y + 0.1, sz).vel(0, 0.7 + r.nextDouble() * 0.3, 0).drag(0.9f)
            .life(14).size(0.16f, 0.04f).tint(0xFFFFFF, pal.base()).alpha(1f).fade(0, 0.5f).streak(9).spawn();
          sprite(level, "flare", sx, y + 0.1, sz).flat().life(16).size(0.5f, 0.1f)
            .tint(pal.hot(), pal.base()).alpha(0.9f).fade(0, 0.7f).spawn();
        }
      }
      case 3 -> { // sigils: two flat runes and a ring turning on the ground
        sprite(level, "rune", x, y + 0.06, z).flat().life(80).size(R * 0.7f, R * 0.9f).tint(pal.hot(), pal.base())
          .alpha(0.9f).fade(0.15f, 0.5f).spin(0.02f).flicker(0.12f).spawn();
        sprite(level, "rune", x, y + 0.07, z).flat().life(80).size(R * 1.0f, R * 1.2f).tint(pal.base(), pal.deep())
          .alpha(0.75f).fade(0.2f, 0.5f).spin(-0.03f).spawn();
        sprite(level, "ring", x, y + 0.05, z).flat().life(80).size(R / 0.875f * 0.95f, R / 0.875f * 1.05f)
          .tint(pal.hot(), pal.base()).alpha(0.8f).fade(0.15f, 0.5f).spin(0.01f).spawn();
      }
      default -> { // streaks falling from above
        int n = Math.max(10, (int) Math.round(20 * amount));
        for (int i = 0; i < n; i++) {
          // The same even-area spread as the rays, over 1.2 R.
          double a = r.nextDouble() * Math.PI * 2, d = Math.sqrt(r.nextDouble()) * R * 1.2;
          sprite(level, "streak", x + Math.cos(a) * d, y + 9 + r.nextDouble() * 3, z + Math.sin(a) * d)
            .vel(0.03, -0.55 - r.nextDouble() * 0.25, 0.02).drag(1f).life(18).size(0.18f, 0.05f)
            .tint(0xFFFFFF, pal.base()).alpha(1f).fade(0, 0.3f).streak(7).spawn();
        }
      }
    }
  }

  // === INTERNALS ===

  static void ring(ClientLevel level, double x, double y, double z, Pal pal, Motion m, float scale, double amount, boolean circle) {
    var r = level.random;
    float radius = (circle ? 1.0f : 1.5f) * Math.max(0.4f, scale);

    if (!circle) {
      // a hot flat ring, a wider dark one, and a soft glow
      sprite(level, "ring", x, y + 0.04, z).flat().life(14).size(0.20f, radius / 0.875f)
        .tint(pal.hot(), pal.base()).alpha(0.95f).fade(0, 0.7f).spin(0.03f).spawn();
      sprite(level, "ring", x, y + 0.03, z).flat().life(20).size(0.1f, radius / 0.875f * 1.15f)
        .tint(pal.base(), pal.deep()).alpha(0.6f).fade(0, 0.8f).spin(-0.03f).spawn();
      sprite(level, "glow", x, y + 0.1, z).life(10).size(0.3f, radius * 0.9f)
        .tint(pal.base(), pal.deep()).alpha(0.45f).fade(0, 0.8f).spawn();
    }

    // themed accents around the ring
    int n = (int) Math.round((circle ? 10 : 26) * Math.max(0.6f, scale) * amount);
    for (int i = 0; i < n; i++) {
      double a = 2 * Math.PI * i / Math.max(1, n) + r.nextDouble() * 0.2;
      // the radius at this angle, as shaped by the motion
      double rr = m.ringRadius(radius, a);
      double cx = Math.cos(a), cz = Math.sin(a), out = circle ? 0 : 0.04;
      // The spiral term adds a velocity perpendicular to the radius, along (−sin, cos). Positive
      // spiral sends accents one way round the centre and negative the other. Cast circles get no
      // outward push.
      accent(level, m, pal, x + cx * rr, y + 0.1, z + cz * rr,
        cx * out - cz * m.spiral() * 0.05, 0.02 + m.rise() * 0.03 - m.fall() * 0.01,
        cz * out + cx * m.spiral() * 0.05, 0.9f);
    }
  }

  static void beam(ClientLevel level, FxPayload fx, Pal pal, Motion m, double amount) {
    var r = level.random;
    double dx = fx.ex() - fx.x(), dy = fx.ey() - fx.y(), dz = fx.ez() - fx.z();
    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
    float W = Math.max(0.5f, fx.scale());
    // Capped at 300 steps, so at most 301 glows. Example: a 10-block beam at amount 1 gives 90
    // steps, 91 glows and accents at steps 0, 6, …, 90.
    int n = (int) Math.min(300, Math.round(len * 9 * amount));
    for (int i = 0; i <= n; i++) {
      // With n of 0 (zero length, or a density that rounds to nothing) the loop still runs once at
      // t = 0, and this check avoids dividing 0 by 0.
      double t = n == 0 ? 0 : (double) i / n;
      double[] o = m.trail(i, dx, dy, dz); // motion offset along the beam
      double px = fx.x() + dx * t + o[0], py = fx.y() + dy * t + o[1], pz = fx.z() + dz * t + o[2];
      sprite(level, "glow", px, py, pz).vel(0, o[4] * 0.5, 0)
        .life(7 + r.nextInt(4)).size(0.2f * W, 0.04f * W).tint(i % 2 == 0 ? pal.hot() : pal.base(), pal.base())
        .alpha(0.7f).fade(0, 0.8f).spawn();
      // a themed accent every sixth step
      if (i % 6 == 0) accent(level, m, pal, px, py, pz,
        r.nextGaussian() * 0.02, r.nextGaussian() * 0.02 + 0.01, r.nextGaussian() * 0.02, 0.8f);
    }
    sprite(level, "flare", fx.x(), fx.y(), fx.z()).life(6).size(0.2f * W, 0.35f * W).tint(pal.hot()).alpha(0.9f).fade(0, 0.8f).spawn();
    sprite(level, "flare", fx.ex(), fx.ey(), fx.ez()).life(7).size(0.3f * W, 0.6f * W).tint(pal.hot(), pal.base()).alpha(1f).fade(0, 0.8f).spin(0.1f).spawn();
  }

  /**
   * One projectile tick along its path: the look's wake, a soft glow when the camera is not too close, and
   * a themed accent. Returns false when the sprites are not ready.
   */
  public static boolean trail(ClientLevel level, double x, double y, double z, int rgb, float size, int style, int age, double dx, double dy, double dz, double density) {
    if (!GlowSprites.ready()) return false;

    double amount = amount(density);
    var r = level.random;
    var look = look(style);
    Pal pal = Pal.of(rgb, look);
    Motion m = Motion.of(style);

    // head position: the base position plus the motion's offset
    double[] o = m.trail(age, dx, dy, dz);
    double px = x + o[0], py = y + o[1], pz = z + o[2];
    // Size is clamped to 0.15–1.3, so the accent scale 1 + 1.2s below stays within 1.18–2.56.
    float s = Mth.clamp(size, 0.15f, 1.3f);

    wake(level, look, pal, px, py, pz, dx, dy, dz, age, s, amount);

    // The soft glow only when the head is more than 3 blocks from the camera
    Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
    // The squared distance is compared with 9, i.e. 3 blocks, so no glow is drawn while the head
    // is that close to the camera.
    double near = cam.distanceToSqr(px, py, pz);
    if (near > 9 && roll(r, amount)) {
      sprite(level, "glow", px, py, pz).vel(-dx * 0.05, o[4] * 0.3, -dz * 0.05)
        .life(11 + r.nextInt(5)).size(0.22f * (0.5f + s), 0.03f).tint(pal.base(), pal.deep()).alpha(0.5f).fade(0.05f, 0.9f)
        .spawn();
    }

    // The themed accent at a slightly jittered point
    double accents = 1.4 * amount;
    if (roll(r, accents)) {
      accent(level, m, pal, px + r.nextGaussian() * 0.06, py + r.nextGaussian() * 0.06, pz + r.nextGaussian() * 0.06,
        -dx * 0.04 + r.nextGaussian() * 0.012, o[4] + r.nextGaussian() * 0.012, -dz * 0.04 + r.nextGaussian() * 0.012, 1f + s * 1.2f);
    }
    return true;
  }

  /** The look's wake: sparks behind the flight, a rune every third tick, or climbing embers. */
  private static void wake(ClientLevel level, SpellLook look, Pal pal, double px, double py, double pz, double dx, double dy, double dz, int age, float s, double amount) {
    var r = level.random;
    switch (look.trail()) {
      case SpellLook.SPARKS -> { // sparks kicking out behind the flight
        // All or nothing: two sparks on a passing roll, none otherwise.
        int n = roll(r, amount * 0.8) ? 2 : 0;
        for (int i = 0; i < n; i++) {
          sprite(level, "spark", px + r.nextGaussian() * 0.04, py + r.nextGaussian() * 0.04, pz + r.nextGaussian() * 0.04)
            .vel(r.nextGaussian() * 0.06 - dx * 0.03, r.nextGaussian() * 0.06, r.nextGaussian() * 0.06 - dz * 0.03)
            .drag(0.88f).life(8 + r.nextInt(5)).size(0.16f + s * 0.1f, 0.02f).tint(pal.hot(), pal.deep())
            .alpha(0.95f).fade(0, 0.7f).animate().spawn();
        }
      }
      case SpellLook.GLYPHS -> { // a rune popping now and then
        // Every third age tick, and then only on a passing roll.
        if (age % 3 == 0 && roll(r, amount)) {
          sprite(level, "rune", px, py, pz).life(26).size(0.11f + s * 0.1f, 0.15f + s * 0.1f)
            .tint(pal.hot(), pal.base()).alpha(0.9f).fade(0.1f, 0.5f).flicker(0.3f).spawn();
        }
      }
      case SpellLook.EMBERS -> { // embers climbing off the flight path
        if (roll(r, amount * 0.9)) {
          sprite(level, "ember", px + r.nextGaussian() * 0.05, py, pz + r.nextGaussian() * 0.05)
            .vel(r.nextGaussian() * 0.01, 0.02 + r.nextDouble() * 0.015, r.nextGaussian() * 0.01)
            .gravity(-0.0008).life(20 + r.nextInt(8)).size(0.12f + s * 0.08f, 0.02f).tint(pal.hot(), pal.deep())
            .alpha(0.9f).fade(0.05f, 0.6f).spawn();
        }
      }
      default -> { }
    }
  }

  // === CLIENT HELPERS ===
  // Small single effects for other callers; each does nothing unless {@link #on()}.

  /** Whether the glow style is selected and the sprites are ready. */
  public static boolean on() {
    return QClientConfig.get(QClientConfig.EFFECT_STYLE) == QClientConfig.EffectStyle.GLOW && GlowSprites.ready();
  }

  /** The configured particle density scaled by the quality tier. */
  public static double quantity() { return amount(QClientConfig.particleDensity()); }

  /** A drifting particle with the given sprite, tinted from the colour. */
  public static void drift(ClientLevel level, String sprite, double x, double y, double z,
      double vx, double vy, double vz, int rgb, float from, float to, int life, float alpha) {
    if (!on()) return;
    Pal pal = Pal.of(rgb);
    sprite(level, sprite, x, y, z).vel(vx, vy, vz).life(life)
      .size(from, to).tint(pal.hot(), pal.base()).alpha(alpha).fade(0.15f, 0.6f).animate().flicker(0.15f).spawn();
  }

  /** A mote pulled toward a fixed point, shrinking over its life. */
  public static void gather(ClientLevel level, double x, double y, double z, double cx, double cy, double cz,
      float strength, int rgb, float size, int life, float alpha) {
    if (!on()) return;
    Pal pal = Pal.of(rgb);
    sprite(level, "mote", x, y, z).life(life).size(size, size * 0.3f)
      .tint(pal.hot(), pal.base()).alpha(alpha).fade(0.2f, 0.4f).drag(0.82f)
      .pullTo(cx, cy, cz, strength).spawn();
  }

  /** A flat ring on a surface. */
  public static void groundRing(ClientLevel level, double x, double y, double z,
      float r0, float r1, int rgb, int life, float alpha, float spin) {
    if (!on()) return;
    Pal pal = Pal.of(rgb);
    sprite(level, "ring", x, y, z).flat().life(life).size(r0, r1)
      .tint(pal.hot(), pal.base()).alpha(alpha).fade(0.15f, 0.5f).spin(spin).spawn();
  }

  /** A flat glow mark; {@code dark} ones use normal alpha blending. */
  public static void mark(ClientLevel level, double x, double y, double z, float r0, float r1,
      int rgb, int life, boolean dark) {
    if (!on()) return;
    B b = sprite(level, "glow", x, y, z).flat().life(life).size(r0, r1)
      .tint(rgb).alpha(dark ? 0.55f : 0.4f).fade(0.08f, 0.7f);
    if (dark) b.solid();
    b.spawn();
  }

  /** A one-shot bloom in place: a spinning flare over a soft glow. */
  public static void bloom(ClientLevel level, double x, double y, double z, int rgb,
      float from, float to, int life, float alpha) {
    if (!on()) return;
    Pal pal = Pal.of(rgb);
    sprite(level, "flare", x, y, z).life(life).size(from, to)
      .tint(0xFFFFFF, pal.hot()).alpha(alpha).fade(0f, 0.8f).spin(0.08f).spawn();
    sprite(level, "glow", x, y, z).life(life + 2).size(from * 1.4f, to * 1.3f)
      .tint(pal.base(), pal.deep()).alpha(alpha * 0.7f).fade(0f, 0.9f).spawn();
  }

  /** A launched motion line: a fading streak shot from a point. */
  public static void streak(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
      int rgb, float size, float length, int life, float alpha) {
    if (!on()) return;
    sprite(level, "streak", x, y, z).vel(vx, vy, vz).drag(1f).life(life)
      .size(size, size * 0.6f).tint(rgb).alpha(alpha).fade(0.1f, 0.5f).streak(length).spawn();
  }

  /** The attunement echo: a small themed flash for a rune category, around the cast point and direction. */
  public static void echo(ClientLevel level, Rune.Category category, net.minecraft.world.phys.Vec3 at,
      net.minecraft.world.phys.Vec3 dir, int rgb) {
    if (!on()) return;
    double amount = quantity();
    var r = level.random;
    Pal pal = Pal.of(rgb);
    // Crossing dir with a nearly parallel axis would leave a vector too short to normalize
    // usefully, so a steep dir uses the x axis instead. For a unit-length dir, u and v are then
    // perpendicular to dir and to each other.
    net.minecraft.world.phys.Vec3 up = Math.abs(dir.y) > 0.9 ? new net.minecraft.world.phys.Vec3(1, 0, 0)
      : new net.minecraft.world.phys.Vec3(0, 1, 0);
    net.minecraft.world.phys.Vec3 u = dir.cross(up).normalize(), v = dir.cross(u).normalize();

    switch (category) {
      case SHAPE -> { // a ring of sparks flung out around the cast axis
        // At least four sparks, evenly spaced round the axis in the u–v plane.
        int n = (int) Math.max(4, Math.round(10 * amount));
        for (int i = 0; i < n; i++) {
          double a = 2 * Math.PI * i / n;
          net.minecraft.world.phys.Vec3 o = u.scale(Math.cos(a)).add(v.scale(Math.sin(a)));
          sprite(level, "spark", at.x, at.y, at.z).vel(o.x * 0.14, o.y * 0.14, o.z * 0.14)
            .life(9).size(0.14f, 0.04f).tint(pal.hot(), pal.base()).animate().drag(0.9f).spawn();
        }
      }
      case PATH -> { // a short wavy trail behind the cast point
        for (int i = 0; i < 8; i++) {
          // The sideways offset follows a sine of amplitude 0.3 along u while the motes step 0.3
          // back along dir.
          double s = Math.sin(i * 0.9) * 0.3;
          net.minecraft.world.phys.Vec3 p = at.subtract(dir.scale(i * 0.3)).add(u.scale(s));
          sprite(level, "mote", p.x, p.y, p.z).vel(dir.x * 0.1, dir.y * 0.1, dir.z * 0.1)
            .life(10 + i).size(0.13f, 0.03f).tint(pal.hot(), pal.base()).spawn();
        }
      }
      case TIME -> { // a quick little shockwave at the launch
        for (int i = 0; i < 3; i++) {
          // Three staggered rings: lives 6, 9 and 12, outer sizes 0.5, 0.75 and 1.0.
          sprite(level, "ring", at.x, at.y, at.z).life(6 + i * 3).size(0.1f, 0.5f + 0.25f * i)
            .tint(pal.hot(), pal.base()).alpha(0.9f).fade(0, 0.7f).spawn();
        }
      }
      case POWER -> { // a single hot flash
        sprite(level, "flare", at.x, at.y, at.z).life(8).size(0.2f, 1.3f)
          .tint(0xFFFFFF, pal.hot()).alpha(1f).fade(0, 0.8f).spin(0.1f).spawn();
        sprite(level, "glow", at.x, at.y, at.z).life(10).size(0.3f, 1.0f)
          .tint(pal.base(), pal.deep()).alpha(0.8f).fade(0, 0.9f).spawn();
      }
      case TRADE -> { // motes of the colour and of its inverse flying apart
        // the inverted colour, lightened
        Pal b = Pal.of(mix(0xFFFFFF - (rgb & 0xFFFFFF), 0xFFFFFF, 0.3f));
        for (int i = 0; i < 6; i++) {
          // Speeds run from 0.06 to 0.36, so each colour's motes spread out along u, one colour
          // each way.
          double k = (i + 1) * 0.06;
          sprite(level, "mote", at.x, at.y, at.z).vel(u.x * k, u.y * k, u.z * k)
            .life(12).size(0.12f, 0.03f).tint(pal.hot(), pal.base()).spawn();
          sprite(level, "mote", at.x, at.y, at.z).vel(-u.x * k, -u.y * k, -u.z * k)
            .life(12).size(0.12f, 0.03f).tint(b.hot(), b.base()).spawn();
        }
      }
      case HEX -> { // a rising rune and motes in a fixed violet tone
        sprite(level, "rune", at.x, at.y + 0.2, at.z).vel(0, 0.02, 0).life(26)
          .size(0.3f, 0.5f).tint(0xD9B8FF, 0x9C5CC0).alpha(0.95f).flicker(0.3f).spawn();
        for (int i = 0; i < 4; i++) {
          sprite(level, "mote", at.x + r.nextGaussian() * 0.15, at.y + r.nextGaussian() * 0.15, at.z + r.nextGaussian() * 0.15)
            .vel(0, 0.03, 0).life(18).size(0.1f, 0.02f).tint(0xD9B8FF, 0x6B3FA0).spawn();
        }
      }
    }
  }

  // === ROUTING SURFACE ===

  /** Hands the event to {@link GlowWorld}; false when the sprites are not ready or it draws no such kind. */
  public static boolean world(ClientLevel level, FxPayload fx, double density) {
    if (!GlowSprites.ready() || !GlowWorld.handles(fx.fxKind())) return false;
    GlowWorld.play(level, fx, density);
    return true;
  }

  /** Whether {@link #play} handles this kind. */
  public static boolean handles(FxKind kind) {
    // Must match the cases in play(). A kind added to one but not the other makes the two
    // disagree.
    return kind == FxKind.BURST || kind == FxKind.RING
        || kind == FxKind.CAST_CIRCLE || kind == FxKind.BEAM;
  }
}
