package dev.zendera.quintessence.magic.merchant;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.world.Rifts;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.MerchantOffersPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Rift Merchant, a floating, invulnerable trader.
 * Purchases cost AP.
 * Stock is rolled lazily per player and persisted, so reopening the shop keeps the same offers.
 */
public class RiftMerchant extends Mob implements GeoEntity {
	private static final EntityDataAccessor<String> ELEMENT = SynchedEntityData.defineId(RiftMerchant.class, EntityDataSerializers.STRING);

	/** Height above the spawn position at which the merchant floats. */
	public static final double HOVER = 0.3;
	/** Squared trade distance, checked server side. */
	static final double REACH_SQR = 64.0;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	/** Absolute despawn game time, 0 means the merchant never leaves on its own. */
	private long until;
	private final Map<UUID, List<Offer>> stock = new HashMap<>();

	public RiftMerchant(EntityType<? extends RiftMerchant> type, Level level) {
		super(type, level);
		setNoGravity(true);
		setPersistenceRequired();
		setInvulnerable(true);
	}

	public static AttributeSupplier.Builder attributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0).add(Attributes.MOVEMENT_SPEED, 0.0);
	}

	/**
	 * Spawns a merchant hovering above the given position with a random facing.
	 * @param lifetime lifetime in ticks, 0 or less for no despawn.
	 */
	public static RiftMerchant create(ServerLevel level, Vec3 feet, String element, long lifetime) {
		RiftMerchant m = new RiftMerchant(QEntities.RIFT_MERCHANT.get(), level);
		m.moveTo(feet.x, feet.y + HOVER, feet.z, level.random.nextFloat() * 360, 0);
		m.entityData.set(ELEMENT, element == null ? "" : element);
		// 0 means no despawn, matching the check in tick.
		m.until = lifetime > 0 ? level.getGameTime() + lifetime : 0;
		level.addFreshEntity(m);
		return m;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(ELEMENT, "");
	}

	@Override
	protected BodyRotationControl createBodyControl() {
		return new BodyRotationControl(this) {
			// Keeps the body locked to the yaw set in tick, so the model turns as one piece.
			@Override public void clientTick() { yBodyRot = getYRot(); }
		};
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 10.0f));
	}

	/** Element the merchant peddles, empty for "any". */
	public String element() { return entityData.get(ELEMENT); }

	/** Despawn game time, 0 if the merchant never leaves on its own. */
	public long until() { return until; }

	@Override public boolean hurt(DamageSource source, float amount) {
		// Only damage tagged as bypassing invulnerability reaches super.hurt. Anything else is
		// refused.
		return source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && super.hurt(source, amount);
	}
	@Override public boolean isPushable() { return false; }
	@Override public boolean removeWhenFarAway(double d) { return false; }
	@Override protected boolean shouldDropLoot() { return false; }
	@Override public boolean canBeLeashed() { return false; }

	@Override
	public void tick() {
		super.tick();
		// Everything below runs on the server only.
		if (!(level() instanceof ServerLevel server)) return;
		if (until > 0 && server.getGameTime() >= until) {
			leave(server);
			return;
		}
		Player near = server.getNearestPlayer(this, 8);
		if (near != null) {
			double dx = near.getX() - getX(), dz = near.getZ() - getZ();
			// Yaw 0 faces +z, while atan2 measures from +x, hence the 90 degree shift. A player
			// due south (dx 0, dz > 0) gives 90 - 90 = 0.
			float want = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
			// Turns at most 8 degrees per tick, so the merchant swings round gradually instead of
			// snapping.
			float yaw = Mth.approachDegrees(getYRot(), want, 8f);
			setYRot(yaw);
			setYBodyRot(yaw);
			setYHeadRot(yaw);
		}
		if (tickCount % 10 == 0) {
			server.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 1.2, getZ(), 3, 0.5, 0.6, 0.5, 0.4);
		}
		// 600 ticks before leaving, nearby players with rolled stock get an action bar warning
		if (until > 0 && until - server.getGameTime() == 600) {
			for (ServerPlayer p : server.players()) {
				if (stock.containsKey(p.getUUID()) && p.distanceToSqr(this) < 1024.0) {
					p.displayClientMessage(Component.translatable("quintessence.merchant.leaving"), true);
				}
			}
		}
	}

	/** Despawns with a burst, a ring and a teleport sound. */
	public void leave(ServerLevel server) {
		Fx.play(server, FxKind.BURST, position().add(0, 1, 0), colour(), 1.4f);
		Fx.play(server, FxKind.RING, position(), colour(), 1.2f);
		server.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.8f, 1.3f);
		discard();
	}

	/** Packed 0xRRGGBB colour of the merchant's element, or a default when there is none. */
	public int colour() {
		ResourceLocation id =
				ResourceLocation.tryParse("quintessence:" + element());
		// An unparsable id, an empty element and an id missing from the registry all fall back to
		// the same default colour.
		if (id == null || element().isEmpty()) return 0xB080FF;
		return level().registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT)
				.getOptional(id).map(Element::color).orElse(0xB080FF);
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (player instanceof ServerPlayer sp) open(sp);
		return InteractionResult.sidedSuccess(level().isClientSide);
	}

	/** Stock for this player, rolled once then remembered (persisted with the entity). */
	public List<Offer> offersFor(ServerPlayer p) {
		// Rolled only on the first request, then the same list is returned. The ArrayList lets buy
		// replace entries.
		return stock.computeIfAbsent(p.getUUID(), u -> new ArrayList<>(MerchantStock.rollFor(p, p.getRandom())));
	}

	/** Open the shop gui for this player. */
	public void open(ServerPlayer p) {
		// While disabled, interacting does nothing.
		if (!QConfig.get(QConfig.MERCHANT_ENABLED)) return;
		send(p);
	}

	private void send(ServerPlayer p) {
		var offers = offersFor(p);
		Progress prog = Progression.of(p);
		Map<ResourceLocation, Integer> free = new HashMap<>();
		// Offers that share a mob map to one key. The count is the same for each, so nothing is
		// lost.
		for (Offer o : offers) free.put(o.mob(), prog.freeKills(o.mob()));
		PacketDistributor.sendToPlayer(p,
				new MerchantOffersPayload(getId(), line(p), offers, free));
	}

	/** Greeting line for this player, with a rough distance and direction to the nearest rift when in the overworld. */
	Component line(ServerPlayer p) {
		String element = element().isEmpty() ? "any" : element();
		// XOR of the two UUID hashes picks one of three greeting variants, stable for each
		// merchant and player pair; floorMod keeps the index in 0..2 even when the XOR is
		// negative.
		int n = Math.floorMod(getUUID().hashCode() ^ p.getUUID().hashCode(), 3);
		Component line = Component.translatable("quintessence.merchant.line." + element + "." + n);
		if (level() instanceof ServerLevel server && server.dimension() == Level.OVERWORLD) {
			Rifts.Rift rift = Rifts.get(server.getServer()).nearest(blockPosition());
			if (rift != null) {
				BlockPos at = rift.pos();
				double dx = at.getX() - getX(), dz = at.getZ() - getZ();
				// rounded to the nearest 10 blocks so the hint stays vague
				int distance = (int) (Math.round(Math.sqrt(dx * dx + dz * dz) / 10.0) * 10);
				return Component.translatable("quintessence.merchant.rift_hint",
						line, distance, Component.translatable("quintessence.direction." + direction(dx, dz)));
			}
		}
		return line;
	}

	/** Eight point compass label for the offset (dx, dz), e.g. "s" for positive dz. */
	static String direction(double dx, double dz) {
		String[] names = {"e", "se", "s", "sw", "w", "nw", "n", "ne"};
		double angle = Math.toDegrees(Math.atan2(dz, dx));
		// atan2 measures from +x (east) towards +z (south), so each 45 degree step is one name.
		// floorMod wraps negative sectors, e.g. dx 0, dz -5 gives -90 degrees, sector -2, index 6,
		// "n".
		return names[Math.floorMod((int) Math.round(angle / 45.0), 8)];
	}

	/**
	 * Purchases a stock item. On success the AP is spent, the item or cosmetic granted and the offer replaced with its bought version.
	 */
	public boolean buy(ServerPlayer p, int index) {
		if (!isAlive() || !QConfig.get(QConfig.MERCHANT_ENABLED)) return false;
		if (p.distanceToSqr(this) > REACH_SQR) return false; // a trade too far away is no trade
		// Uses get rather than offersFor, so a player whose stock was never rolled cannot buy, and
		// no stock is rolled here.
		List<Offer> offers = stock.get(p.getUUID());
		if (offers == null || index < 0 || index >= offers.size()) return false;
		Offer offer = offers.get(index);
		Progress progress = Progression.of(p);

		// Both checks run before spendAp, so a refused purchase never costs AP. An owned cosmetic
		// is refused rather than charged again.
		if (!MerchantStock.affordableAp(progress, offer)) return false;
		if (offer.isCosmetic() && progress.hasCosmetic(offer.cosmetic())) return false;

		if (!progress.spendAp(MerchantStock.apPrice(offer))) return false;
		if (offer.isCosmetic()) {
			progress.cosmetics().add(offer.cosmetic());
		} else {
			// Copied so the stored offer stack is not changed when the inventory absorbs it.
			// Anything that does not fit is dropped at the player.
			give(p, offer.stack().copy());
		}
		progress.markDirty();
		p.syncData(QAttachments.PROGRESS);

		// Replaced in place, not removed, so the indices the client holds still point at the same
		// offers.
		offers.set(index, offer.asBought());
		level().playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1f, 1.2f);
		// Resent so the client sees the new AP and the bought state.
		send(p);
		return true;
	}

	private static void give(ServerPlayer p, ItemStack stack) {
		if (!p.getInventory().add(stack)) p.drop(stack, false);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putString("element", element());
		tag.putLong("until", until);
		var ops = registryAccess().createSerializationContext(NbtOps.INSTANCE);
		ListTag all = new ListTag();
		stock.forEach((id, offers) -> {
			CompoundTag one = new CompoundTag();
			one.putUUID("player", id);
			ListTag list = new ListTag();
			for (Offer o : offers) {
				// An offer that fails to encode is left out, so the saved list can be shorter than
				// the live one.
				Offer.CODEC.encodeStart(ops, o).result().ifPresent(list::add);
			}
			one.put("offers", list);
			all.add(one);
		});
		tag.put("stock", all);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// A missing key reads as an empty string, which means "any" element.
		entityData.set(ELEMENT, tag.getString("element"));
		until = tag.getLong("until");
		var ops = registryAccess().createSerializationContext(NbtOps.INSTANCE);
		stock.clear();
		// 10 is the NBT compound type id, which makes the cast below hold.
		for (Tag t : tag.getList("stock", 10)) {
			CompoundTag one = (CompoundTag) t;
			List<Offer> offers = new ArrayList<>();
			for (Tag o : one.getList("offers", 10)) {
				// Offers that fail to parse are dropped, which shifts the indices of later offers.
				Offer.CODEC.parse(ops, o).result().ifPresent(offers::add);
			}
			stock.put(one.getUUID("player"), offers);
		}
	}

	@Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(IDLE)));
	}

	@Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
