// Stand-in for NeoForge's AttachmentHolder: plain, written from this mod's calls.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.ClientBridge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Keeps data attachments by type; entities (and other holders) extend it. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(this);
            map().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        // No null check on data here, unlike NeoForge, whose setData rejects a null value; a null
        // stored here is replaced by the default on the next getData.
        T old = (T) map().put(type, data);
        if (type.isSynced()) syncData(type);
        return old;
    }

    /** Sends the value through the type's stream codec to the client copy of this holder. */
    @Override
    public void syncData(AttachmentType<?> type) {
        if (type.isSynced() && hasData(type)) sync(type);
    }

    private <T> void sync(AttachmentType<T> type) {
        // Only an entity on the server syncs here, and only to the single player the client plays
        // as: the round-tripped value is put straight into the client's copy of the entity, where
        // NeoForge sends it in a packet.
        if (!(this instanceof Entity entity) || entity.level() == null || entity.level().isClientSide()) return;
        ServerPlayer to = ClientBridge.serverPlayerOfClient();
        if (to == null || !type.syncPredicate.test(this, to)) return;
        if (ClientBridge.clientCopy(entity) instanceof AttachmentHolder copy && copy != this) {
            copy.receiveSynced(type, ClientBridge.roundTrip(type.streamCodec, getData(type)));
        }
    }

    /** Decodes a synced value into this (client) holder. */
    private <T> void receiveSynced(AttachmentType<T> type, T value) {
        map().put(type, value);
    }

    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        // With no attachments this returns an empty tag, where NeoForge returns null.
        if (attachments == null) return tag;
        attachments.forEach((type, value) -> {
            Tag written = write(type, value, provider);
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (written != null && id != null) tag.put(id.toString(), written);
        });
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T, S extends Tag> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        if (type.serializer == null) return null;
        return ((IAttachmentSerializer<S, T>) type.serializer).write((T) value, provider);
    }

    @SuppressWarnings("unchecked")
    private <T, S extends Tag> T read(AttachmentType<T> type, Tag tag, HolderLookup.Provider provider) {
        return ((IAttachmentSerializer<S, T>) type.serializer).read(this, (S) tag, provider);
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type == null || type.serializer == null) continue;
            Object value = read(type, tag.get(key), provider);
            if (value != null) map().put(type, value);
        }
    }

    /** Copies the attachments that survive (all on a non-death copy, copyOnDeath ones on death). */
    @SuppressWarnings("unchecked")
    public void copyAttachmentsFrom(AttachmentHolder from, boolean isDeath, HolderLookup.Provider provider) {
        if (from.attachments == null) return;
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType<Object> type = (AttachmentType<Object>) e.getKey();
            if (isDeath && !type.copyOnDeath) continue;
            Object copy = type.copyHandler.copy(e.getValue(), this, provider);
            if (copy != null) map().put(type, copy);
        }
    }
}
